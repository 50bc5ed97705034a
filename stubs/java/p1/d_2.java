package p1;

/** androidx.tvprovider's PreviewProgram.Builder under its shipped name. */
public final class d_2 extends C0.e {
}
