// Stand-in for the SlidingMenu library, which no registry serves: a frame that holds the content and,
// behind it, the menu. Showing the menu puts the menu in view in place of the content; no sliding is drawn.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
        above.setVisibility(View.GONE);
    }

    public void showContent() {
        above.setVisibility(View.VISIBLE);
        behind.setVisibility(View.GONE);
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
        }
        this.mode = mode;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        behind.setPadding(mode == LEFT ? 0 : offset, 0, mode == LEFT ? offset : 0, 0);
    }

    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
            throw new IllegalStateException("TouchMode must be set to TOUCHMODE_FULLSCREEN, TOUCHMODE_MARGIN or TOUCHMODE_NONE");
        }
        // The mode is only stored, so no touch opens or closes the menu here. The real SlidingMenu
        // opens it by a drag from the margin or from anywhere, as this mode sets.
        touchModeAbove = touchMode;
    }

}
