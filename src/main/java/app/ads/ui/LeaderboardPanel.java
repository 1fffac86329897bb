/*
 * Builds the lobby's leaderboard area: a logo button placed directly on the stage, and a container
 * whose content slot shows either a twenty-row ranking table or an upgrade prompt, depending on
 * whether the app reports being the latest version. The constructor creates the widgets and
 * positions the logo. buildLayout must run before updateEntries, because it creates the LabelRow
 * list that updateEntries indexes. refreshIfDue sends a GameData request, and updateEntries fills
 * the rows from the response's player list. nextRefreshTime, shared by those two methods, spaces
 * the requests fifteen minutes apart. The upgrade button opens the store page when released.
 */
package app.ads.ui;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;
import app.ui.game.widgets.LabelRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard UI panel for showing top-20 players
 */
public class LeaderboardPanel {
    
    private final LobbyScreen lobby;
    
    // Leaderboard data
    private List<PlayerRecord> entries;
    /**
     * Holds twenty LabelRow objects created by buildLayout; updateEntries reads indices 0 to 19,
     * so it only works after buildLayout has filled this list.
     */
    private final ArrayList<LabelRow> rows;
    
    // UI elements
    private final ImageButton logoButton;
    
    private final Table topContainer;
    private final Table upgradeTable;
    private final Table top20Table;
    private final TextButton upgradeButton;
    /**
     * The single slot inside topContainer that switchContent fills with either top20Table or
     * upgradeTable.
     */
    private final Table contentTable;
    
    // Text measurement utility
    private final GlyphLayout layout = new GlyphLayout();
    
    // Refresh timer (15 minutes)
    private long nextRefreshTime = 0;
    
    
    private final int width;
    private final int height;
    
    private final Stage stage;
    private final I18NBundle bundle;
    
    
    public LeaderboardPanel(LobbyScreen lobby, Stage stage) {
        this.lobby = lobby;
        
        this.bundle = lobby.bundle;
        this.stage = stage;
        // Screen size is read once here, and setupLogo positions the logo from these stored
        // values.
        this.width = Gdx.graphics.getWidth();
        this.height = Gdx.graphics.getHeight();
        
        // The first two textures are the same "logo" image and the third is "logo_checked".
        this.logoButton = UiFactory.createImageButton(
            TextureCache.getInstance().getTexture(lobby.getResourceDir() + "logo"), 
            TextureCache.getInstance().getTexture(lobby.getResourceDir() + "logo"), 
            TextureCache.getInstance().getTexture(lobby.getResourceDir() + "logo_checked"), 
            lobby.authScreen.isScaled());
        
        this.topContainer = new Table();
        
        this.top20Table = new Table();
        // Placeholder list; updateEntries replaces it with the response's list, which may be null.
        this.entries =new ArrayList<>(20);
        
        rows=new ArrayList<>(20);
        this.upgradeButton = UiFactory.createTextButton(
            bundle.get("upgrade"), 
            lobby.userTextures[3],lobby.userTextures[4],  
            lobby.getFont(), 
            AuthScreen.ACCENT_COLOR);
        
        this.contentTable = new Table();
        
        this.upgradeTable = new Table();
        // setupLogo reads lobby.profilePanel, so the lobby's profile panel must already exist when
        // this constructor runs.
        setupLogo();
        
    }
    
    /**
     * Use the short name if the full name is too wide for the name column
     * 
     * @param entry The leaderboard entry
     * @return Name that fits in available space
     */
    private String fitName(PlayerRecord entry) {
        String name = entry.getName();
        layout.setText(lobby.getFont(), name);
        
        // If name is too wide, use short name
        if (layout.width > top20Table.getWidth() * 0.53f) {
            name = entry.getShortName();
        }
            
        return name;
    }
    
    
    public void switchContent() {
        contentTable.clear();
        // Clearing first keeps the slot holding exactly one of the two tables.
        contentTable.add(lobby.app.isLatestVersion() ? top20Table : upgradeTable);
    }
    
    
    public Table getTopContainer() {
        return topContainer;
    }
    
