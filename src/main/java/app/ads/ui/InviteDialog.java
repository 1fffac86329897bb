/*
 * Drives the lobby's invite flow in both directions and the game-info panel that shows a received
 * invite. Sending goes through sendInvite, which sets state 3 and starts the outgoing countdown. A
 * received invite enters through onInvited, which fills the labels, sets state 1 or 2, wires the
 * accept and deny buttons and starts the incoming countdown. Accept, deny, decline and cancel each
 * build a GameData of type 5 with their own subType and pass it to the lobby's sendMessage. The
 * int state is also read and set by MatchmakingPanel through the lobby, which uses it to decide
 * what a play tap does.
 */
package app.ads.ui;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.ui.UiFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * Shows a received invite with accept and deny buttons, and runs two one-second countdown threads:
 * an outgoing one for invites this player sent and an incoming one for invites received. Each
 * thread's finally block resets state to 0 unless it is 5 (for the outgoing one, nor 1 or 2: an
 * invite received meanwhile), so stopping a countdown also ends the invite locally.
 */
public class InviteDialog {

    /**
     * Accept handler for type-5 invites; updateInviteView takes it off the accept button for other
     * game types and puts it back for type 5.
     */
    private InputListener acceptListener;
    /**
     * Shared flow state: 0 idle, 1 or 2 a received invite (2 when its game type is 4), 3 an invite
     * this player sent, 4 set by MatchmakingPanel while a match request waits; 5 and 7 are only
     * read here.
     */
    private int state;
    /**
     * Screen width read once at construction; layoutCountdown centers the countdown widgets
     * against it.
     */
    private final int width;
    private final Stage stage;
    private final LobbyScreen lobby;
    private final I18NBundle strings;
    private Thread incomingThread;
    /**
     * Seconds left on the received invite's countdown; -1 until the first countdown starts.
     */
    private int incomingCountdown;
    private int outgoingCountdown;
    private final Label opponentLabel;
    private final Label eloLabel;
    private final AuthScreen authScreen;
    private final Label totalTimeLabel;
    private final Label perTimeLabel;
    private final Label accumulationTimeLabel;
    private final TextButton acceptButton;
    private final TextButton denyButton;
    private InputListener denyListener;
    /**
     * Set while the outgoing thread runs; it blocks a second thread, and clearing it ends the loop
     * after the current tick.
     */
    private boolean outgoingActive;
    private boolean incomingActive;
    /**
     * Public monitor held by sendInvite for its whole sequence, separate from the instance monitor
     * the two start methods use.
     */
    public final Object lock;
    /**
     * Player last invited by sendInvite; cancelPendingInvite addresses its cancel to this player
     * and then clears it.
     */
    private PlayerRecord invitee;
    private final TextButton countdownButton;
    private final Table table;
    private final Label countdownLabel;
    /**
     * Name of the player whose invite was received; the incoming thread's cleanup and the deny,
     * decline and cancel paths set it back to empty.
     */
    private String targetName;
    private Thread outgoingThread;

