/*
 * Builds and drives a lobby panel that lists up to 30 friends, with a name, invite, cancel and
 * toggle button per row, a stats block shown inline under one row, and a dialog that confirms
 * deleting the toggled friends. The constructor creates the widgets, the delete dialog, all 30
 * rows and the tab button. buildLayout must run once rootTable has its width, because every column
 * width comes from it. populateRows replaces the friend list and fills rows by index; addFriend
 * and removeFriends both go through it. Each button is named with its row index, and the listeners
 * parse that name back to find the friend. The listeners share the touch-down coordinates and a
 * slop so that a drag is not taken as a tap, and the invite state read from lobby.inviteDialog
 * decides which touches are accepted.
 */
package app.ads.ui;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.chess.GameData;
import app.chess.PlayerRecord;
import app.ui.UiFactory;
import app.ui.game.widgets.FriendRow;
import app.ui.game.widgets.InviteButtons;
import app.ui.match.GameDialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.List;

public class FriendListPanel {
	/**
	 * Created in buildDialogs; its text is set again with the current selection count each time
	 * the confirm listener opens the dialog.
	 */
	private Label deleteLabel;
	/**
	 * Row index of the last invite, cancel or stats tap, parsed from the button name; lockRows and
	 * cancelInvite act on this row, and canSelect still accepts it while the other rows are
	 * locked.
	 */
	private int selectedSlot;

    /**
     * Shared by several listeners: touchDown stores the point and touchUp compares against it.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * A touch that moves more than this on either axis is ignored; down at x=100 and up at x=111
     * is past 110, so it counts as a drag.
     */
    private float touchSlop=10;
    /**
     * Set in buildDialogs, which the constructor runs before buildLayout uses this as the row
     * height.
     */
    private float labelHeight;
    /**
     * Zero at the start and after reset, so the first invite is never throttled.
     */
    private long lastInviteTime;
    /**
     * Stays -1 until the first stats display; the code that reads it first checks that statsTable
     * sits in a cell, which only happens after this is set.
     */
    private int checkedSlot = -1;
    private boolean listLoaded = false;