    public Button getLogoButton() {
        return logoButton;
    }
    
    /**
     * An app that is not the latest version never sends a request. nextRefreshTime starts at 0,
     * so the first call always sends, and since it only advances when updateEntries handles a
     * response, every call sends again until one arrives.
     */
    public void refreshIfDue() {
        if (!lobby.app.isLatestVersion())return;
        
        if (System.currentTimeMillis() > nextRefreshTime) {
            GameData request = new GameData(11);
            request.subType=13;
            lobby.app.sendMessage(request);
        }
        
    }
    
    public float getLogoY() {
        return logoButton.getY();
    }
    
    public void setupLogo() {     
        
        // Add listener to logo button to handle tab switching
        logoButton.addListener(lobby.tabTouchListener);
        
        // Set name for tab identification
        logoButton.setName("10");
        
        float buttonWidth = logoButton.getWidth();
        float buttonHeight = logoButton.getHeight();
        if (lobby.authScreen.isScaled()) {
            // Scale button to 1/3rd of screen width while maintaining aspect ratio
            buttonWidth = width / 3;
            float aspectRatio = 2.388f; // width/height ratio of the logo
            buttonHeight = buttonWidth / aspectRatio;
            logoButton.setSize(buttonWidth, buttonHeight);
        }
        
        // If the gap between the ad button's y and the screen top is smaller than the logo, the
        // logo is pinned flush to the top. For example, height 1920, ad y 1800 and logo height
        // 150.8 give a gap of 120, so y = 1769.2. Otherwise the logo sits at the ad button's y.
        float y = (height - lobby.profilePanel.getAdButtonY()) < buttonHeight ?  (height - buttonHeight) : lobby.profilePanel.getAdButtonY();
        
        // Centers the logo horizontally on the screen width read at construction.
        logoButton.setPosition((width / 2) - (buttonWidth / 2f), y);
        
        stage.addActor(logoButton);
    }
    
    
    public void buildLayout() {
        
        topContainer.setWidth(lobby.rootTable.getWidth()*0.98f);
        topContainer.align(Align.top);
        topContainer.padTop(lobby.halfSpan);
        
        // Row 0 uses the one-argument constructor, and rows 1 to 19 receive their index. Each call
        // appends twenty more rows, but only indices 0 to 19 are ever used.
        rows.add(new LabelRow(lobby));
        for (int i = 1; i < 20; i++) {
            rows.add(new LabelRow(lobby,i));
        }
        contentTable.setWidth(lobby.rootTable.getWidth()*0.98f);
        // colspan 5 lets contentTable span the five-column grid used by the inner tables.
        topContainer.row().colspan(5);
        topContainer.add(contentTable);
        
        
        upgradeTable.setWidth(lobby.rootTable.getWidth()*0.98f);
        upgradeTable.padBottom(lobby.thirdSpan);
        upgradeTable.row().colspan(5).padBottom(lobby.thirdSpan);
        upgradeTable.add(UiFactory.createLabel(bundle.get("upgrade_title"),lobby.getFont(),Align.center)).width(lobby.rootTable.getWidth()*0.98f).center();
        upgradeTable.row().colspan(5).padBottom(lobby.thirdSpan);
        upgradeTable.add(UiFactory.createLabel(bundle.get("upgrade_content"),lobby.getSmallFont(),Align.center)).width(lobby.rootTable.getWidth()*0.98f).center();
        upgradeTable.row().colspan(5).padBottom(lobby.thirdSpan);
        // Uses topContainer's width, set at the top of this method, so that setWidth call must
        // come first.
        upgradeTable.add(upgradeButton).colspan(5).width(topContainer.getWidth()*0.4f).height(lobby.authScreen.unit).center();
        upgradeButton.addListener(touchListener);
        
        
        // Stays hidden until updateEntries receives a non-empty list.
        top20Table.setVisible(false);
        top20Table.setWidth(  lobby.rootTable.getWidth()*0.98f);
        top20Table.row().colspan(5);
        top20Table.add(UiFactory.createLabel(bundle.get("top20"),lobby.getFont(),Align.center));
        top20Table.row().padBottom(lobby.halfSpan);
        // This empty row fixes the five column widths at 15, 2, 53, 25 and 5 percent, which sum to
        // 100. The 53 percent name column is the limit fitName measures against.
        top20Table.add().width(top20Table.getWidth()*0.15f);
        top20Table.add().width(top20Table.getWidth()*0.02f);
        top20Table.add().width(top20Table.getWidth()*0.53f);
        top20Table.add().width(top20Table.getWidth()*0.25f);
        top20Table.add().width(top20Table.getWidth()*0.05f);
        
        top20Table.row().padBottom(lobby.halfSpan);
        top20Table.add(UiFactory.createLabel(bundle.get("num"),lobby.getFont(),Align.center)).center();
        top20Table.add();
        top20Table.add(UiFactory.createLabel(bundle.get("account"),lobby.getFont(),Align.left)).left();
        top20Table.add(UiFactory.createLabel("Elo",lobby.getFont(),Align.right)).right();
        top20Table.add();
        top20Table.row().padBottom(lobby.halfSpan);
        // Row 0 is added separately with the same five-cell pattern the loop below uses for rows 1
        // to 19.
        top20Table.add(rows.get(0).getFirstLabel()).center();
        top20Table.add();
        top20Table.add(rows.get(0).getSecondLabel()).left();
        top20Table.add(rows.get(0).getThirdLabel()).right();
        top20Table.add();
        
        
        for (int i = 1; i < 20; i++) {
            top20Table.row().padBottom(lobby.halfSpan);
            top20Table.add(rows.get(i).getFirstLabel()).center();
            top20Table.add();
            top20Table.add(rows.get(i).getSecondLabel()).left();
            top20Table.add(rows.get(i).getThirdLabel()).right();
            top20Table.add();
        }
        
    }
    