    public InviteDialog(final LobbyScreen lobby, final Stage stage) {
        this.incomingCountdown = -1;
        this.outgoingCountdown = -1;
        this.targetName = "";
        this.state = 0;
        this.acceptListener = new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // With no lives left the invite is declined and false is returned, so scene2d
                // sends this listener no touchUp and nothing is accepted.
                if (lobby.app.getPlayer().getLives() <= 0) {
                    lobby.onInvalidLife();
                    declineInvite();
                    return false;
                }
                // Otherwise the touch is claimed only while a received invite is open, so in any
                // other state touchUp never fires and no accept is sent.
                return InviteDialog.this.getState() == 1 || InviteDialog.this.getState() == 2;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Interrupting the incoming thread makes its cleanup hide the buttons, clear the
                // target name and reset the state.
                InviteDialog.this.stopIncomingCountdown();
                InviteDialog.this.hideButtons();
                // SubType 47 is the accept; it carries this player as target, while deny and
                // decline carry only the token.
                final GameData gameData = new GameData(5);
                gameData.subType = 47;
                // The reply goes to the token onInvited stored from the incoming invite.
                gameData.sessionToken = lobby.getPendingToken();
                gameData.target = lobby.app.getPlayer();
                lobby.app.sendMessage(gameData);
            }
        };
        this.denyListener = new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Deny claims every touch, so its touchUp runs whatever the state or the lives.
                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                InviteDialog.this.onDenyClicked();
            }
        };
        this.lock = new Object();
        this.lobby = lobby;
        this.strings = lobby.bundle;
        this.authScreen = lobby.authScreen;
        this.stage = stage;
        this.width = Gdx.graphics.getWidth();
        this.table = new Table();
        // The label shows the outgoing countdown and the button the incoming one; both start empty
        // and are placed by layoutCountdown.
        this.countdownLabel = UiFactory.createLabel("", lobby.getSmallFont(), Align.center);
        this.countdownButton = UiFactory.createTextButton("", lobby.getSmallFont());
        this.acceptButton = UiFactory.createTextButton(this.strings.get("accept"), lobby.userTextures[3], lobby.userTextures[3], lobby.getFont(), AuthScreen.ACCENT_COLOR);
        this.acceptButton.addListener(this.acceptListener);

        this.denyButton = UiFactory.createTextButton(this.strings.get("deny"), lobby.userTextures[3], lobby.userTextures[3], lobby.getFont(), AuthScreen.PANEL_COLOR);
        this.denyButton.addListener(this.denyListener);
        this.opponentLabel = UiFactory.createLabel("", lobby.getFont(), Align.right);
        this.eloLabel = UiFactory.createLabel("", lobby.getFont(), Align.right);
        this.totalTimeLabel = UiFactory.createLabel("", lobby.getFont(), Align.right);
        this.perTimeLabel = UiFactory.createLabel("", lobby.getFont(), Align.right);
        // The accumulation label starts at "0" and the others empty; updateInviteView overwrites
        // all five.
        this.accumulationTimeLabel = UiFactory.createLabel("0", lobby.getFont(), Align.right);
    }

    /**
     * Shares the instance monitor with startIncomingCountdown, so the flag check and set cannot
     * interleave; a call while a countdown runs returns without restarting it.
     */
    public synchronized void startInviteCountdown(final String prefix, final String msgForTimeOut) {
        if (this.outgoingActive) {
            return;
        }
        this.outgoingActive = true;
        // The mask is raised for the outgoing wait and lowered by the thread's cleanup.
        this.lobby.setMaskVisible(true);
        // Example: a timeout of 30 shows the prefix with 30, 29, ... 1, one per second; a timeout
        // of 0 or less skips the loop.
        this.outgoingCountdown = this.lobby.app.getSettings().getInviteTimeout();
        (this.outgoingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (outgoingActive && outgoingCountdown > 0) {
                        // The countdown texts change on the render thread, which lays the labels out
                        // as it draws them.
                        final String text = prefix + outgoingCountdown;
                        Gdx.app.postRunnable(() -> countdownLabel.setText(text));
                        --outgoingCountdown;
                        Thread.sleep(1000L);
                    }
                    // Reached only when the loop ends without an interrupt; onInviteCanceled sets
                    // 0 first, so a canceled invite gets no timeout message.
                    if (getState() == 3 || getState() == 7) {
                        lobby.showNotice(msgForTimeOut);
                    }
                } catch (InterruptedException e) {
                    // stopped early; the cleanup below still runs
                } finally {
                    // Cleanup runs on timeout and on interrupt alike; in state 5 both the state
                    // and the mask are left untouched, and so in 1 and 2: an invite
                    // received since keeps its state, so that it can still be accepted.
                    if (getState() != 5 && getState() != 1 && getState() != 2) {
                        lobby.setMaskVisible(false);
                        setState(0);
                    }
                    // Cleared here too, so a countdown that ran out allows the next
                    // startInviteCountdown.
                    outgoingActive = false;
                    Gdx.app.postRunnable(() -> countdownLabel.setText(""));
                    // These resets run whatever the state, so the friend panels are released even
                    // when state 1, 2 or 5 is kept.
                    lobby.friendSearchPanel.resetRow();
                    lobby.friendListPanel.cancelInvite();
                }

            }
        })).start();
    }

    public boolean isIncomingIdle() {
        return !this.incomingActive;
    }

    /**
     * Sets state 0 itself before stopping the countdown and sends subType 52; declineInvite sends
     * 53 and leaves the state to the countdown's cleanup.
     */
    public void onDenyClicked() {
        this.setTargetName("");
        this.setState(0);
        this.stopIncomingCountdown();
        this.hideButtons();
        final GameData gameData = new GameData(5);
        gameData.subType = 52;
        gameData.sessionToken = this.lobby.getPendingToken();
        this.lobby.app.sendMessage(gameData);
    }

    /**
     * Clears only target name and state; countdowns, buttons, mask and the pending token stay as
     * they are.
     */
    public void reset() {
        targetName = "";
        state = 0;
    }

    public boolean isIdle() {
        return this.state == 0;
    }

    /**
     * Sends the lobby's cancel for what is pending in this state, then returns to idle; a state
     * the lobby's cancel leaves as it is, such as 6 after a sit-down start, is reset too.
     */
    public void cancelMatch() {
        this.lobby.cancelMatch();
        this.reset();
    }

    public void setState(final int state) {
        this.state = state;
    }

    public void setInvitee(final PlayerRecord invitee) {
        this.invitee = invitee;
    }

    public void setTargetName(final String targetName) {
        this.targetName = targetName;
    }

    /**
     * The flag is cleared before the interrupt, so the loop also stops when the interrupt lands
     * outside the sleep; with no countdown running the call does nothing.
     */
    public void stopIncomingCountdown() {
        if (this.incomingThread != null && this.incomingActive) {
            this.incomingActive = false;
            this.incomingThread.interrupt();
            Gdx.app.postRunnable(() -> this.countdownButton.setText(""));
        }
    }

    public void stopOutgoingCountdown() {
        if (this.outgoingThread != null && this.outgoingActive) {
            this.outgoingActive = false;
            this.outgoingThread.interrupt();
            Gdx.app.postRunnable(() -> this.countdownLabel.setText(""));
        }
    }

    public void updateInviteView(final GameData gameData) {
        this.opponentLabel.setText(gameData.target.getName());
        this.eloLabel.setText("" + gameData.target.getElo());
        this.totalTimeLabel.setText(this.lobby.profilePanel.formatTime(gameData.clock.getTotalTime()));
        this.perTimeLabel.setText(this.lobby.profilePanel.formatTime(gameData.clock.getPerTime()));
        this.accumulationTimeLabel.setText(this.lobby.profilePanel.formatTime(gameData.clock.getAccumulationTime()));
        // All listeners are removed first, so after each call the buttons hold only the pair
        // chosen by the branch that follows.
        this.acceptButton.clearListeners();
        this.denyButton.clearListeners();
        // Game type 5 is answered by this dialog; any other type goes to the matchmaking panel's play
        // and cancel listeners.
        if (gameData.gameType == 5) {
            this.acceptButton.addListener(this.acceptListener);
            this.denyButton.addListener(this.denyListener);
        } else {
            this.acceptButton.addListener(this.lobby.matchmakingPanel.playListener);
            this.denyButton.addListener(this.lobby.matchmakingPanel.cancelListener);
        }
        // Disabled with no lives left; acceptListener and playListener also check lives at
        // touchDown and turn the tap into a decline or cancel.
        acceptButton.setDisabled( lobby.app.getPlayer().getLives() <= 0 );

        this.acceptButton.setVisible(true);
        this.denyButton.setVisible(true);
    }

    public void sendInvite(final PlayerRecord invitee, final String sessionToken) {
        synchronized (this.lock) {
            this.lobby.setPendingToken(sessionToken);
            // State 3 is set before the countdown starts, so the thread's timeout check sees it;
            // if an outgoing countdown is already running, token and state are replaced but the
            // old countdown keeps its prefix and time.
            this.setState(3);
            this.startInviteCountdown(this.strings.format("invite_to", invitee.getName(), this.lobby.profilePanel.getTotalTimeText(), this.lobby.profilePanel.getPerTimeText()), this.strings.get("invite_no_response"));
            // On tab 5 the friend-list rows are locked; on any other tab the search panel shows
            // its row buttons.
            if (this.lobby.tabGroup.getCheckedIndex() == Integer.parseInt("5")) {
                this.lobby.friendListPanel.lockRows();
            } else {
                this.lobby.friendSearchPanel.showRowButtons();
            }
            this.setInvitee(invitee);
        }
    }

    /**
     * SubType 53 with the pending token; the state returns to 0 (unless 5) only through the
     * incoming thread's cleanup, so with no countdown running it stays as it was.
     */
    public void declineInvite() {
        this.setTargetName("");
        this.stopIncomingCountdown();
        this.hideButtons();
        final GameData gameData = new GameData(5);
        gameData.subType = 53;
        gameData.sessionToken = this.lobby.getPendingToken();
        this.lobby.app.sendMessage(gameData);
    }

    /**
     * Sends the same decline as declineInvite for the given invite token, without touching this
     * dialog's state, buttons or countdown.
     */
    public void sendDecline(final String sessionToken) {
        final GameData gameData = new GameData(5);
        gameData.subType = 53;
        gameData.sessionToken = sessionToken;
        this.lobby.app.sendMessage(gameData);
    }

    /**
     * The other side withdrew an invite received here; the state is cleared first, and the lobby's
     * countdown is canceled as well as this one.
     */
    public void onTargetCanceled(final GameData gameData) {
        this.setState(0);
        this.setTargetName("");
        this.stopIncomingCountdown();
        this.lobby.cancelCountdown();
        this.lobby.showMessage(this.strings.format("invite_canceled_target", gameData.target.getName()),5);
        this.lobby.gameScene.playerPanel.alert(this.strings.format("invite_canceled_target", gameData.target.getName()),5);
        this.hideActions();
    }

    /**
     * Addressed by sender and invitee rather than by token; with no invitee nothing is sent, and
     * clearing it makes a repeated call send nothing.
     */
    public void cancelPendingInvite() {
        if (this.invitee != null) {
            final GameData gameData = new GameData(5);
            gameData.subType = 49;
            gameData.player = this.lobby.app.getPlayer();
            gameData.target = this.invitee;
            this.lobby.app.sendMessage(gameData);
            this.setInvitee(null);
        }
    }

    /**
     * Setting 0 before stopping the outgoing thread means it skips the timeout message and its
     * cleanup lowers the mask.
     */
    public void onInviteCanceled(final GameData gameData) {
        this.setState(0);
        this.stopOutgoingCountdown();
        this.lobby.showMessage(this.strings.format("invite_canceled", gameData.target.getName()) ,5);
        this.lobby.friendSearchPanel.resetRow();
        this.lobby.friendListPanel.cancelInvite();
    }

    /**
     * Unlike hideActions, it also clears the incoming countdown text on the render thread.
     */
    public void hideButtons() {
        this.acceptButton.setVisible(false);
        this.denyButton.setVisible(false);
        Gdx.app.postRunnable(() -> this.countdownButton.setText(""));
    }

    public Table getTable() {
        return this.table;
    }

    public Button getCountdownButton() {
        return this.countdownButton;
    }

    public int getState() {
        return this.state;
    }

    public String getTargetName() {
        return this.targetName;
    }

    public void hideActions() {
        this.acceptButton.setVisible(false);
        this.denyButton.setVisible(false);
    }

    /**
     * Example: with width 1080 the label is 972 wide at x 54; the label sits thirdSpan above
     * headerTop and the button 0.6 thirdSpan above it.
     */
    public void layoutCountdown(final int circleSize) {

        countdownLabel.setWidth(width * .9f);
        countdownLabel.setPosition(width / 2 - countdownLabel.getWidth() / 2.0f, lobby.headerTop + lobby.thirdSpan);
        countdownLabel.setWrap(true);
        // The label ignores touches, while the button passes taps to the lobby's tab listener.
        countdownLabel.setTouchable(Touchable.disabled);
        stage.addActor(countdownLabel);

        countdownButton.setHeight(lobby.getSmallFont().getLineHeight() * 2);
        countdownButton.setPosition(width / 2 - countdownButton.getWidth() / 2.0f, lobby.headerTop + lobby.thirdSpan * .6f);
        countdownButton.addListener(lobby.tabTouchListener);
        this.stage.addActor(this.countdownButton);
    }

    /**
     * Five columns of 5%, 40%, 5%, 40% and 10% of the table width; width 1000 gives 50, 400, 50,
     * 400, 100, so setWidth must come before any cell.
     */
    public void buildTable() {

        table.setWidth( lobby.rootTable.getWidth() * .98f );
        table.align(Align.top);
        table.padTop(lobby.halfSpan);
        table.row().colspan(5).padBottom(lobby.halfSpan);
        table.add(UiFactory.createLabel(strings.get("game_info"), lobby.getFont(), Align.center));
        table.row().padBottom(lobby.thirdSpan);
        table.add().width(table.getWidth() * .05f);
        table.add(UiFactory.createLabel(strings.get("opponent"), lobby.getFont(), Align.left)).width(table.getWidth() * .4f);
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.right)).width(table.getWidth() * .05f);
        table.add(opponentLabel).width(table.getWidth() * .4f).right();
        table.add().width(table.getWidth() * .1f);
        table.row().padBottom(lobby.thirdSpan);
        table.add().width(table.getWidth() * .05f);
        table.add(UiFactory.createLabel(strings.get("elo"), lobby.getFont(), Align.left)).width(table.getWidth() * .4f);
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.right)).width(table.getWidth() * .05f);
        table.add(eloLabel).width(table.getWidth() * .4f).right();
        table.add();
        table.row().padBottom(lobby.thirdSpan);
        table.add().width(table.getWidth() * .05f);
        table.add(UiFactory.createLabel(strings.get("total_time"), lobby.getFont(), Align.left)).width(table.getWidth() * .4f);
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.right)).width(table.getWidth() * .05f);
        table.add(totalTimeLabel).right();
        table.add();
        table.row().padBottom(lobby.thirdSpan);
        table.add().width(table.getWidth() * .05f);
        table.add(UiFactory.createLabel(strings.get("per_time"), lobby.getFont(), Align.left)).width(table.getWidth() * .4f);
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.right)).width(table.getWidth() * .05f);
        table.add(perTimeLabel).right();
        table.add();
        table.row().padBottom(lobby.halfSpan);
        table.add().width(table.getWidth() * .05f);
        table.add(UiFactory.createLabel(strings.get("accumulation_time"), lobby.getFont(), Align.left)).width(table.getWidth() * .4f);
        table.add(UiFactory.createLabel(":", lobby.getFont(), Align.right)).width(table.getWidth() * .05f);
        table.add(accumulationTimeLabel).right();
        table.add();
        // Button row: accept and deny fill the two 40% columns with a 5% gap, at the auth screen's
        // unit height.
        table.row().padBottom(lobby.thirdSpan);
        table.add().width(table.getWidth() * .05f);
        table.add(acceptButton).width(table.getWidth() * .4f).height(authScreen.unit).center();
        table.add().width(table.getWidth() * .05f);
        table.add(denyButton).width(table.getWidth() * .4f).height(authScreen.unit).center();
        table.add();
    }

    /**
     * Like startInviteCountdown, but it lowers the mask, and each tick also goes to the player
     * panel's alert.
     */
    public synchronized void startIncomingCountdown( final String prefix) {
        if (this.incomingActive) {
            return;
        }
        this.incomingActive = true;
        this.lobby.setMaskVisible(false);
        this.incomingCountdown = this.lobby.app.getSettings().getInviteTimeout();
        (this.incomingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (incomingActive && incomingCountdown > 0) {
                        final String text = prefix + incomingCountdown;
                        Gdx.app.postRunnable(() -> countdownButton.setText(text));
                        Gdx.app.postRunnable(() -> lobby.gameScene.playerPanel.alert(text));
                        --incomingCountdown;
                        Thread.sleep(1000L);
                    }
                } catch (InterruptedException e) {
                    // stopped early; the cleanup below still runs
                } finally {
                    // No timeout message here; after accept, deny, cancel or timeout the cleanup
                    // leaves no buttons, text or target name from the old invite.
                    incomingActive = false;
                    hideActions();
                    Gdx.app.postRunnable(() -> countdownButton.setText(""));
                    Gdx.app.postRunnable(() -> lobby.gameScene.playerPanel.clearAlert());
                    lobby.friendSearchPanel.resetRow();
                    lobby.friendListPanel.cancelInvite();
                    setTargetName("");
                    if (getState() != 5) {
                        setState(0);
                    }
                }

            }
        }
        )).start();
    }

    /**
     * Order matters: the token first, so accept and deny answer this invite, then the state, then
     * the view and listeners, then the countdown.
     */
    public void onInvited(final GameData gameData) {
        this.lobby.gameScene.messagePanel.slideOutPanel();
        this.lobby.hideToast();
        this.lobby.setPendingToken(gameData.sessionToken);
        this.setTargetName(gameData.target.getName());
        // State 2 sends a play tap to MatchmakingPanel's joinGame; state 1 sends it to the friend
        // list's acceptInvite.
        if (gameData.gameType == 4) {
            this.setState(2);
        } else {
            this.setState(1);
        }
        this.updateInviteView(gameData);
        this.lobby.friendListPanel.updateFriend(gameData.target);
        // If an incoming countdown is still running, it is not restarted and keeps its old prefix
        // and remaining seconds.
        this.startIncomingCountdown( this.strings.format("invited_by", gameData.target.getName()));
    }

}
