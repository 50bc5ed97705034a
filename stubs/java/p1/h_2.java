package p1;

import android.media.tv.TvContract;
import android.net.Uri;

/** androidx.tvprovider's TvContractCompat.WatchNextPrograms under its shipped name: the URI of Watch Next programs. */
public final class h_2 {
    public static final Uri a = TvContract.WatchNextPrograms.CONTENT_URI;

    private h_2() {
    }
}
