package layout;

import android.view.View;

import app.player.BasePlayer;

/**
 * Stand-in for the list library's orientation helper: measures a layout manager's children and
 * padding along the horizontal (0) or vertical (1) axis.
 */
public final class OrientedHelper extends BasePlayer {
    private final View parent;
    private final boolean horizontal;

    public OrientedHelper(LayoutManager layoutManager, int orientation) {
        super(layoutManager);
        parent = layoutManager.view;
        horizontal = orientation == 0;
    }

    @Override
    public int getViewStart(View v) {
        return horizontal ? v.getLeft() : v.getTop();
    }

    @Override
    public int getViewEnd(View v) {
        return horizontal ? v.getRight() : v.getBottom();
    }

    /** The parent's start after its padding. */
    @Override
    public int getMinSize() {
        return horizontal ? parent.getPaddingLeft() : parent.getPaddingTop();
    }

    /** The parent's end before its padding. */
    @Override
    public int getMaxSize() {
        return horizontal ? parent.getWidth() - parent.getPaddingRight() : parent.getHeight() - parent.getPaddingBottom();
    }

    /** The parent's end padding. */
    @Override
    public int getPadding() {
        return horizontal ? parent.getPaddingRight() : parent.getPaddingBottom();
    }
}
