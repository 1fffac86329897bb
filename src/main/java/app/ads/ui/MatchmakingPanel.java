/*
 * Turns play-button taps into matchmaking messages and times the waits around them. tapListener
 * filters out drags and quick repeats, then, by the InviteDialog state, accepts an open invite,
 * joins one, or starts requestMatch on a new thread. requestMatch sends subType 38 with the
 * default clock, sets state 4 and waits on lock for up to 8 seconds for a reply to notify it.
 * playListener and cancelListener are public so InviteDialog can attach them to its buttons for
 * invites of other game types; they send subTypes 41 and 42 with the pending token. startCountdown
 * runs a separate 15-second toast countdown.
 */
package app.ads.ui;

import app.auth.LobbyScreen;
import app.chess.TimeControl;
import app.chess.GameData;
import app.ui.UiFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.I18NBundle;

public class MatchmakingPanel {
    /**
     * Set while requestMatch waits; cleared on timeout or failure, and through
     * setWaitingForResponse.
     */
    private boolean waitingForResponse;
    /**
     * Volatile because the countdown thread reads it while stopCountdown clears it from another
     * thread.
     */
    private volatile boolean countdownActive;
    private final TextButton playButton;
    public InputListener cancelListener;
    private int countdown;
    private final int width;
    private Thread countdownThread;
    private final Stage stage;
    private final Object lock;
    private final I18NBundle strings;
    private final LobbyScreen lobby;
    /**
     * Time of the last tap that passed the drag check; taps within 1.5 s of it are dropped.
     */
    private long lastClickTime;
    /**
     * Clock sent with every match request and cancel, built once from the slow-game settings.
     */
    private final TimeControl defaultClock;
    public InputListener playListener;

