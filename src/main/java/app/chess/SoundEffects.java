/*
 * Loads one looping background track and nine sound effects from the internal audio folder when
 * constructed, and plays them on request. Every effect method first checks effectsEnabled, and
 * playMusic checks musicEnabled. Both flags start true and change only through their setters and
 * dispose. The setters only gate later calls and do not stop sounds that are already playing.
 * dispose clears both flags before it releases the assets.
 */
package app.chess;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundEffects {
    private Sound pieceMoveSound;
    private Sound captureSound;
    private Sound loseSound;
    private Sound checkSound;
    private Sound warningSound;
    private Sound winSound;
    private Sound inviteSound;
    private Sound startSound;
    private Sound increaseSound;
    private Music backgroundMusic;
    private boolean musicEnabled;
    private boolean effectsEnabled;

    public SoundEffects() {
        // Background audio is opened as Music, which libGDX streams, while each effect is a Sound
        // held in memory; looping makes the track restart at its end until stopMusic is called.
        this.backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/bg.mp3"));
        this.backgroundMusic.setLooping(true);
        this.pieceMoveSound = Gdx.audio.newSound(Gdx.files.internal("audio/piece_move.mp3"));
        this.captureSound = Gdx.audio.newSound(Gdx.files.internal("audio/piece_capture.mp3"));
        this.loseSound = Gdx.audio.newSound(Gdx.files.internal("audio/lose.mp3"));
        this.winSound = Gdx.audio.newSound(Gdx.files.internal("audio/win.mp3"));
        this.checkSound = Gdx.audio.newSound(Gdx.files.internal("audio/check.mp3"));
        this.warningSound = Gdx.audio.newSound(Gdx.files.internal("audio/warning.mp3"));
        this.startSound = Gdx.audio.newSound(Gdx.files.internal("audio/start.mp3"));
        this.inviteSound = Gdx.audio.newSound(Gdx.files.internal("audio/invite.mp3"));
        this.increaseSound = Gdx.audio.newSound(Gdx.files.internal("audio/increase.mp3"));
        this.musicEnabled = true;
        this.effectsEnabled = true;
    }

    /**
     * The flags are cleared first, so any later play call, which checks them, skips the released
     * assets.
     */
    public void dispose() {
        this.musicEnabled = false;
        this.effectsEnabled = false;
        if (this.backgroundMusic != null) {
            this.backgroundMusic.dispose();
        }
        if (this.pieceMoveSound != null) {
            this.pieceMoveSound.dispose();
        }
        if (this.captureSound != null) {
            this.captureSound.dispose();
        }
        if (this.loseSound != null) {
            this.loseSound.dispose();
        }
        if (this.winSound != null) {
            this.winSound.dispose();
        }
        if (this.checkSound != null) {
            this.checkSound.dispose();
        }
        if (this.warningSound != null) {
            this.warningSound.dispose();
        }
        if (this.startSound != null) {
            this.startSound.dispose();
        }
        if (this.inviteSound != null) {
            this.inviteSound.dispose();
        }
        if (this.increaseSound != null) {
            this.increaseSound.dispose();
        }
    }

    public boolean isEffectsEnabled() {
        return this.effectsEnabled;
    }

    public boolean isMusicEnabled() {
        return this.musicEnabled;
    }

    public void playCheck() {
        if (this.effectsEnabled) {
            this.checkSound.play();
        }
    }

    public void playIncrease() {
        if (this.effectsEnabled) {
            this.increaseSound.play();
        }
    }

    public void playInvite() {
        if (this.effectsEnabled) {
            this.inviteSound.play();
        }
    }

    public void playLose() {
        if (this.effectsEnabled) {
            this.loseSound.play();
        }
    }

    public void playMusic() {
        if (this.musicEnabled) {
            this.backgroundMusic.play();
        }
    }

    /**
     * Plays only when both the caller's shouldPlay and effectsEnabled are true, so callers can
     * pass their own condition without a separate check.
     */
    public void playPieceMove(boolean shouldPlay) {
        if (!shouldPlay) {
            return;
        }
        if (this.effectsEnabled) {
            this.pieceMoveSound.play();
        }
    }

    public void playStart() {
        if (this.effectsEnabled) {
            this.startSound.play();
        }
    }

    public void playWarning() {
        if (this.effectsEnabled) {
            this.warningSound.play();
        }
    }

    public void playWin() {
        if (this.effectsEnabled) {
            this.winSound.play();
        }
    }

    // Plays the capture sound at 70% volume.
    public void playCapture(boolean shouldPlay) {
        if (!shouldPlay) {
            return;
        }
        if (this.effectsEnabled) {
            this.captureSound.play(0.7f);
        }
    }

    /**
     * This only gates later calls; a sound already started keeps playing.
     */
    public void setEffectsEnabled(boolean enabled) {
        this.effectsEnabled = enabled;
    }

    /**
     * Turning music off does not stop a track that is already playing; stopMusic does that, and
     * after it playMusic will no longer start the track.
     */
    public void setMusicEnabled(boolean enabled) {
        this.musicEnabled = enabled;
    }

    /**
     * stop rewinds the track, so the next playMusic starts it from the beginning; this runs
     * whatever the value of musicEnabled.
     */
    public void stopMusic() {
        Music music = this.backgroundMusic;
        if (music != null) {
            music.stop();
        }
    }

    public void toggleMusic() {
        // When the track is not playing, playMusic still checks musicEnabled, so with music
        // disabled a toggle does nothing.
        if (this.backgroundMusic.isPlaying()) {
            stopMusic();
        } else {
            playMusic();
        }
    }
}
