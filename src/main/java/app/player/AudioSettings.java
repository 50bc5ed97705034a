/*
 * Holds playback state flags and a four-entry sample rate table, passing target to BasePlayer.
 */
package app.player;

public final class AudioSettings extends BasePlayer {
    public int state;
    public boolean isPlaying;
    public boolean isLoading;
    public static final int[] sampleRates = {5512, 11025, 22050, 44100};

    public AudioSettings(Object target) {
        super(target);
    }
}
