/*
 * Shows a board thumbnail button with a title and a subtitle label and carries the GameRecord that
 * the thumbnail stands for. The group starts hidden. addListener, setName and setVisible are
 * overridden to act on the three children, so a click, a name or a visibility change reaches all
 * three.
 */
package app.ui.game.widgets;

import app.auth.LobbyScreen;
import app.chess.GameRecord;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class SmallBoardButton extends Group {
    private final Label titleLabel;
    private final Label subtitleLabel;
    private final ImageButton button;
    private GameRecord board;

    public SmallBoardButton(LobbyScreen lobbyScreen) {
        titleLabel = UiFactory.createLabel("", lobbyScreen.getFont(), Align.center);
        subtitleLabel = UiFactory.createLabel("", lobbyScreen.getFont(), Align.center);
        // The up and down textures are looked up under the lobby's resource directory, and the
        // third texture is passed as null.
        button = UiFactory.createImageButton(
                TextureCache.getInstance().getTexture(lobbyScreen.getResourceDir()+"small_board"),
                TextureCache.getInstance().getTexture(lobbyScreen.getResourceDir()+"small_board_down"),
                null, true);

        // Children are drawn in the order they are added, so the title is drawn over the button
        // and the subtitle under it.
        addActor(subtitleLabel);
        addActor(button);
        addActor(titleLabel);
        // This calls the override below, which hides only the three children; the group's own
        // visible flag keeps its default.
        setVisible(false);
    }

    public GameRecord getBoard() {
        return board;
    }

    @Override
    public boolean addListener(EventListener listener) {
        titleLabel.addListener(listener);
        subtitleLabel.addListener(listener);
        return button.addListener(listener);
    }

    public ImageButton getButton() {
        return button;
    }

    public Label getSubtitleLabel() {
        return subtitleLabel;
    }

    public Label getTitleLabel() {
        return titleLabel;
    }

    /**
     * board is null until this is called.
     */
    public void setBoard(GameRecord data){
        board=data;
    }

    public void setSubtitle(String subtitle) {
       subtitleLabel.setText(subtitle);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    @Override
    public void setName(String name) {
        titleLabel.setName(name);
        subtitleLabel.setName(name);
        button.setName(name);
    }

    @Override
    public void setVisible(boolean active) {
        subtitleLabel.setVisible(active);
        button.setVisible(active);
        titleLabel.setVisible(active);
    }
}
