/*
 * Lays out three labels in a row, in one of two styles: all three in the accent colour with the
 * first reading "1", or plain labels whose first shows a one-based rank. setVisible shows or hides
 * the three together.
 */
package app.ui.game.widgets;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class LabelRow extends Group {
    private Label firstLabel;
    private Label secondLabel;
    private Label thirdLabel;

    public LabelRow(LobbyScreen lobbyScreen){
        firstLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "1", lobbyScreen.getFont());
        secondLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "", lobbyScreen.getFont());
        secondLabel.setAlignment(Align.left);
        thirdLabel = UiFactory.createColoredLabel(AuthScreen.ACCENT_COLOR, "", lobbyScreen.getFont());

        addActor(firstLabel);
        addActor(secondLabel);
        addActor(thirdLabel);
    }

    public LabelRow(LobbyScreen lobbyScreen, int rank){
        // rank + 1 is evaluated as an integer sum before the string concatenation because
        // evaluation runs left to right. So rank 0 gives "1" and rank 9 gives "10".
        firstLabel = UiFactory.createLabel(rank+1+"", lobbyScreen.getFont(), Align.center);
        // The middle cell wraps, so long text breaks onto more lines rather than running into the
        // third cell.
        secondLabel = UiFactory.createWrappedLabel("", lobbyScreen.getFont(), true);
        thirdLabel = UiFactory.createLabel("", lobbyScreen.getFont(), Align.right);

        addActor(firstLabel);
        addActor(secondLabel);
        addActor(thirdLabel);
    }

    public Label getThirdLabel() {
        return thirdLabel;
    }

    public Label getFirstLabel() {
        return firstLabel;
    }

    public Label getSecondLabel() {
        return secondLabel;
    }

    /**
     * Only the children are toggled. The group's own visible flag is unchanged because super is
     * not called.
     */
    @Override
    public void setVisible(boolean active) {
        firstLabel.setVisible(active);
        secondLabel.setVisible(active);
        thirdLabel.setVisible(active);
    }
}
