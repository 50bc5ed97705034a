package C0;

import android.content.ContentValues;

/** androidx.tvprovider's program builder under its shipped name: b holds the values to write. */
public class e {
    public final ContentValues b = new ContentValues();
}
