package p1;

import android.content.ContentValues;

/** androidx.tvprovider's PreviewProgram under its shipped name: a holds its values. */
public class e {
    public ContentValues a;

    /** The values to write to the TV provider. */
    public ContentValues b() {
        return new ContentValues(a);
    }
}
