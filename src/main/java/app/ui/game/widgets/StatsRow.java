package app.ui.game.widgets;

import app.auth.AuthScreen;
import app.auth.LobbyScreen;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class StatsRow extends Group {
    private Label xpLabel;
    private Label levelValue;
    private Label nameValue;
    private Label scoreValue;
    private Label rankValue;
    private Label goldLabel;
    private Label titleLabel;
    private Label idLabel;

    /**
     * xpLabel and nameValue wrap. levelValue and scoreValue start at "0" in the highlight colour,
     * and the small-font labels hold placeholders until set. 16 aligns right and 8 left.
     */
    public StatsRow(LobbyScreen lobbyScreen) {
        xpLabel = UiFactory.createLabel("", lobbyScreen.getFont(), 16);
        xpLabel.setWrap(true);
        levelValue = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "0", lobbyScreen.getFont());
        nameValue = UiFactory.createLabel("", lobbyScreen.getFont(), 8);
        nameValue.setWrap(true);
        scoreValue = UiFactory.createColoredLabel(AuthScreen.HIGHLIGHT_COLOR, "0", lobbyScreen.getFont());
        rankValue = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), 8);
        goldLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), 8);
        titleLabel = UiFactory.createLabel("-", lobbyScreen.getSmallFont(), 8);
        idLabel = UiFactory.createLabel("0", lobbyScreen.getSmallFont(), 8);

        addActor(xpLabel);
        addActor(levelValue);
        addActor(nameValue);
        addActor(scoreValue);
        addActor(rankValue);
        addActor(goldLabel);
        addActor(titleLabel);
        addActor(idLabel);
    }

    public Label getGoldLabel() {
        return titleLabel;
    }

    public Label getLevelValue() {
        return xpLabel;
    }

    public Label getScoreValue() {
        return levelValue;
    }

    public Label getXpLabel() {
        return goldLabel;
    }

    public Label getRankValue() {
        return nameValue;
    }

    public Label getNameValue() {
        return scoreValue;
    }

    public Label getTitleLabel() {
        return rankValue;
    }

    public Label getIdLabel() {
        return idLabel;
    }
}
