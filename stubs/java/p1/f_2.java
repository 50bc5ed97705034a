package p1;

import android.media.tv.TvContract;
import android.net.Uri;

/** androidx.tvprovider's TvContractCompat.Channels under its shipped name: the URI of channels. */
public final class f_2 {
    public static final Uri a = TvContract.Channels.CONTENT_URI;

    private f_2() {
    }
}
