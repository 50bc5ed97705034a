package p1;

import android.media.tv.TvContract;
import android.net.Uri;

/** androidx.tvprovider's TvContractCompat.PreviewPrograms under its shipped name: the URI of preview programs. */
public final class g_2 {
    public static final Uri a = TvContract.PreviewPrograms.CONTENT_URI;

    private g_2() {
    }
}
