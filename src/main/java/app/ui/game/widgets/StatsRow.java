/*
 * Groups the labels that describe one game: each player's name and score on a left and a right
 * side, three small-font time labels and a view count. The class has only a constructor and
 * getters. Text is changed through the returned labels.
 */
package app.ui.game.widgets;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class StatsRow extends Group {
    private Label leftNameLabel;
    private Label leftScoreLabel;
    private Label rightNameLabel;
    private Label rightScoreLabel;
    private Label totalTimeLabel;
    private Label perTimeLabel;
    private Label accumulationLabel;
    private Label viewCountLabel;

    /**
     * leftNameLabel and rightNameLabel wrap. leftScoreLabel and rightScoreLabel start at "0" in
     * the highlight colour, and the small-font labels hold placeholders until set.
     */
    public StatsRow(LobbyScreen lobbyScreen) {
        // The two names get opposite alignments: right for the left player and left for the right
        // player.
        leftNameLabel = UiFactory.createLabel("", lobbyScreen.getFont(), Align.right);
        leftNameLabel.setWrap(true);
        // The scores use createColoredLabel, which is given no alignment here, unlike the name
        // labels.
        leftScoreLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "0", lobbyScreen.getFont());
        rightNameLabel = UiFactory.createLabel("", lobbyScreen.getFont(), Align.left);
        rightNameLabel.setWrap(true);
        rightScoreLabel = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "0", lobbyScreen.getFont());
        // The time labels start at "-".
        totalTimeLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), Align.left);
        perTimeLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), Align.left);
        accumulationLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), Align.left);
        // The view count starts at "0", unlike the time labels.
        viewCountLabel = UiFactory.createLabel("0", lobbyScreen.getSmallFont(), Align.left);

        // Children are drawn in the order they are added, and every label created above is added.
        addActor(leftNameLabel);
        addActor(leftScoreLabel);
        addActor(rightNameLabel);
        addActor(rightScoreLabel);
        addActor(totalTimeLabel);
        addActor(perTimeLabel);
        addActor(accumulationLabel);
        addActor(viewCountLabel);
    }

    public Label getAccumulationLabel() {
        return accumulationLabel;
    }

    public Label getLeftNameLabel() {
        return leftNameLabel;
    }

    public Label getLeftScoreLabel() {
        return leftScoreLabel;
    }

    public Label getPerTimeLabel() {
        return perTimeLabel;
    }

    public Label getRightNameLabel() {
        return rightNameLabel;
    }

    public Label getRightScoreLabel() {
        return rightScoreLabel;
    }

    public Label getTotalTimeLabel() {
        return totalTimeLabel;
    }

    public Label getViewCountLabel() {
        return viewCountLabel;
    }
}
