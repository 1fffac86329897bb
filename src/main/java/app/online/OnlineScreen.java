/*
 * Runs as the libGDX Game that owns the network client, the localized strings, the sounds, the
 * local player and the settings, and passes traffic between the client and the current screen.
 * create loads strings and sounds, attaches a LoadingScreen and starts a background connect.
 * Packets and errors reach the client listener set up in the constructor; packets are posted to
 * the render thread, while errors go straight to the screen on the client's calling thread. Every
 * screen passed to attachView is remembered and disposed in dispose. Outgoing messages go through
 * sendMessage, and an ad reward is claimed on a thread of its own.
 */
package app.online;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;

import app.auth.LoadingScreen;
import app.auth.LobbyListener;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.chess.GameStats;
import app.chess.SoundEffects;
import app.chess.ui.Engine;
import app.ui.Prefs;

import net.garrobex.ClientListener;
import net.garrobex.GameClient;

import com.badlogic.gdx.utils.I18NBundle;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class OnlineScreen extends Game {
    /**
     * The screen that receives packets and errors; each attachView replaces it.
     */
    private LobbyListener sceneView;
    /**
     * Every attached screen, kept so that dispose frees screens that are no longer showing.
     */
    private Set<Screen> disposables = new HashSet<>();
    private I18NBundle strings;
    private SoundEffects sounds;
    private PlayerRecord localPlayer;
    /**
     * Volatile because the connect thread clears it while other threads read it.
     */
    private volatile boolean connecting = false;
    private int loginState =1;
    public Engine engine;
    private GameStats settings;
    private final GameClient connection;

    public OnlineScreen(Engine engine) {
        this.engine = engine;
        settings = new GameStats();
        connection = new GameClient(new ClientListener() {
            @Override
            public void onError(Exception e, boolean silent) {
                onConnectionError(e, silent);
            }

            @Override
            public void onPacket(GameData packet) {
                onMessage(packet);
            }
        });

    }

    private void loadStrings(){
        // libGDX picks the locale file for the default locale from this base name among the
        // internal files.
        FileHandle stringFile = com.badlogic.gdx.Gdx.files.internal("i18n/language");
        Locale locale = Locale.getDefault();
        strings = I18NBundle.createBundle(stringFile, locale, "UTF-8");
    }

    private void initSounds(){
        sounds = new SoundEffects();
    }

    /**
     * Runs on the thread started by onAdRewarded, so the 300 ms sleep never blocks the caller; an
     * interrupted sleep is ignored.
     */
    private void claimAdReward() {
        try {
            Thread.sleep(300);
        }catch (Exception e){

        }

        // Nothing is sent once lives reach 99, the cap that setPlayer applies.
        if (getPlayer().getLives()>=99) return;

        GameData msg = new GameData(11);
        msg.subType =12;
        msg.player = getPlayer();

        if (!sendMessage(msg)) {
            // Posted because this runs on the reward thread and the toast changes actors.
            com.badlogic.gdx.Gdx.app.postRunnable(() -> sceneView.showToast(strings.get("ads_load_fail")));
        }
    }

    public void resetLoginState(){
        loginState =1;
        disconnect();
    }

    public void onConnectionError(Exception e, boolean silent){

        // Called directly, so the screen gets the error on whatever thread the client reports it
        // from.
        sceneView.onError(e, silent);
    }

    public void onMessage(GameData msg){

        // Handled on the render thread: the screens change their actors for a packet, and an actor
        // changed on the client's thread while a frame draws it can break that frame.
        com.badlogic.gdx.Gdx.app.postRunnable(() -> sceneView.onPacket(msg));

    }

    public void onLevelChanged(int level){


    }




    /**
     * Returns the client's send result; callers such as the invite listener treat false as a
     * failed send and roll back.
     */
    public boolean sendMessage(GameData data){

        return connection.send(data);

    }




    /**
     * Caps lives at 99 on the passed record itself, e.g. 120 becomes 99; player must not be null.
     */
    public void setPlayer(PlayerRecord player){

        localPlayer = player;
        if(localPlayer.getLives()>99){
            localPlayer.setLives(99);

        }
    }




    public void setSettings(GameStats conf){
        settings = conf;
    }

    public void setLoginState(int state){

        loginState = state;
    }



    /**
     * Fields are nulled below, so attachView, and therefore create, cannot run on this instance again.
     */
    @Override public void dispose() {
        loginState =1;


        sounds.dispose();

        // One failing screen is skipped so the rest still get disposed.
        for (Screen d : disposables) {
            try {
                d.dispose();
            }catch (Exception e){

            }
        }
        disposables.clear();
        sounds = null;
        disposables = null;

        Prefs.getInstance().release();

        disconnect();
    }

    /**
     * Strings and sounds are ready before the first screen is built, and the connect is started
     * last.
     */
    @Override public void create() {
        loadStrings();
        initSounds();

        LobbyListener scene = new LoadingScreen(this);

        attachView(scene);

        connect(false);
    }

    public void attachView(LobbyListener scene){


        this.sceneView = scene;

        disposables.add(scene);

        setScreen(this.sceneView);

    }

    /**
     * A second call made during a connect returns the current state without starting another;
     * force connects on the calling thread and blocks, otherwise the connect runs on a new thread
     * and the returned state is read before that thread finishes.
     */
    public synchronized boolean connect(boolean force) {
        if (connecting) return connection.isConnected();

        connecting = true;

        if (force) {
            try {
                connection.connect();
            } finally {
                connecting = false;
            }
        } else {
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        connection.connect();
                        if (connection.isConnected()) {
                            // A ping is sent once the connection is up; a failed connect shows a
                            // toast on the render thread.
                            connection.send(new GameData("MSG_PING server, Connect success", 26));
                        } else {
                            com.badlogic.gdx.Gdx.app.postRunnable(() -> sceneView.showToast(strings.get("send_error")));
                        }
                    } catch (Exception e) {

                    }
                    // Cleared after the try, so an exception still lets a later connect start.
                    connecting = false;
                }
            }).start();
        }

        return connection.isConnected();
    }

    public synchronized void disconnect() {
        connection.disconnect();
    }

    public I18NBundle getStrings(){

        return strings;
    }

    public SoundEffects getSounds(){

        return sounds;
    }

    public PlayerRecord getPlayer() {
        return localPlayer;
    }
    public LobbyListener getView(){
        return sceneView;
    }


    public GameStats getSettings(){

        return settings;
    }

    public int getLoginState(){

        return loginState;
    }



    public void onAdRewarded(){

        // A new thread per reward, so the delay in claimAdReward does not hold the caller.
        new Thread(() -> claimAdReward()).start();
    }

    public boolean isConnected(){

        return connection.isConnected();
    }

    public boolean isLatestVersion(){

        // Exact string match; the settings must already hold a latest version, or this throws.
        return getSettings().getLatestVersion().equals(engine.getVersionName());

    }
}
