package layout;

import android.view.View;

/** Stand-in for the list's layout manager: the parent view whose children OrientedHelper measures. */
public class LayoutManager {
    public final View view;

    public LayoutManager(View view) {
        this.view = view;
    }
}
