package A2;

import android.view.View;

/** androidx.core's view holder for the insets controller, under its shipped name. */
public final class b_2 {
    public final View a;

    public b_2(View view) {
        a = view;
    }
}
