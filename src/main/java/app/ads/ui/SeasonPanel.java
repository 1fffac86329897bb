/*
 * Shows up to 24 game records as small board cards, split into four season tabs of six, under a
 * header row of four season buttons. The constructor creates every card, and buildLayout() must
 * then be called to put the header on the stage and lay each season's six cards into its table.
 * Each refresh() regroups the records by the lower medal of the two players and fills the cards in
 * blocks that start at 0, 6, 12 and 18. It hides unused slots and selects a tab only once until
 * reset() is called. Tapping a card without dragging sends a message that carries that record's
 * game id.
 */
package app.ads.ui;

import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.GameRecord;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;
import app.ui.game.widgets.SmallBoardButton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeasonPanel {
    
    /**
     * Maps a medal value from 0 to 5 to a season key: 0 is spring, 1 summer, 2 and 3 autumn, 4 and
     * 5 winter. Both groupBySeason and pickSeason look seasons up through it.
     */
    public final Map<Integer, String> seasonKeys;

    private final LobbyScreen lobby;
    private final Stage stage;
    private final Table root;
    private final int screenWidth;
    private final float cellPadding;
    private float buttonWidth;
    /**
     * Holds 24 cards, six per season in the order spring, summer, autumn, winter; a card's list
     * index is its slot number.
     */
    private final List<SmallBoardButton> cards;
    /**
     * Maps each season key to that season's records keyed by game id text; groupBySeason caps each
     * map at six so a season never spills into the next block of cards.
     */
    private final Map<String, HashMap<String, GameRecord>> cardsBySeason;
    private float touchSlop;
    /**
     * Set once refresh data has chosen a tab; only reset() clears it again.
     */
    private boolean defaultSelected;
    private ImageButton springButton, summerButton, autumnButton, winterButton;
    private final Table springTable, summerTable, autumnTable, winterTable;
    private final GlyphLayout layout;
    /**
     * Every card shares one listener, so these hold the press position of whichever card was last
     * touched.
     */
    private float touchX, touchY;
    private InputListener touchListener;

    public SeasonPanel(LobbyScreen lobby, Stage stage) {
        this.touchSlop = 10f;
        this.defaultSelected = false;
        this.layout = new GlyphLayout();
        this.touchListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Save touch position
                touchX = x;
                touchY = y;
                // Returning true makes this listener also receive the matching touchUp.
                return true;
            }

            // A press at (50, 50) released at (58, 45) stays inside the 10-unit slop and counts as
            // a click; released at (61, 50) it counts as a drag and is ignored.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Check if finger moved more than slop
                if (x > touchX + touchSlop || x < touchX - touchSlop || y > touchY + touchSlop || y < touchY - touchSlop) {
                    // Ignore this click, it's a drag
                    return;
                }
                
                // It’s a real click, trigger action
                try {
                    GameData currentData;
                    // The actor name is the slot index written by fillCards; a name that is not a
                    // number throws, and the empty catch drops the tap without sending anything.
                    int idx = Integer.parseInt(event.getListenerActor().getName());
                    currentData = new GameData(14);
                    currentData.subType = 33;
                    currentData.player = lobby.app.getPlayer();
                    // The selected record is identified to the server by its game id text.
                    currentData.sessionToken = cards.get(idx).getBoard().getGameIdText();
                    lobby.app.sendMessage(currentData);

                } 
                catch (Exception ex) {

                }
            }
        };
        this.lobby = lobby;
        this.stage = stage;
        this.screenWidth = Gdx.graphics.getWidth();
        this.cellPadding = lobby.thirdSpan / 4f;
        this.root = new Table();
        this.springButton = UiFactory.createImageButton(TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "spring"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "spring"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "spring_checked"), false);
        this.summerButton = UiFactory.createImageButton(TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "summer"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "summer"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "summer_checked"), false);
        this.autumnButton = UiFactory.createImageButton(TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "autumn"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "autumn"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "autumn_checked"), false);
        this.winterButton = UiFactory.createImageButton(TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "winter"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "winter"), TextureCache.getInstance().getTexture(this.lobby.getResourceDir() + "winter_checked"), false);
        // Spring is the only season button checked at start.
        this.springButton.setChecked(true);

        this.springTable = new Table();
        this.springTable.align(Align.top);

        this.summerTable = new Table();
        this.summerTable.align(Align.top);

        this.autumnTable = new Table();
        this.autumnTable.align(Align.top);

        this.winterTable = new Table();
        this.winterTable.align(Align.top);

        this.cardsBySeason = new HashMap<>();
        // Initial capacity 6 matches the per-season cap kept by groupBySeason.
        this.cardsBySeason.put(lobby.SEASON_SPRING, new HashMap<>(6));
        this.cardsBySeason.put(lobby.SEASON_SUMMER, new HashMap<>(6));
        this.cardsBySeason.put(lobby.SEASON_AUTUMN, new HashMap<>(6));
        this.cardsBySeason.put(lobby.SEASON_WINTER, new HashMap<>(6));

        this.seasonKeys = new HashMap<>();
        this.seasonKeys.put(0, lobby.SEASON_SPRING);
        this.seasonKeys.put(1, lobby.SEASON_SUMMER);
        this.seasonKeys.put(2, lobby.SEASON_AUTUMN);
        this.seasonKeys.put(3, lobby.SEASON_AUTUMN);
        this.seasonKeys.put(4, lobby.SEASON_WINTER);
        this.seasonKeys.put(5, lobby.SEASON_WINTER);

        this.cards = new ArrayList<>(24);
        // Cards must exist before buildLayout(), because layoutCards adds their labels and buttons
        // to the tables.
        init(lobby.circleSize);
    }

    /**
     * Writes one season's records into the six slots starting at cardPos. It hides the slots past
     * the record count first, then fills the slots in map iteration order. Example: two summer
     * records with cardPos 6 hide slots 8 to 11, fill 6 and 7, then show 6 and 7.
     */
    private void fillCards(HashMap<String, GameRecord> cardList, int cardPos) {
        try {
            hideCards(cardList.size() + cardPos, cardPos + 6);
            for (String k : cardList.keySet()) {
                cards.get(cardPos).setSubtitle("" + fitName(cardList.get(k).getStats().getSecondPlayer().getName()));
                cards.get(cardPos).setTitle(fitName(cardList.get(k).getStats().getFirstPlayer().getName()));
                cards.get(cardPos).setBoard(cardList.get(k));
                cards.get(cardPos).setName("" + cardPos);
                cardPos++;
            }

            // Only the slots just filled are made visible; the hidden ones stay hidden until a
            // later refresh fills them.
            for (int i = cardPos - cardList.size(); i < cardPos; i++) {
                cards.get(i).setVisible(true);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Clears all four season maps before regrouping, so records from an earlier refresh do not
     * linger.
     */
    private void groupBySeason(List<GameRecord> list) {
        for (String s : cardsBySeason.keySet()) {
            cardsBySeason.get(s).clear();
        }

        int season;
        for (GameRecord m : list) {
            // The lower season of the two players decides the group
            season = (m.getStats().getFirstPlayer().getMedal() < m.getStats().getSecondPlayer().getMedal() ? m.getStats().getFirstPlayer() : m.getStats().getSecondPlayer()).getMedal();
            // Records beyond the sixth in a season are dropped. A record whose game id is already
            // present replaces the earlier entry, but only while the map holds fewer than six.
            if (cardsBySeason.get(seasonKeys.get(season)).size() < 6) {
                cardsBySeason.get(seasonKeys.get(season)).put(m.getGameIdText(), m);
            }
        }
    }

    private void selectSeason(String key) {
        // Only the first call after construction or reset() changes the tab. An account of type 1 always
        // goes to the account tab, whatever key is passed.
        if (!defaultSelected) {
            if (lobby.app.getPlayer().getAccountType() == 1) {
                // The tab index is parsed from the key, so ACCOUNT_TAB and the season keys must be
                // numeric strings; a non-numeric key throws out to the caller.
                lobby.tabGroup.getButtons().get(Integer.parseInt(lobby.ACCOUNT_TAB)).setChecked(true);
                lobby.selectTab(lobby.ACCOUNT_TAB);
                defaultSelected = true;
            } else {
                lobby.tabGroup.getButtons().get(Integer.parseInt(key)).setChecked(true);
                lobby.selectTab(key);
                defaultSelected = true;
            }
        }
    }

    /**
     * Measures the name in the lobby font and shortens it only if wider than a card. Example: on a
     * 1080-pixel screen the limit is 496.8 pixels.
     */
    private String fitName(String name) {
        layout.setText(this.lobby.getFont(), name);
        if (layout.width > buttonWidth) {
            name = UiFactory.ellipsize(name);
        }

        return name;
    }

    /**
     * Prefers the season matching the player's own medal when that season has records. Otherwise
     * it takes the first non-empty season. If all are empty it still returns the player's season.
     * If the lookup throws, the spring key set first is returned.
     */
    private String pickSeason() {
        String key = lobby.SEASON_SPRING;
        try {
            key = seasonKeys.get(lobby.app.getPlayer().getMedal());
            if (cardsBySeason.get(key).size() > 0) {
                return key;
            }

            // HashMap iteration order is not fixed, so the fallback season is not guaranteed to be
            // the earliest one.
            for (String k : cardsBySeason.keySet()) {
                if (cardsBySeason.get(k).size() > 0) {
                    return k;
                }
            }

        } catch (Exception ex) {

        }

        return key;
    }

    /**
     * Hides slots in the half-open range from start up to finish; an index past the last card
     * throws, and the catch ends the loop.
     */
    private void hideCards(int start, int finish) {
        try {
            for (int i = start; i < finish; i++) {
                cards.get(i).setVisible(false);
            }
        } catch (Exception ex) {

        }
    }

    private void createCards() {
        // 24 slots give four seasons six cards each.
        for (int i = 0; i < 24; i++) {
            cards.add(new SmallBoardButton(this.lobby));
            cards.get(i).addListener(touchListener);
        }

        // This card width limits both fitName and the label columns in layoutCards, so it must be
        // set before either runs.
        buttonWidth = screenWidth * 0.46f;
    }

    /**
     * Lays six cards from start as three pairs in two columns, each pair taking three rows:
     * subtitle labels, board buttons, then title labels.
     */
    private void layoutCards(Table t, int start) {
        t.padTop(lobby.thirdSpan);
        t.padBottom(lobby.thirdSpan);
        t.row();
        for (int i = start; i < start + 6; i += 2) {
            t.add(cards.get(i).getSubtitleLabel()).width(buttonWidth);
            t.add(cards.get(i + 1).getSubtitleLabel()).width(buttonWidth);
            t.row().padBottom(cellPadding).padTop(cellPadding);
            t.add(cards.get(i).getButton());
            t.add(cards.get(i + 1).getButton());
            t.row();
            t.add(cards.get(i).getTitleLabel()).width(buttonWidth).padBottom(lobby.halfSpan);
            t.add(cards.get(i + 1).getTitleLabel()).width(buttonWidth).padBottom(lobby.halfSpan);
            t.row();
        }
    }

    /**
     * Any exception inside aborts the rest of the refresh silently, which can leave cards from the
     * previous data on screen.
     */
    public synchronized void refresh(GameData data) {
        try {
            List<GameRecord> records = data.records;
            // With no records, every card is hidden and a default tab is chosen instead of
            // grouping.
            if (records == null || records.isEmpty()) {
                hideCards(0, 24);
                if (lobby.app.getPlayer().getAccountType() == 1) {
                    selectSeason(lobby.ACCOUNT_TAB);
                } else {
                    selectSeason(lobby.SEASON_SPRING);
                }
                return;
            }

            groupBySeason(data.records);
            // Block offsets 0, 6, 12 and 18 must match the start slots used by layoutCards in
            // buildLayout.
            fillCards(cardsBySeason.get(lobby.SEASON_SPRING), 0);
            fillCards(cardsBySeason.get(lobby.SEASON_SUMMER), 6);
            fillCards(cardsBySeason.get(lobby.SEASON_AUTUMN), 12);
            fillCards(cardsBySeason.get(lobby.SEASON_WINTER), 18);
            selectSeason(pickSeason());

        } catch (Exception ex) {

        }
    }

    public Button getAutumnButton() {
        return autumnButton;
    }

    public Table getAutumnTable() {
        return autumnTable;
    }

    public Table getRoot() {
        return root;
    }

    public Button getSpringButton() {
        return springButton;
    }

    public Table getSpringTable() {
        return springTable;
    }

    public Button getSummerButton() {
        return summerButton;
    }

    public Table getSummerTable() {
        return summerTable;
    }

    public Button getWinterButton() {
        return winterButton;
    }

    public Table getWinterTable() {
        return winterTable;
    }

    public void init(int circleSize) {
        createCards();
    }

    public void buildLayout() {
        // -------------------------------- Header layout ----------------------------------
        // Background Table
        this.root.setBackground(new Image(this.lobby.userTextures[3]).getDrawable());
        // The header is as wide as the room image, is scaledMargin tall, and sits centred against
        // the top edge of that image.
        this.root.setSize(this.lobby.roomImage.getWidth(), this.lobby.scaledMargin);
        this.root.setPosition(this.screenWidth / 2 - (this.root.getWidth() / 2f), this.lobby.roomImage.getY() + this.lobby.roomImage.getHeight() - this.root.getHeight());
        
        // This local width splits 95 percent of the screen across four buttons, about 256.5 pixels
        // each on a 1080-pixel screen; it does not change the card width field.
        float buttonWidth = ((screenWidth * 0.95f) / 4);
        this.root.add(this.springButton).width(buttonWidth).height(this.root.getHeight()).left();
        this.root.add(this.summerButton).width(buttonWidth).height(this.root.getHeight()).center();
        this.root.add(this.autumnButton).width(buttonWidth).height(this.root.getHeight()).center();
        this.root.add(this.winterButton).width(buttonWidth).height(this.root.getHeight()).right();
        this.root.row();
        this.stage.addActor(this.root);
        
        // -------------------------------- SPRING layout --------------------------------------
        this.springButton.setName(lobby.SEASON_SPRING);
        this.springButton.addListener(this.lobby.tabTouchListener);
        layoutCards(springTable, 0);

        // -------------------------------- SUMMER layout --------------------------------------
        this.summerButton.setName(lobby.SEASON_SUMMER);
        this.summerButton.addListener(this.lobby.tabTouchListener);
        layoutCards(summerTable, 6);

        // -------------------------------- AUTUMN layout --------------------------------------
        this.autumnButton.setName(lobby.SEASON_AUTUMN);
        this.autumnButton.addListener(this.lobby.tabTouchListener);
        layoutCards(autumnTable, 12);

        // -------------------------------- WINTER layout --------------------------------------
        this.winterButton.setName(lobby.SEASON_WINTER);
        this.winterButton.addListener(this.lobby.tabTouchListener);
        layoutCards(winterTable, 18);
    }

    /**
     * Lets the next refresh choose a tab again. An account of type 2 is also switched to the
     * spring tab at once.
     */
    public void reset() {
        this.defaultSelected = false;
        if (lobby.app.getPlayer().getAccountType() == 2) {
            lobby.tabGroup.getButtons().get(Integer.parseInt(lobby.SEASON_SPRING)).setChecked(true);
            lobby.selectTab(lobby.SEASON_SPRING);
        }
    }

}