    private InputListener touchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            
            return true;  // Needed to receive touchUp
        }
            
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            
            // The store page opens on release, which touchDown enables by returning true.
            lobby.app.engine.openStorePage();
        }
    };
    
    public void updateEntries(GameData response) {
        try {
            // A null list returns before nextRefreshTime advances, so refreshIfDue keeps sending
            // requests. The rows keep their previous text and visibility.
            entries = response.players ;
            
            if(entries==null){
                return;
            }
            
            int length = entries.size();
            
            // An empty list hides the whole table but still advances the refresh timer below.
            top20Table.setVisible(length>0);
            // Only the first twenty players are shown. With 27 players, rows 0 to 19 are filled;
            // with 5 players, rows 5 to 19 are hidden.
            if (length>20) length=20;
            for (int i  = length; i < 20; i++) {
                rows.get(i).setVisible(false);
            }
            
            if(length>0) {
                rows.get(0).getSecondLabel().setText(fitName(entries.get(0)));
                rows.get(0).getThirdLabel().setText(entries.get(0).getElo() + "");
            }
            
            for (int i = 1; i < length; i++) {
                rows.get(i).getSecondLabel().setText(fitName(entries.get(i)));
                rows.get(i).getThirdLabel().setText(entries.get(i).getElo() + "");
            }
            
            
            // Rows are made visible only after their text has been set.
            for (int i = 0; i < length; i++) {
                rows.get(i).setVisible(true);
            }
            
            // Set next refresh time to current time + 15 minutes
            final long REFRESH_INTERVAL = 15 * 60 * 1000; // 15 minutes in milliseconds
            // The timer advances only when every step above completes; if an exception is caught,
            // nextRefreshTime stays unchanged, so the next refreshIfDue sends again.
            nextRefreshTime = System.currentTimeMillis() + REFRESH_INTERVAL;
            
        } catch (Exception e) {
        }
    }
}
