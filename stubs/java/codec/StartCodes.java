package codec;

/** Stand-in for the player library's NAL unit start code. */
public final class StartCodes {
    public static final byte[] START_CODE = {0, 0, 0, 1};

    private StartCodes() {
    }
}
