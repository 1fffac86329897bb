/*
 * Runs the lobby's search-a-player panel, which looks up one player by name, shows that player in
 * a single result row, and sends invite, cancel-invite and add-friend messages for that row.
 * buildLayout attaches the listeners. trySearch checks the typed name and the throttle, then
 * search() either shows a local friend through showFriend or asks the server. Each row button
 * carries its row index as its actor name, and the listeners parse that name to find the record in
 * results. The listeners share selectedIndex, lastActionTime and the state of lobby.inviteDialog,
 * and the constructor must run before buildLayout.
 */
package app.ads.ui;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.ui.match.CountdownCircle;
import app.ui.game.widgets.FriendButtons;
import app.ui.game.widgets.FriendRow;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchPanel {

    private final LobbyScreen lobby;
    protected final TextField searchField;
    private final Table mainTable, resultTable, statsTable;
    private final ImageButton tabButton;
    private final Label accountLabel, messageLabel;
    private final ImageButton searchButton;
    /**
     * Holds at most one record, because showFriend clears it before adding. Position i matches
     * rows.get(i) and the index stored in that row's button names.
     */
    private final List<PlayerRecord> results;
    /**
     * Filled once by initRows with a single FriendButtons row, so the loops bounded by 1 below
     * always address rows.get(0).
     */
    private final List<FriendButtons> rows;
    /**
     * Its labels are written by infoListener and placed in statsTable by buildLayout.
     */
    private final FriendRow stats;
    private final I18NBundle bundle;
    /**
     * Captured once in the constructor. initCircle places the countdown circle from these values,
     * so a later resize does not move it.
     */
    private final int screenWidth, screenHeight;
    private CountdownCircle circle;
    /**
     * Set in initRows from the height of accountLabel, so accountLabel must exist before initRows
     * runs.
     */
    private float rowHeight;
    /**
     * Row used by the last invite or cancel tap. showRowButtons and resetRow act on this row, so
     * they only make sense after a tap has set it.
     */
    private int selectedIndex;
    /**
     * Time in milliseconds of the last accepted search or sent invite. trySearch throttles at 700
     * ms and inviteListener at 1000 ms, both from this one value.
     */
    private long lastActionTime;
    private final Stage stage;
    /**
     * Reused by displayName so that measuring text does not allocate a new layout each time.
     */
    private final GlyphLayout measureLayout = new GlyphLayout();

    /**
     * The listener fields are initialized before this body runs, because Java runs all field
     * initializers first, so initRows can pass them to FriendButtons.
     */
    public FriendSearchPanel(LobbyScreen lobby, Stage stage) {
        this.lobby = lobby;
        this.stage = stage;
        bundle = lobby.bundle;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        this.mainTable = new Table();
        this.resultTable = new Table();
        this.statsTable = new Table();
        // The same texture is passed for all three images, so the tab button looks the same in
        // each of them.
        this.tabButton = UiFactory.createImageButton(TextureCache.getInstance().getTexture(lobby.assetPrefix + "friend_circle_bg"), TextureCache.getInstance().getTexture(lobby.assetPrefix + "friend_circle_bg"), TextureCache.getInstance().getTexture(lobby.assetPrefix + "friend_circle_bg"), false);
        // Capacity 1 matches the single row the panel shows.
        this.results = new ArrayList<>(1);
        this.rows = new ArrayList<>(1);
        this.stats = new FriendRow(lobby);

        this.accountLabel = UiFactory.createLabel(bundle.get("account"), lobby.getFont(), Align.left);
        this.messageLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "", lobby.getSmallFont());
        // Wrapping lets long error texts stay inside the full-width cell that buildLayout gives
        // the label.
        messageLabel.setWrap(true);
        // Must follow the creation of accountLabel, since rowHeight is read from that label's
        // height.
        initRows();
        searchButton = UiFactory.createImageButton(TextureCache.getInstance().getTexture("search_up"), TextureCache.getInstance().getTexture("search_down"), TextureCache.getInstance().getTexture("search_up"), true);

        // userTextures supplies the normal and focused backgrounds of the search field, which are
        // taken as drawables just below.
        Image fieldBg = UiFactory.createImage(lobby.userTextures[3], lobby.authScreen.isScaled());
        Image focusBg = UiFactory.createImage(lobby.userTextures[4], lobby.authScreen.isScaled());
        this.searchField = UiFactory.createTextField("", lobby.getFont(), fieldBg.getDrawable(), focusBg.getDrawable());

       // Needs stage and tabButton, which are both assigned above.
       initCircle(lobby.circleSize);
    }

    /**
     * Gatekeeper for both the search button and the Enter key. It returns true only when a search
     * may start. Scene2d sends touchUp only after touchDown returns true, so false here means
     * search() never runs for that tap.
     */
    private boolean trySearch() {
        // States above 2 block searching; inviteListener accepts taps only below 3, so both use
        // the same cutoff.
        if (lobby.inviteDialog.getState() > 2) {
            return false;
        }
       String message;
       statsTable.setVisible(false);
       stage.unfocus(searchField);
       Gdx.input.setOnscreenKeyboardVisible(false);
       // Normalizes the input in place, so " Bob " becomes "bob". Every later check and search()
       // read this normalized text.
       searchField.setText(searchField.getText().trim().toLowerCase());
       if (!lobby.authScreen.isValidUsername(searchField.getText())) {
           // The checks run in order and the first failure wins: username format first, then a
           // length of at least 3, then a search for one's own name.
           message = bundle.format("search_username_invalid", 3, 16);
       } else if (searchField.getText().isEmpty() ||
           searchField.getText().length() < 3) {
            message = bundle.format("search_emty", 3);
        } else if (searchField.getText().equals(lobby.app.getPlayer().getName())) {
            message = bundle.get("search_myself");
        } else {
            // lastActionTime is shared with the invite throttle. A search at t=1000 ms makes a
            // invite tap at t=1500 ms return early (500 < 1000).
            if (System.currentTimeMillis() - lastActionTime < 700L) {
                return false;
            }
            lastActionTime = System.currentTimeMillis();
            searchField.setText(searchField.getText().trim());
            return true;
        }
        // Only validation failures reach here. The message is shown and any earlier result is
        // hidden.
        showMessage(message);
        resultTable.setVisible(false);
        return false;
    }

    public void fillCircle() {
        // A disabled tab button keeps its circle unchanged. clearCircle has no such check.
        if (!tabButton.isDisabled()) {
          circle.reset(100);
        }
    }

    public void clearCircle() {
        circle.reset(0);
    }

    /**
     * Used when the tapped row is already the pending opponent. The invite dialog is stopped and
     * reset before the type-5 message with subType 47 is sent.
     */
    private void acceptInvite() {
        lobby.inviteDialog.stopIncomingCountdown();
        lobby.inviteDialog.reset();
        GameData message = new GameData(5);
        message.subType = 47;
        // The target is the local player, not the row's record, and the pending token from the
        // lobby identifies the invite being answered.
        message.target = lobby.app.getPlayer();
        message.sessionToken = lobby.getPendingToken();
        lobby.app.sendMessage(message);
    }

    /**
     * Relies on trySearch having normalized the field first. Both callers only get here after
     * trySearch returned true.
     */
    private void search() {
        Gdx.input.setOnscreenKeyboardVisible(false);
        showMessage(bundle.get("searching"));
        // The local friend list is checked first. The server is asked (type 12, subType 16) only
        // when the name is not found there.
        PlayerRecord found = lobby.friendListPanel.findFriend(searchField.getText());
        if (found != null) {
            showFriend(found);
        } else {
            GameData message = new GameData(12);
            message.subType = 16;
            message.searchName = searchField.getText();
            lobby.app.sendMessage(message);
        }
    }

    private void showMessage(String message) {
        messageLabel.setText(message);
        // Clearing the old sequence cancels a hide still waiting from an earlier message, so each
        // new text gets its full 60 seconds on screen before it hides.
        messageLabel.clearActions();
        messageLabel.addAction(Actions.sequence(Actions.show(), Actions.delay(60.0F), Actions.hide()));
    }

    private void initRows() {
        // Builds the one row. All four listeners read the row index from the tapped button's name.
        for (int i = 0; i < 1; i++) {
            rows.add(new FriendButtons(lobby,
                    infoListener, inviteListener, cancelInviteListener, addFriendListener));
        }
        // Rows are as tall as the account label plus the lobby's thirdSpan gap.
        rowHeight = this.accountLabel.getHeight() + this.lobby.thirdSpan;
    }

    public void setMessage(String message) {
        // Unlike showMessage, this only swaps the text. The label keeps its current visibility and
        // any pending hide.
        messageLabel.setText(message);
    }

    public void showRowButtons() {
        // Marks an invite as pending on the selected row: cancel becomes visible and invite is
        // blocked. resetRow undoes both.
        rows.get(selectedIndex).getCancelButton().setVisible(true);
        rows.get(selectedIndex).getInviteButton().setDisabled(true);
    }

    public void showFriend(PlayerRecord found) {
        try {
            // The empty text clears the "searching" message that search() showed.
            showMessage("");
            results.clear();
            for (int i = 0; i < 1; i++) {
                // Every row is hidden first, so a null record leaves nothing visible from the
                // previous search.
                rows.get(i).hideAll();
            }
            if (found != null) {
                results.add(found);
                resultTable.setVisible(true);
            } else {
                resultTable.setVisible(false);
                return;
            }
            for (int i = 0; i < results.size(); i++) {
                // The name button gets the index as its name, which infoListener parses. The other
                // three buttons were named in buildLayout.
                rows.get(i).getNameButton().setName("" + i);
                rows.get(i).getNameButton().setText(displayName(results.get(i)));
                // 900000 ms is 15 minutes after the moment the record is shown.
                results.get(i).setTimestamp(System.currentTimeMillis() + 900000L);
                // The boolean passed to show is whether the friend list already contains this
                // record.
                rows.get(i).show(lobby.friendListPanel.getFriends().contains(results.get(i)));
            }
        } catch (Exception ignored) {
        }
    }

    private final InputListener infoListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Returning true is what makes scene2d deliver the matching touchUp.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            int index = Integer.parseInt(event.getListenerActor().getName());
            // Each tap flips the stats table. The labels are refilled on every tap, including the
            // tap that hides them.
            statsTable.setVisible(!statsTable.isVisible());
            stats.getEloLabel().setText(results.get(index).getElo() + "");
            stats.getMedalLabel().setText(results.get(index).getMedal() + "");
            stats.getWinsLabel().setText(results.get(index).getWins() + "");
            stats.getLossesLabel().setText(results.get(index).getLosses() + "");
            stats.getDrawsLabel().setText(results.get(index).getDraws() + "");
        }
    };

    /**
     * Withdraws the outgoing invite for the tapped row: it stops the countdown, returns the dialog
     * to state 0 and sends a type-5, subType-49 message.
     */
    private final InputListener cancelInviteListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            try {
                selectedIndex = Integer.parseInt(event.getListenerActor().getName());
                lobby.inviteDialog.stopOutgoingCountdown();
                lobby.setMaskVisible(false);
                lobby.showToast(bundle.get("invite_canceling"));
                lobby.inviteDialog.setState(0);
                GameData message = new GameData(5);
                message.subType = 49;
                message.player = lobby.app.getPlayer();
                message.target = results.get(selectedIndex);
                message.sessionToken = lobby.getPendingToken();
                lobby.app.sendMessage(message);
            } catch (Exception e) {
                showMessage(bundle.format("action_error"));
                lobby.setMaskVisible(false);
            } finally {
                // Runs on success and on failure, so the dialog never keeps a target name after a
                // cancel attempt.
                lobby.inviteDialog.setTargetName(null);
            }
        }
    };

    private final InputListener inviteListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // A player with zero or fewer lives is sent to the lobby's handler, and the tap is
            // refused before the dialog state is checked.
            if (lobby.app.getPlayer().getLives() <= 0) {
                lobby.onInvalidLife();
                return false;
            }
            // States 3 and above, or a disabled invite button, refuse the tap, so touchUp is not
            // called.
            return lobby.inviteDialog.getState() < 3 && !((Button) event.getListenerActor()).isDisabled();
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            try {
                // 1000 ms throttle, measured from the last invite or accepted search.
                if (System.currentTimeMillis() - lastActionTime < 1000L) {
                    return;
                }
                selectedIndex = Integer.parseInt(event.getListenerActor().getName());
                // Tapping the row of the current opponent takes the acceptInvite() path. That path
                // does not update lastActionTime.
                if (results.get(selectedIndex).getName().equals(lobby.inviteDialog.getTargetName())) {
                    acceptInvite();
                } else {
                    lobby.hideToast();
                    // State 3 blocks further invite taps in touchDown and new searches in
                    // trySearch until something lowers it.
                    lobby.inviteDialog.setState(3);
                    GameData message = new GameData(5);
                    message.player = lobby.app.getPlayer();
                    message.target = results.get(selectedIndex);
                    message.subType = 45;
                    // The clock values come from the profile panel's time settings.
                    message.clock = lobby.profilePanel.getTimeValues();
                    // The matchmaking panel stops waiting only when the send reports success. On failure
                    // the row buttons are restored.
                    if (lobby.app.sendMessage(message)) {
                        lobby.matchmakingPanel.setWaitingForResponse(false);
                    } else {
                        lobby.showToast(bundle.get("send_error"));
                        resetRow();
                    }
                    // Set whether or not the send succeeded, so a failed invite also starts the
                    // 1000 ms throttle.
                    lastActionTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                showMessage(bundle.format("action_error"));
            }
        }
    };

    /**
     * The search button's listener. The search runs on touchUp, only when trySearch accepted the
     * touchDown.
     */
    protected final InputListener searchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return trySearch();
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            search();
        }
    };

    private final InputListener enterKeyListener = new InputListener() {
        @Override
        public boolean keyUp(InputEvent event, int keycode) {
            // Keys other than Enter are left unhandled for other listeners.
            if (keycode != Keys.ENTER) {
                return false;
            }
            if (!trySearch()) {
                return false;
            }
            // keyUp runs on the render thread, where search() changes the labels and rows.
            runSearch();
            // InputListener's default keyUp returns false, so a search started by Enter is also
            // reported as unhandled.
            return super.keyUp(event, keycode);
        }

        private void runSearch() {
            search();
        }
    };

    private final InputListener addFriendListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (((Button) event.getListenerActor()).isDisabled()) {
                return false;
            }
           // Example: with 30 friends already listed, the tap is refused with the "friend list
           // full" message before touchUp runs.
           if (lobby.friendListPanel.getFriends().size() >= 30) {
                showMessage(bundle.format("friend_list_full", 30));
                return false;
            }
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            try {
                Button b = (Button) event.getListenerActor();
                // The button is disabled at once, so a second tap is refused in touchDown while
                // the type-12/subType-18 request is pending.
                b.setDisabled(true);
                // The name is the row index set in buildLayout, which selects the matching record
                // in results.
                int addFriendIndex = Integer.parseInt(b.getName());
                GameData data = new GameData(12);
                data.subType = 18;
                data.player = lobby.app.getPlayer();
                data.target = results.get(addFriendIndex);
                if (!lobby.app.sendMessage(data)) {
                    // Not sent: the button takes a new tap.
                    b.setDisabled(false);
                    showMessage(bundle.get("send_error"));
                    return;
                }
                // After a successful send the button stays disabled. This panel has no code path
                // here that enables it again.
                showMessage(bundle.format("processing"));
            } catch (Exception e) {
                showMessage(bundle.format("action_error"));
            }
        }
    };

    /**
     * Shows the full name only when it fits the name column, which buildLayout sizes at 38% of the
     * panel width. Example: a 500 px panel allows 190 px, so a name measuring 210 px is replaced
     * by getShortName(). Before buildLayout the table width is 0, so any name with a positive
     * width is shortened.
     */
    private String displayName(PlayerRecord record) {
        String displayName = record.getName();
        measureLayout.setText(lobby.getFont(), displayName);
        if (measureLayout.width > mainTable.getWidth() * 0.38f) {
            displayName = record.getShortName();
        }
        return displayName;
    }

    public Table getMainTable() {
        return mainTable;
    }

    public Button getTabButton() {
        return tabButton;
    }

    public float getTabX() {
        return tabButton.getX();
    }

    public void hideResults() {
        resultTable.setVisible(false);
    }

    public void resetRow() {
        rows.get(selectedIndex).getCancelButton().setVisible(false);
        rows.get(selectedIndex).getInviteButton().setDisabled(false);
        // Clearing the target name also means a later tap on this row sends a fresh invite instead
        // of taking the acceptInvite() path.
        lobby.inviteDialog.setTargetName(null);
    }

    public void initCircle(int size) {
        // Places the circle near the top-right corner. Example: size 90 on a 1080×1920 screen
        // gives x = 1080 − 120 = 960 and y = 1920 − 99 = 1821.
        float x = screenWidth - size * 4 / 3f;
        float y = screenHeight - size * 1.1f;
        // The tab name is set before the lobby's shared tab listener is attached. The circle is
        // then built around this button.
        tabButton.setName("" + 4);
        tabButton.addListener(lobby.tabTouchListener);
        circle = new CountdownCircle(stage, x, y, tabButton, lobby.assetPrefix, lobby.getAssetResolution(), size);
    }

    /**
     * Must run after the lobby's rootTable has its width. Every column width below is a fixed
     * fraction of mainTable's width, computed once at this call.
     */
    public void buildLayout() {
        mainTable.setWidth(lobby.rootTable.getWidth() * .98f);
        mainTable.align(Align.top);
        mainTable.padTop(lobby.halfSpan);
        mainTable.row().colspan(4).padBottom(lobby.halfSpan);
        mainTable.add(UiFactory.createLabel(bundle.get("search_title"), lobby.getFont(), Align.center));
        searchField.setMaxLength(16);
        searchField.setMessageText(bundle.get("friend_name_search"));
        searchField.addListener(enterKeyListener);
        searchButton.addListener(searchListener);
        mainTable.row().padBottom(lobby.thirdSpan);
        // The search row's columns are a 15% spacer, the 70% field, the button sized from the auth
        // screen unit, and an empty cell.
        mainTable.add().colspan(1).width(mainTable.getWidth() * .15f);
        mainTable.add(searchField).colspan(1).width(mainTable.getWidth() * .7f).height(lobby.authScreen.unit);
        mainTable.add(searchButton).width(lobby.authScreen.unit * 1.3f).height(lobby.authScreen.unit).left();
        mainTable.add();
        mainTable.row().colspan(4);
        mainTable.add(messageLabel).width(mainTable.getWidth());
        mainTable.row().colspan(4);
        mainTable.add(resultTable);
        resultTable.setVisible(false);
        resultTable.row().padBottom(lobby.thirdSpan);
        // These empty cells fix the column widths of the result table at 38, 20, 15 and 25
        // percent, 98% in all. The row below reuses the same fractions.
        resultTable.add().width(mainTable.getWidth() * .38f);
        resultTable.add().width(mainTable.getWidth() * .2f);
        resultTable.add().width(mainTable.getWidth() * .15f);
        resultTable.add().width(mainTable.getWidth() * .25f);
        resultTable.row().padBottom(lobby.thirdSpan);
        resultTable.add(accountLabel).left();
        resultTable.add();
        resultTable.add();
        resultTable.add();
        for (int i = 0; i < 1; i++) {
            resultTable.row().padBottom(lobby.halfSpan);
            resultTable.add(rows.get(i).getNameButton()).height(rowHeight).width(mainTable.getWidth() * .38f);
            resultTable.add(rows.get(i).getInviteButton()).height(rowHeight).width(mainTable.getWidth() * .2f)
                    .getActor().setName("" + i);
            resultTable.add(rows.get(i).getCancelButton()).height(rowHeight).width(mainTable.getWidth() * .15f)
                    .getActor().setName("" + i);
            resultTable.add(rows.get(i).getAddFriendButton()).height(rowHeight).width(mainTable.getWidth() * .25f)
                    .getActor().setName("" + i);
        }
        // Hidden until infoListener toggles it. Each stats row is a 25% spacer, a 25% caption, a
        // 5% colon, a 20% value and a 25% spacer.
        statsTable.setVisible(false);
        statsTable.row().padBottom(lobby.thirdSpan);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(bundle.get("elo"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .05f);
        statsTable.add(stats.getEloLabel()).width(mainTable.getWidth() * .2f);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.row().padBottom(lobby.thirdSpan);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(bundle.get("level"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .05f);
        statsTable.add(stats.getMedalLabel()).width(mainTable.getWidth() * .2f);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.row().padBottom(lobby.thirdSpan);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(bundle.get("number_win"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .05f);
        statsTable.add(stats.getWinsLabel()).width(mainTable.getWidth() * .2f);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.row().padBottom(lobby.thirdSpan);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(bundle.get("number_lose"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .05f);
        statsTable.add(stats.getLossesLabel()).width(mainTable.getWidth() * .2f);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.row().padBottom(lobby.thirdSpan);
        statsTable.add().width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(bundle.get("number_draw"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * .05f);
        statsTable.add(stats.getDrawsLabel()).width(mainTable.getWidth() * .2f);
        statsTable.add().width(mainTable.getWidth() * .25f);
        mainTable.row().colspan(4);
        mainTable.add(statsTable);
    }

    public void reset() {
        // Clears the search text, the message, the result and the stats, but leaves the row
        // buttons as they are. The next showFriend hides them through hideAll.
        messageLabel.setText("");
        selectedIndex = 0;
        searchField.setText("");
        results.clear();
        resultTable.setVisible(false);
        statsTable.setVisible(false);
        // Zero means the next search or invite is not throttled.
        lastActionTime = 0;
    }
}
