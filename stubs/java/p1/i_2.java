package p1;

/** androidx.tvprovider's WatchNextProgram.Builder under its shipped name. */
public final class i_2 extends C0.e {
}
