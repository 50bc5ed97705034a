package util;

/** Stand-in for the player library's time conversions. */
public final class Times {
    /** The player library's unset time, which conversions pass through. */
    public static final long TIME_UNSET = -9223372036854775807L;

    private Times() {
    }

    public static long msToUs(long timeMs) {
        return timeMs == TIME_UNSET ? TIME_UNSET : timeMs * 1000;
    }
}