    public MatchmakingPanel(final LobbyScreen lobby, final Stage stage) {
        this.lock = new Object();
        this.cancelListener = new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                sendCancel();
            }
        };
        this.tapListener = new InputListener() {
            private float startX;
            private float tolerance = 10f;
            private float startY;

            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                startX = x;
                startY = y;
                return true;
            }

            private void startRequest() {
                requestMatch();
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // ignore drags that moved beyond the tolerance
                if (x > startX + tolerance || x < startX - tolerance) {
                    return;
                }
                if (y > startY + tolerance || y < startY - tolerance) {
                    return;
                }
                // The time is stamped before the state check, so a tap refused for state above 2
                // still starts a new 1.5 s window.
                if (System.currentTimeMillis() - MatchmakingPanel.this.lastClickTime < 1500L) {
                    return;
                }
                MatchmakingPanel.this.lastClickTime = System.currentTimeMillis();
                if (MatchmakingPanel.this.lobby.inviteDialog.getState() > 2) {
                    return;
                }
                try {
                    lobby.hideToast();
                    if (lobby.app.getPlayer().getLives() <= 0) {
                        lobby.onInvalidLife();
                        return;
                    }
                    final int state = MatchmakingPanel.this.lobby.inviteDialog.getState();
                    if (state == 1) {
                        lobby.friendListPanel.acceptInvite();
                        return;
                    }
                    if (state == 2) {
                        joinGame();
                        return;
                    }
                    // requestMatch blocks in lock.wait for up to 8 s, so it runs on its own
                    // thread, not the input thread.
                    new Thread( () -> startRequest() ).start();
                } catch (Exception ex) {
                    lobby.showToast( ex.getMessage() );
                }
            }
        };
        this.playListener = new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // With no lives the invite is canceled and false is returned, so touchUp and
                // joinGame do not run.
                if (lobby.app.getPlayer().getLives() <= 0) {
                    lobby.onInvalidLife();
                    sendCancel();
                    return false;
                }
                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                joinGame();
            }
        };
        this.lobby = lobby;
        this.strings = lobby.bundle;
        this.stage = stage;
        this.width = Gdx.graphics.getWidth();
        this.defaultClock = new TimeControl(lobby.app.getSettings().getSlowTotalTime(), lobby.app.getSettings().getSlowPerTime(), lobby.app.getSettings().getSlowAccumulationTime(), true);
        this.playButton = UiFactory.createSkinButton(this.strings.get("play_now"), (lobby.getResourceDir() + "play_up"), (lobby.getResourceDir() + "play_down"), lobby.getFont(), lobby.isScaled());
    }

    /**
     * Stops the countdown and hides the buttons before sending subType 41, as InviteDialog's
     * accept does.
     */
    private void joinGame() {
        this.lobby.inviteDialog.stopIncomingCountdown();
        this.lobby.inviteDialog.hideButtons();
        final GameData gameData = new GameData(4);
        gameData.subType = 41;
        gameData.sessionToken = this.lobby.getPendingToken();
        this.lobby.app.sendMessage(gameData);
    }

    private void requestMatch() {
        try {
            final GameData gameData = new GameData(4);
            gameData.subType = 38;
            gameData.clock = this.defaultClock;
            gameData.player = this.lobby.app.getPlayer();
            // The lock is held from the send to the wait, so a quick reply (which takes it) comes
            // after state 4 and its notify ends the wait.
            synchronized (this.lock) {
                // A failed send returns before anything changes, with no notice.
                if (!this.lobby.app.sendMessage(gameData)) {
                    return;
                }
                this.lobby.inviteDialog.setState(4);
                this.lobby.showToast(this.strings.get("processing"));
                Gdx.app.postRunnable(() -> this.lobby.screenMask.setVisible(true));
                this.waitingForResponse = true;
                // wait releases lock, so a reply handler that takes getLock() and notifies ends it
                // early; otherwise it returns after 8 s.
                this.lock.wait(8000L);
            }
            // State still 4 means no reply changed it, so mask, state and flag are reset and a
            // no-response notice is shown.
            if (this.lobby.inviteDialog.getState() == 4) {
                Gdx.app.postRunnable(() -> this.lobby.screenMask.setVisible(false));
                this.lobby.inviteDialog.setState(0);
                this.waitingForResponse = false;
                this.lobby.showNotice(this.strings.get("no_response"));
            }
        } catch (Exception ex) {
            // Any failure, including an interrupted wait, resets mask, state and flag without a
            // notice.
            this.lobby.setMaskVisible(false);
            this.lobby.inviteDialog.setState(0);
            this.waitingForResponse = false;
        }
    }

    public Object getLock() {
        return this.lock;
    }

    public TextButton getPlayButton() {
        return this.playButton;
    }

    public void layoutButton( final int y) {

        playButton.addListener( tapListener );

        float w = playButton.getWidth();
        float h = playButton.getHeight();
        if ( lobby.isScaled() ) {
            // Example: scaledMargin 100 gives a 350 by about 92.1 button; unscaled, the skin's own
            // size is kept.
            w = lobby.scaledMargin * 3.5f;
            h = w / 3.8f;
            playButton.setSize( w, h );
        }
        this.playButton.setPosition(this.width / 2 - w / 2.0f, y);
        this.stage.addActor(this.playButton);
    }

    public boolean isWaitingForResponse() {
        return this.waitingForResponse;
    }

    public synchronized void startCountdown(final String prefix) {
        if (this.countdownActive) {
            return;
        }
        this.countdownActive = true;
        // Fixed at 15 ticks rather than the invite timeout: one toast per second from 15 down to
        // 1.
        this.countdown = 15;
        this.lobby.setMaskVisible(true);
        (this.countdownThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (countdownActive && countdown > 0) {
                        lobby.showToast( prefix + countdown );
                        --countdown;
                        Thread.sleep(1000L);
                    }
                    // Reached only without an interrupt; in state 7 the not-found toast replaces
                    // the countdown.
                    lobby.hideToast();
                    if (lobby.inviteDialog.getState() == 7) {
                        lobby.showToast(strings.get("finding_not_found"));
                    }
                } catch (InterruptedException ex) {
                    // stopped early; the cleanup below still runs
                } finally {
                    // In state 5 both the state and the mask survive cleanup; any other
                    // state returns to 0. A countdown started again since (a new thread) keeps
                    // its flag and state.
                    if (countdownThread == Thread.currentThread() && lobby.inviteDialog.getState() != 5) {
                        lobby.setMaskVisible(false);
                        lobby.inviteDialog.setState(0);
                    }
                    if (countdownThread == Thread.currentThread()) countdownActive = false;
                }
            }


        })).start();
    }

    /**
     * Clears the invite dialog like a deny, then sends subType 42 with the pending token and the
     * default clock.
     */
    public void sendCancel() {
        this.lobby.inviteDialog.setTargetName("");
        this.lobby.inviteDialog.setState(0);
        this.lobby.inviteDialog.stopIncomingCountdown();
        this.lobby.inviteDialog.hideButtons();
        final GameData gameData = new GameData(4);
        gameData.subType = 42;
        gameData.sessionToken = this.lobby.getPendingToken();
        gameData.clock = this.defaultClock;
        this.lobby.app.sendMessage(gameData);
    }

    public void setWaitingForResponse(final boolean waitingForResponse) {
        this.waitingForResponse = waitingForResponse;
    }

    public void stopCountdown() {
        if (this.countdownThread != null && this.countdownActive) {
            this.countdownActive = false;
            this.countdownThread.interrupt();
        }
        // The toast is hidden even when no countdown was running.
        lobby.hideToast();
    }

    /**
     * Final and assigned in the constructor; layoutButton attaches it to the play button.
     */
    protected final InputListener tapListener;
}
