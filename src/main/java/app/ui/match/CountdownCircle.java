package app.ui.match;

import app.ui.ShadowImage;
import app.ui.assets.TextureCache;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/**
 * Circle timer and turn indicator for game panels.
 * <p>
 * Overview:
 * - Renders a circular countdown (progress arc) with color transitions and shows an icon in its middle.
 * <p>
 * States/Transitions:
 * - idle -> running via start(); running -> stopped via stop() or when 100% progress reached.
 */
public class CountdownCircle {
    // UI stage and graphic helpers
    private final Stage stage;
    /**
     * Created per circle in initImage or initButton and handed to the overlay.
     */
    private PolygonSpriteBatch batch;
    private float posX; // circle x position
    private float posY; // circle y position
    private Image icon; // optional icon actor
    /**
     * Which of icon and button is set depends on the constructor used. getX and getY rely on that.
     */
    private ImageButton button; // optional actor used instead of icon
    private ShadowImage overlay; // circular progress overlay image
    private float elapsed = 0f; // seconds elapsed for current duration window
    private int duration = 30; // default 30 seconds
    private boolean running = false; // whether the countdown is running
    /**
     * Build a circular timer using an Image as the icon.
     *
     * @param stage   UI stage to attach actors
     * @param x       circle x position
     * @param y       circle y position
     * @param icon    icon actor centred on the circle
     * @param assetPrefix prefix for overlay texture filename
     * @param time    unused
     * @param diameter overall diameter in px
     */
    public CountdownCircle(Stage stage, float x, float y, Image icon, String assetPrefix, int time, int diameter) {
        this.stage = stage;
        this.posX = x;
        this.posY = y;
        this.icon = icon;
        initImage(assetPrefix, time, diameter);
    }

    /**
     * Build a circular timer using an ImageButton as the icon.
     */
    public CountdownCircle(Stage stage, float x, float y, ImageButton button, String assetPrefix, int time, int diameter) {
        this.stage = stage;
        this.posX = x;
        this.posY = y;
        this.button = button;
        initButton(assetPrefix, time, diameter);
    }

    private void initImage(String assetPrefix, int time, int diameter) {
        this.batch = new PolygonSpriteBatch();
        // background circle
        Texture background = TextureCache.getInstance().getTexture("circle_bg");
        background.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.MipMapLinearLinear);
        Image backgroundImage = new Image(background);
        backgroundImage.setSize(diameter, diameter);
        backgroundImage.setPosition(posX, posY);
        stage.addActor(backgroundImage);

        // overlay: progress ring texture
        Texture overlayTexture = TextureCache.getInstance().getTexture(assetPrefix + "circle_overlay");
        overlayTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        overlay = new ShadowImage(new TextureRegion(overlayTexture), batch);

        // Overlay and icon are centred on the background square. The offset is half the background
        // size minus half the actor's own size.
        overlay.setPosition(posX + backgroundImage.getWidth() / 2f - overlay.getWidth() / 2f,
                posY + backgroundImage.getHeight() / 2f - overlay.getHeight() / 2f);
        // Starts transparent, so nothing shows until update recolours it.
        overlay.setColor(Color.CLEAR);
        stage.addActor(overlay);

        // icon
        icon.setOrigin(icon.getWidth() / 2f, icon.getHeight() / 2f);
        icon.setPosition(posX + backgroundImage.getWidth() / 2f - icon.getWidth() / 2f,
                posY + backgroundImage.getHeight() / 2f - icon.getHeight() / 2f);
        stage.addActor(icon);
    }

    private void initButton(String assetPrefix, int time, int diameter) {
        this.batch = new PolygonSpriteBatch();
        // background circle
        Texture background = TextureCache.getInstance().getTexture("circle_bg");
        background.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.MipMapLinearLinear);
        Image backgroundImage = new Image(background);
        backgroundImage.setSize(diameter, diameter);
        backgroundImage.setPosition(posX, posY);
        stage.addActor(backgroundImage);

        // overlay: progress ring texture
        Texture overlayTexture = TextureCache.getInstance().getTexture(assetPrefix + "circle_overlay");
        overlayTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        overlay = new ShadowImage(new TextureRegion(overlayTexture), batch);

        overlay.setPosition(posX + backgroundImage.getWidth() / 2f - overlay.getWidth() / 2f,
                posY + backgroundImage.getHeight() / 2f - overlay.getHeight() / 2f);
        overlay.setColor(Color.CLEAR);
        stage.addActor(overlay);

        // button
        button.setOrigin(button.getWidth() / 2f, button.getHeight() / 2f);
        button.setPosition(posX + backgroundImage.getWidth() / 2f - button.getWidth() / 2f,
                posY + backgroundImage.getHeight() / 2f - button.getHeight() / 2f);
        stage.addActor(button);
    }

    public float getX() {
        // Falls back to button when the ImageButton constructor was used.
        return icon != null ? icon.getX() : button.getX();
    }

    public float getY() {
        return icon != null ? icon.getY() : button.getY();
    }
    /**
     * Advance timer and update visuals.
     *
     * @param deltaTime seconds since last frame
     */
    public void update(float deltaTime) {
        // Does nothing until start. duration must be above zero, or the percentage and the modulo
        // below become infinite or NaN.
        if (!running) return;
        elapsed += deltaTime;
        // percent of current duration window
        float percentage = (elapsed * 100) / duration;

        // ensure overlay defaults to yellow
       overlay.setColor(Color.YELLOW);


        // Reaching 100% stops and hides the circle and resets elapsed.
        if (percentage >= 100f) {
            stop();
        } else if (percentage > 75f) {
            overlay.setColor(Color.RED);
        } else if (percentage > 50f) {
            overlay.setColor(Color.YELLOW);
        }

        // drive overlay progress
        overlay.setProgress(percentage);
        // Keeps elapsed inside the current window: 31 s of a 30 s window becomes 1 s.
        elapsed %= duration;
    }

    public void reset(int startSeconds) {
        // Pending actions are cleared first so none can recolour the overlay after it is set to
        // gold.
        overlay.clearActions();
        overlay.setColor(Color.GOLD);
        overlay.setProgress(startSeconds);

    }

    public void setDuration(int seconds) {
        this.duration = seconds;
    }

    public void start() {
        running = true;
        overlay.setVisible(true);
    }

    public void stop() {
        running = false;
        // elapsed is zeroed so the next start counts a full window.
        elapsed = 0f;
        overlay.setProgress(0);
        overlay.setVisible(false);
    }
}
