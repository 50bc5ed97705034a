package p1;

/** androidx.tvprovider's WatchNextProgram under its shipped name. */
public final class j_2 extends e {
}