    /**
     * Reused by formatName to measure name widths without allocating.
     */
    private final GlyphLayout layout = new GlyphLayout();
    /**
     * Attached to removeLabel in buildLayout; touchDown returns true because libGDX only delivers
     * touchUp to a listener that accepted the touchDown.
     */
    private InputListener confirmTouchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            deleteLabel.setText(localization.format("confirm_delete", selectedFriends.size()));
            deleteDialog.show(stage);

        }
    };

    /**
     * Only hides the dialog; the toggled friends stay selected.
     */
    private InputListener cancelTouchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (deleteDialog!=null)
                deleteDialog.hide();


        }


    };
	 private InputListener okTouchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            deleteSelected();
        }
    };
	
	 /**
	  * Accepts the touch only while the invite state is below 3 and the button is enabled; a
	  * rejected touchDown means touchUp never runs for that touch.
	  */
	 private InputListener selectTouchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            touchDownX =  x;
            touchDownY =  y;

            return lobby.inviteDialog.getState()<3 && !((Button)event.getListenerActor()).isDisabled();
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (x>touchDownX+touchSlop
            ||x<touchDownX-touchSlop
            ||y>touchDownY+touchSlop
            ||y<touchDownY-touchSlop)
                return; //not pushable

            toggleSelection((TextButton)event.getListenerActor());
        }
    };

    /**
     * Public so that the rows built in buildDialogs can share this one instance.
     */
    public InputListener inviteListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            touchDownX =  x;
            touchDownY =  y;

            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            try {
                // Checks run in this order: drag, no remaining lives, three or more active
                // matches, disabled button, then a 1000 ms throttle.
                if (x>touchDownX+touchSlop
                ||x<touchDownX-touchSlop
                ||y>touchDownY+touchSlop
                ||y<touchDownY-touchSlop)
                    return; //not pushable


                if (lobby.app.getPlayer().getLives()<=0){

                    lobby.onInvalidLife();
                    return;
                }
                if (lobby.inviteDialog.getState()>=3)return;
				
				 if (((Button)event.getListenerActor()).isDisabled()) return;


                if (System.currentTimeMillis()-lastInviteTime<1000)
                    return;

                // buildLayout names each button with its row index, so this yields the friend's
                // position; a name that is not a number throws and the catch below ends the touch.
                selectedSlot = Integer.parseInt(event.getListenerActor().getName());




                // Tapping the friend already targeted goes through acceptInvite and returns before
                // the throttle timestamp is updated.
                if (friends.get(selectedSlot).getName().equals(lobby.inviteDialog.getTargetName())){

                    acceptInvite();
                    return;

                }else{
					
					

                    lobby.hideToast();

                    // State 3 or higher makes this listener, selectTouchListener and canSelect
                    // reject touches on the other rows until the state drops again.
                    lobby.inviteDialog.setState(3);


                    GameData msg  = new GameData(5);

                    msg.player = lobby.app.getPlayer();
                    msg.target = friends.get(selectedSlot);
                    msg.subType = 45;
                    msg.clock = lobby.profilePanel.getTimeValues();

                    // When the send fails, cancelInvite undoes the row lock right away.
                    if (lobby.app.sendMessage(msg))
                        lobby.matchmakingPanel.setWaitingForResponse(false);
                    else
                        cancelInvite();

                }

                // Only reached on the send path, so the 1000 ms throttle counts from the last
                // invite sent.
                lastInviteTime = System.currentTimeMillis();
            }catch(Exception e){

            }
        }
    };


    /**
     * Sends a cancel for the pending invite using the session token held by the lobby; it records
     * no touch point and has no drag check.
     */
    public InputListener cancelInviteListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {


            try {

                selectedSlot =Integer.parseInt(event.getListenerActor().getName());
                lobby.inviteDialog.stopOutgoingCountdown();


				lobby.setMaskVisible(false);


				lobby.showToast(localization.get("invite_canceling"));
				
				GameData msg = new GameData(5);
				msg.subType = 49;
				msg.player = lobby.app.getPlayer();
				msg.target = friends.get(selectedSlot);
				msg.sessionToken = lobby.getPendingToken();

				lobby.app.sendMessage(msg);


            }catch (Exception e) {

                // Covers a failure in parsing the name or stopping the countdown, either of which
                // skips the earlier hide.
                lobby.setMaskVisible(false);
            }finally {

                // Runs on both paths, so the friend is no longer the invite target even when
                // sending fails.
                lobby.inviteDialog.setTargetName(null);
            }

        }
    };
	
	

	
    /**
     * Shows a friend's stats inline by moving statsTable into the cell that holds that row's
     * status label.
     */
    private InputListener checkListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          touchDownX = x;
          touchDownY = y;


          return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int btn) {
            try{
                if (x>touchDownX+touchSlop
                ||x<touchDownX-touchSlop
                ||y>touchDownY+touchSlop
                ||y<touchDownY-touchSlop)
                    return; //not pushable



                Button button = ((Button)event.getListenerActor());

                if (button.isDisabled()
                || lobby.friendListPanel.canSelect(button)==false){
                  return;
                }
                selectedSlot = Integer.parseInt(button.getName());

                // Puts the previous row's status label back first, so statsTable sits in only one
                // cell at a time.
                if (listTable.getCell(statsTable)!=null)
                    listTable.getCell(statsTable).setActor(rows.get(checkedSlot).getStatusLabel());



                // Tapping a new row shows its stats; tapping the same row again while unchecked
                // only restores its label. For example, tap row 2 with checkedSlot at -1 and the
                // stats show; tap row 2 again unchecked and the stats close.
                if (button.isChecked() || checkedSlot != selectedSlot){

                      listTable.getCell(rows.get(selectedSlot).getStatusLabel()).setActor(statsTable);


                      showStats(lobby.friendListPanel.getFriends().get(selectedSlot));

                }

                button.setChecked(button.isChecked());

                checkedSlot=selectedSlot;


            }catch(Exception e){

            }
        }
    };


    /**
     * Stage that holds the tab button and on which the delete dialog is shown.
     */
    private final Stage stage;
    private final I18NBundle localization;
	
	private final LobbyScreen lobby;
	
    private final TextButton friendButton;
    private final Table mainTable;
    private final Label statusLabel;
    private final Table listTable;
    private final Table statsTable;
    private final FriendRow statsLabels;
    private List<PlayerRecord> friends;
    /**
     * Fixed at 30 rows by buildDialogs; populateRows reuses them and never adds more.
     */
    private final ArrayList<InviteButtons> rows;
    /**
     * Friends chosen with the toggle buttons, sent as one delete request by deleteSelected.
     */
    private List<PlayerRecord> selectedFriends;
    private final GameDialog deleteDialog;

    private final Label accountLabel;
    private final Label removeLabel;
    /**
     * Guards selectedFriends and the row disabling shared by toggleSelection and setRowsDisabled.
     */
    private final Object lock = new Object();

    /**
     * Requires lobby.friendSearchPanel and lobby.accountPanel to exist already, since layoutButton
     * reads their positions.
     */
    public FriendListPanel(LobbyScreen lobby, Stage stage){
        this.lobby = lobby;
        this.localization = lobby.bundle;
        this.stage = stage;

        // Starts with a count of 0; populateRows puts in the real count.
        friendButton = UiFactory.createTextButton(localization.format("friend",0), lobby.getFont());
        mainTable = new Table();
        statusLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "", lobby.getSmallFont());
        listTable = new Table();
        statsTable = new Table();
        statsLabels=new FriendRow(lobby);
        friends =new ArrayList(30);
        rows =new ArrayList(30);
        selectedFriends=new ArrayList(30);

        deleteDialog = new GameDialog("", lobby.getSkin(), lobby);


        accountLabel = UiFactory.createLabel( localization.get("account"), lobby.getFont(), Align.left);
        removeLabel = UiFactory.createColoredLabel( AuthScreen.ACCENT_COLOR, localization.get("remove"), lobby.getFont());



        buildDialogs();

        layoutButton(lobby.circleSize);

    }

	
    private void deleteSelected(){

        // Hidden because the selection is emptied right after the send.
        removeLabel.setVisible(false);

        GameData msg = new GameData(12);

        msg.subType = 17;
        // players is this same list object, not a copy, and it is cleared right after sending.
        msg.players = selectedFriends;

        lobby.app.sendMessage(msg);

        selectedFriends.clear();

    }

    private void setRowsDisabled(boolean disabled){
        synchronized (lock) {
            // Disabling always hides the remove label; enabling shows it only while something is
            // selected, e.g. two toggled friends and disabled=false makes it visible.
            removeLabel.setVisible(disabled ?!disabled : selectedFriends .size() > 0);
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).getToggleButton().setDisabled(disabled);

            }
        }
    }
    private String formatName(PlayerRecord player){

        String playerName = player.getName();

        // Measured with the same font the rows use, so the width is the drawn width.
        layout.setText(lobby.getFont(), playerName);

       // The 0.4 matches the name column width in buildLayout; with a 980-wide main table, names
       // wider than 392 use the short form.
       return layout.width > mainTable.getWidth() * 0.4f ? player.getShortName() : playerName;
		
    }

    private void buildDialogs(){

        deleteLabel = deleteDialog.addLabel(localization.format("confirm_delete", selectedFriends.size()), Color.WHITE);

        deleteDialog.addButton(localization.get("ok"),okTouchListener, 1);

        deleteDialog.addButton(localization.get("cancel"), cancelTouchListener, 0);

        // Passes null as the dismiss listener.
        deleteDialog.addDismissListener(null);


        // Creates exactly 30 rows, the cap that buildLayout and populateRows also use, and every
        // row gets the same four listener objects.
        for (int i=0; i<30;i++){
            rows.add(new InviteButtons(lobby,checkListener, inviteListener,cancelInviteListener, selectTouchListener));
        }

        labelHeight = accountLabel.getHeight()+lobby.thirdSpan;

    }

    private void showStats(PlayerRecord friend){

        // Filled to match the rows buildLayout labels: elo from getElo, level from getMedal,
        // wins from getWins, losses from getLosses, draws from getDraws.
        statsLabels.getEloLabel().setText(""+friend.getElo());
        statsLabels.getMedalLabel().setText(""+friend.getMedal());
        statsLabels.getWinsLabel().setText(""+friend.getWins());
        statsLabels.getLossesLabel().setText(""+friend.getLosses());
        statsLabels.getDrawsLabel().setText(""+friend.getDraws());

    }
    /**
     * A checked toggle collapses the row and adds its friend, and an unchecked one expands it and
     * removes the friend (removal goes by equals); any shown stats are closed afterwards.
     */
    public void toggleSelection(TextButton button){
        try {
            int index = Integer.parseInt(button.getName());
            synchronized (lock) {
                if (button.isChecked()) {

                    rows.get(index).collapse();
                    selectedFriends.add(friends.get(index));


                } else {
                    rows.get(index).expand();
                    selectedFriends.remove(friends.get(index));

                }
                removeLabel.setVisible(selectedFriends.size() > 0);
				
                // Any change in selection closes the stats display by putting the original status
                // label back.
                if (listTable.getCell(statsTable) != null)
                    listTable.getCell(statsTable).setActor(rows.get(checkedSlot).getStatusLabel());

				
            }
        }catch(Exception e){
        }

    }


    /**
     * Linear search by exact name that returns the first match; a null name throws inside the try
     * and yields null.
     */
    public PlayerRecord findFriend(String name){
        try {
            for (int i = 0; i < friends.size(); i++) {

                if (name.equals(friends.get(i).getName())) {

                    return friends.get(i);
                }
            }
        }catch (Exception e){
			
        }
        return null;
    }

    public Table getMainTable(){

        return mainTable;
    }

    public Button getFriendButton(){

        return friendButton;
    }

    /**
     * Returns the live list field itself, which populateRows may later replace.
     */
    public List<PlayerRecord> getFriends(){

        return friends;
    }


    /**
     * Reverses lockRows: hides the cancel button on the invited row, re-enables every toggle
     * button, and clears the invite target.
     */
    public void cancelInvite(){

        rows.get(selectedSlot).hideCancel();

        setRowsDisabled(false);



        lobby.inviteDialog.setTargetName(null);
    }

    /**
     * Adds another listener and adds the button to the stage again on each call.
     */
    public void layoutButton(int circleSize){
        // Only widens the button, never narrows it; it is then centred at friendSearchPanel's centre
        // plus circleSize/2 in integer division, so 301 gives an offset of 150.
        if (friendButton.getWidth()<circleSize){

            friendButton.setWidth(circleSize);
        }

        friendButton.setPosition(lobby.friendSearchPanel.getTabX()+circleSize/2-friendButton.getWidth()/2,lobby.accountPanel.getNameButtonY());
        friendButton.setName("5");
        friendButton.addListener(lobby.tabTouchListener);
        stage.addActor(friendButton);
    }

    public void buildLayout(){

        // All column widths below derive from this, so rootTable must already have its width; with
        // a root of 1000, the main table is 980 and the columns are 49, 392, 196, 147 and 196.
        mainTable.setWidth(lobby.rootTable.getWidth()*0.98f);

        mainTable.align(Align.top);

        mainTable.padTop(lobby.halfSpan);

        // The title, status and list each span all five columns of the rows below.
        mainTable.row().colspan(5).padBottom(lobby.thirdSpan);

        mainTable.add(UiFactory.createLabel(localization.get("friend_list"), lobby.getFont(), Align.center));

        mainTable.row().colspan(5);

        mainTable.add(statusLabel);
        mainTable.row().colspan(5);

        mainTable.add(listTable);

        mainTable.row().colspan(5).padBottom(lobby.halfSpan);


        removeLabel.setVisible(false);
        removeLabel.addListener(confirmTouchListener);

        // Stays hidden until populateRows finds at least one friend.
        listTable.setVisible(false);

        // A row of empty cells that only fixes the five column widths for the rows under it.
        listTable.row();
        listTable.add().width(mainTable.getWidth()*0.05f);
        listTable.add().width(mainTable.getWidth()*0.4f);
        listTable.add().width(mainTable.getWidth()*0.2f);
        listTable.add().width(mainTable.getWidth()*0.15f);
        listTable.add().width(mainTable.getWidth()*0.2f);
        listTable.row().padBottom(lobby.thirdSpan);
        listTable.add();
        listTable.add(accountLabel).left();
        listTable.add();
        listTable.add();
        listTable.add(removeLabel).height(labelHeight).center().fillX();

        // Each friend takes two rows: one with the buttons and one full-width row for the status
        // label, which checkListener can swap for statsTable.
        for (int i=0; i< 30 ;i++){

            listTable.row();
            listTable.add();
            listTable.add(rows.get(i).getNameButton()).height(labelHeight).width(mainTable.getWidth()*0.4f).left();
            // Naming the invite and cancel buttons with the index is what lets the listeners parse
            // the row back.
            listTable.add(rows.get(i).getInviteButton()).height(labelHeight).getActor().setName(""+i);
            listTable.add(rows.get(i).getCancelButton()).height(labelHeight).getActor().setName(""+i);
            listTable.add(rows.get(i).getToggleButton()).width(lobby.halfSpan).height(labelHeight);
            listTable.row();
            listTable.add(rows.get(i).getStatusLabel()).colspan(5);

        }
        

        // The five stats columns take 0.25, 0.25, 0.05, 0.2 and 0.25 of the main width, so with a
        // 980-wide main table they are 245, 245, 49, 196 and 245.
        statsTable.setWidth(mainTable.getWidth() * 0.98f);
        statsTable.align(Align.top);

        statsTable.padTop(lobby.thirdSpan);
        statsTable.row().padBottom(lobby.thirdSpan);

        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.add(UiFactory.createLabel(localization.get("elo"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.05f);
        statsTable.add(statsLabels.getEloLabel()).width(mainTable.getWidth() * 0.2f);

        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.row().padBottom(lobby.thirdSpan);

        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.add(UiFactory.createLabel(localization.get("level"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.05f);
        statsTable.add(statsLabels.getMedalLabel()).width(mainTable.getWidth() * 0.2f);

        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.row().padBottom(lobby.thirdSpan);

        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.add(UiFactory.createLabel(localization.get("number_win"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.05f);
        statsTable.add(statsLabels.getWinsLabel()).width(mainTable.getWidth() * 0.2f);

        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.row().padBottom(lobby.thirdSpan);
        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.add(UiFactory.createLabel(localization.get("number_lose"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.05f);
        statsTable.add(statsLabels.getLossesLabel()).width(mainTable.getWidth() * 0.2f);

        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.row().padBottom(lobby.halfSpan);

        statsTable.add().width(mainTable.getWidth() * 0.25f);

        statsTable.add(UiFactory.createLabel(localization.get("number_draw"), lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.25f);
        statsTable.add(UiFactory.createLabel(":", lobby.getSmallFont(), Align.left)).width(mainTable.getWidth() * 0.05f);
        statsTable.add(statsLabels.getDrawsLabel()).width(mainTable.getWidth() * 0.2f);

        statsTable.add().width(mainTable.getWidth() * 0.25f);
    }

    /**
     * True when no invite is pending and the button is enabled, or when the button belongs to the
     * invited row, so that row still responds while the others are locked.
     */
    public boolean canSelect(Button button){
        return (lobby.inviteDialog.getState()<3 && !button.isDisabled()) || Integer.parseInt(button.getName())==selectedSlot;
    }
    /**
     * Removes the given friends by equals and then rebuilds every row from what remains.
     */
    public void removeFriends(List<PlayerRecord> data){

        try {
            synchronized (friends) {
                friends.removeAll(data);
                populateRows(friends);
            }
        }catch (Exception e){

        }
    }
    /**
     * Leaves the row widgets as they are; clearing listLoaded lets requestFriends ask the server
     * again.
     */
    public void reset(){

        selectedSlot=0;

        selectedFriends.clear();

        friends.clear();

        removeLabel.setVisible(false);
        lastInviteTime=0;
        listLoaded =false;
        listTable.setVisible(false);
    }
    public void setStatus(String msg){
        statusLabel.setText(msg);

    }

    /**
     * Shows the cancel button on the invited row and disables every toggle button until
     * cancelInvite runs.
     */
    public void lockRows(){
        rows.get(selectedSlot).showCancel();

        setRowsDisabled(true);
    }
    /**
     * A null list is ignored; any other list is adopted as the friend list itself, not copied.
     */
    public void populateRows(List<PlayerRecord> data) {

        if (data == null) return;
        synchronized (friends) {


            this.friends = data;

            // Only the first 30 friends get rows; with 45 friends, 30 are shown and the button
            // count reads 30.
            int items = friends.size() > 30 ? 30 : friends.size();

            listTable.setVisible(items > 0);


            // All 30 rows are reset first, so rows past the new count end up empty.
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).reset();
            }


            if (items == 0) {
                statusLabel.setText(localization.get("friend_empty"));
            } else {
                statusLabel.setText("");

                for (int i = 0; i < items; i++) {
                    // Stamps each shown friend 900000 ms (15 minutes) ahead of now, the same
                    // offset updateFriend uses.
                    friends.get(i).setTimestamp(System.currentTimeMillis()+ 900000L);
                    rows.get(i).setNameText(formatName(friends.get(i)));
                    rows.get(i).setName(""+i);

                    rows.get(i).showButtons();

                }
            }

            friendButton.setText(localization.format("friend", items));


            listLoaded = true;
        }
    }

    /**
     * Copies the incoming stats onto the friend with the same name and ignores unknown names;
     * opponent itself must not be null.
     */
    public void updateFriend(PlayerRecord opponent){


            PlayerRecord friend = findFriend(opponent.getName());
            if (friend != null) {

                friend.setElo(opponent.getElo());
                friend.setMedal(opponent.getMedal());

                friend.setWins(opponent.getWins());
                friend.setLosses(opponent.getLosses());
                friend.setDraws(opponent.getDraws());

                friend.setTimestamp(System.currentTimeMillis()+ 900000L);
            }
    }
    /**
     * Stops the incoming countdown and hides the dialog's buttons before sending, and sends the
     * local player as the target along with the pending session token.
     */
    public void acceptInvite(){
        lobby.inviteDialog.stopIncomingCountdown();
        lobby.inviteDialog.hideButtons();

        GameData msg  = new GameData(5);

        msg.subType = 47;
        msg.sessionToken = lobby.getPendingToken();
        msg.target = lobby.app.getPlayer();

        lobby.app.sendMessage(msg);
    }
    /**
     * Appends the record and rebuilds every row, which sets listLoaded.
     */
    public void addFriend(PlayerRecord record){

        synchronized (friends) {
            friends.add(record);
            populateRows(friends);
        }
    }
    public void requestFriends(){

        // Sent only until populateRows marks the list loaded; reset allows it again.
        if (!listLoaded) {
            GameData msg = new GameData(12);
            msg.subType =15;
            msg.player = lobby.app.getPlayer();

            lobby.app.sendMessage(msg);
        }
    }
}
