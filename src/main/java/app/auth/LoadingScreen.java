/*
 * Draws a splash screen with a title, logo, percentage label and progress bar inside a thin
 * rectangular frame, then switches the host to the next view once that view exists. show()
 * schedules a half-second timer task that builds the next screen and then sets ready, and render()
 * reads those two fields every frame. Until ready, the percentage climbs three points per frame
 * and stalls at 99. After ready it reads 100, and when the countdown runs out the built screen is
 * attached through the host. Which screen gets built depends on the screen's shape at that moment.
 */
package app.auth;

import app.chess.GameData;
import app.ui.match.SolidProgressBar;
import app.ui.select.MenuScreen;
import app.online.OnlineScreen;
import app.ui.UiFactory;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;

public class LoadingScreen implements LobbyListener {
    private I18NBundle texts;
    private com.badlogic.gdx.scenes.scene2d.Stage stage;
    private SpriteBatch batch;
    private SolidProgressBar progressBar;
    private Label percentLabel;
    /**
     * Percentage shown on both the label and the bar, raised by three on each frame in render().
     */
    private int progress;
    private AuthScreen nextScreen;
    private boolean ready;
    // frames to wait after the next screen is ready
    private int countdown;
    private ShapeRenderer shapeRenderer;
    private int screenWidth;
    private int screenHeight;
    private int margin;
    private OnlineScreen game;

    public LoadingScreen(OnlineScreen game) {
        // Starting at 10, the tenth frame rendered after ready brings this to zero and attaches
        // the next screen.
        this.countdown = 10;
        this.ready = false;
        this.game = game;
        screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
        screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();
        texts = game.getStrings();
        stage = new com.badlogic.gdx.scenes.scene2d.Stage();
        batch = new SpriteBatch();
        // Layout scales from a 480-wide design, where the margin is 30 px; width 1080 gives 67
        // after integer division.
        margin = screenWidth * 30 / 480;
        int fontSize = screenWidth * 18 / 480;
        float imageRatio = 0.7f;
        boolean scaled = true;
        // Landscape screens get a smaller logo, an unscaled image and a font sized from a 1080
        // base, so width 1920 gives 53.
        if (screenWidth > screenHeight) {
            imageRatio = 0.4f;
            fontSize = screenWidth * 30 / 1080;
            scaled = false;
        }
        float aspectRatio = 2.466f;
        // Height follows the logo's 2.466 width-to-height ratio, so a 480-wide portrait screen
        // gives 336 by about 136.
        float imageHeight = screenWidth * imageRatio / aspectRatio;
        Image logo = UiFactory.createImage(TextureCache.getInstance().getTexture("white_logo"), scaled);

        Label title = UiFactory.createLabel(Color.LIGHT_GRAY, texts.get("title"), fontSize);
        title.setPosition(screenWidth / 2 - title.getWidth() / 2, screenHeight / 2);
        stage.addActor(title);

        float imageWidth = screenWidth * imageRatio;

        // The logo sits one and a half title heights above the title, whose bottom edge is at
        // mid-screen.
        UiFactory.layoutImage(logo, imageWidth, imageHeight,
                screenWidth / 2 - imageWidth / 2, screenHeight / 2 + 3 * title.getHeight() / 2, true);
        stage.addActor(logo);

        // The bar is 63% of the width and width/48 tall, and it is placed two bar heights below
        // the middle.
        progressBar = new SolidProgressBar((int) (screenWidth * 0.63), screenWidth / 48);
        progressBar.setPosition(screenWidth / 2 - progressBar.getWidth() / 2, screenHeight / 2 - 2 * progressBar.getHeight());
        stage.addActor(progressBar);

        percentLabel = UiFactory.createLabel(Color.LIGHT_GRAY, "00%", fontSize - 4);
        percentLabel.setPosition(screenWidth / 2 - percentLabel.getWidth() / 2, progressBar.getY() - 3 * percentLabel.getHeight() / 2);
        stage.addActor(percentLabel);

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setColor(Color.DARK_GRAY);
        // Line width for the frame, by integer division, so a width of 1080 gives 4.
        com.badlogic.gdx.Gdx.gl20.glLineWidth(screenWidth / 240);
    }

    /**
     * Portrait screens at least 480 wide whose height is under 1.6 times the width get MenuScreen,
     * and all others get LogoLayout. For 720x1080 the ratio is 1.5, giving MenuScreen; for
     * 1080x1920 it is about 1.78, giving LogoLayout.
     */
    private AuthScreen createNextScreen() {
        boolean useLogoLayout = true;
        int screenWidth = com.badlogic.gdx.Gdx.graphics.getWidth();
        int screenHeight = com.badlogic.gdx.Gdx.graphics.getHeight();
        float ratio = 1.0f * screenHeight / screenWidth;
        if (screenWidth < screenHeight && screenWidth >= 480 && ratio < 1.6f) {
            useLogoLayout = false;
        }
        if (useLogoLayout)
            return new app.loading.stage.LogoLayout(game);
        else
            return new MenuScreen(game);
    }

    @Override
    public void onError(Exception error, boolean silent) {
    }

    @Override
    public void onPacket(GameData packet) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void showToast(String notice) {

    }

    @Override
    public void dispose() {
        progress = 0;
        batch.dispose();
        stage.dispose();
        shapeRenderer.dispose();
    }

    @Override
    public void render(float delta) {
        com.badlogic.gdx.Gdx.gl.glClearColor(0, 0, 0, 1);
        com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Without ready the value runs 0, 3, ... 99, then 102 is pulled back to 99, so the bar
        // holds at 99 until the next screen exists.
        progress += 3;
        if (progress > 100)
            progress = 99;
        // ready overrides the cap and shows 100 for the whole countdown.
        if (ready) {
            progress = 100;
            countdown--;
            if (countdown <= 0) {
                game.attachView(nextScreen);
            }
        }
        percentLabel.setText(progress + "%");
        progressBar.setValue(progress / 100.0f);
        stage.act();
        stage.draw();
        // frame around the screen
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        // The vertical lines sit a margin in from each side and the horizontal lines a margin in
        // from the top and bottom. Each runs to half a margin from the edges, so the lines cross
        // and overshoot at the corners.
        shapeRenderer.line(margin, margin / 2, margin, screenHeight - margin / 2);
        shapeRenderer.line(margin / 2, margin, screenWidth - margin / 2, margin);
        shapeRenderer.line(screenWidth - margin, margin / 2, screenWidth - margin, screenHeight - margin / 2);
        shapeRenderer.line(margin / 2, screenHeight - margin, screenWidth - margin / 2, screenHeight - margin);
        shapeRenderer.end();
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void show() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // nextScreen is assigned before ready is set because render() attaches nextScreen
                // as soon as it sees ready.
                nextScreen = createNextScreen();
                ready = true;
            }
        }, 0.5f);
    }
}
