import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sound player: one sound at a time, MIDI music or WAV effects from /snd, at a volume
 * level from 0 (sound off) to maxLevel. A sound that cannot be played (no audio device, missing
 * file) is skipped silently, because the game thread calls this class without a try.
 */
public class MenuController {
    /** Volume level: 0 is sound off, maxLevel is shown as MAX. */
    public int level;
    public int maxLevel = 5;
    /** Sound switch set by the sound prompt; nothing plays while it is false. */
    public boolean enabled;

    private Player player;
    /** The looping sound to restart in resume(), or null. */
    private String loopPath;

    /** sounds is the number of sound ids (0 to 30); enabled is the starting sound switch. */
    public MenuController(int sounds, boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stops what played before and plays the sound at path (".mid" or ".wav"), over and over
     * when loop is set. The path already names the sound id.
     */
    public synchronized void play(byte id, boolean loop, String path) {
        // stop(false) also forgets an earlier loop, so a one-shot sound played after music ends
        // that music for resume().
        stop(false);
        if (loop) {
            // Remembered before start, which may play nothing at level 0; raising the level then
            // starts the loop.
            loopPath = path;
        }
        start(path, loop);
    }

    /** Stops the sound when the canvas is hidden; a looping one comes back with resume(). */
    public void stop() {
        stop(true);
    }

    /** Stops the sound; keepLoop false (stopSound) also forgets the looping sound for resume(). */
    public synchronized void stop(boolean keepLoop) {
        if (!keepLoop) {
            loopPath = null;
        }
        if (player != null) {
            try {
                // close also stops playback and releases the device.
                player.close();
            } catch (Throwable e) {
            }
            player = null;
        }
    }

    /** Restarts the looping sound that stop() interrupted, if any. */
    public synchronized void resume() {
        if (player == null && loopPath != null) {
            start(loopPath, true);
        }
    }

    /** Raises the level by one, up to maxLevel. */
    public synchronized void increase() {
        if (level < maxLevel) {
            level++;
        }
        levelChanged();
    }

    /** Lowers the level by one, down to 0 (sound off). */
    public synchronized void decrease() {
        if (level > 0) {
            level--;
        }
        levelChanged();
    }

    /** Level 0 silences the sound (keeping a loop for later); any other level sets its volume. */
    private void levelChanged() {
        if (level == 0) {
            stop(true);
        } else if (player == null) {
            // Coming up from 0 there is no player, so the remembered loop restarts.
            resume();
        } else {
            setVolume();
        }
    }

    private void start(String path, boolean loop) {
        if (!enabled || level == 0) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path),
                    path.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
            if (loop) {
                // A loop count of -1 loops without end.
                player.setLoopCount(-1);
            }
            player.realize();
            // Set after realize, because a player gives out its controls only once it is realized.
            setVolume();
            player.start();
        } catch (Throwable e) {
            // Releases a half-made player but keeps the loop path, so resume() tries again.
            stop(true);
        }
    }

    /** Applies level to the player as a percentage, where the player has a VolumeControl. */
    private void setVolume() {
        try {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                // Level 3 of 5 gives 60, and level 5 gives 100.
                volume.setLevel(level * 100 / maxLevel);
            }
        } catch (Throwable e) {
        }
    }
}
