// Stand-in for ExpandableLayout's ExpandableRelativeLayout: collapse hides it (GONE), expand shows it, no animation.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    /**
     * Expansion is read from visibility here, unlike the library, which keeps its own expanded
     * flag.
     */
    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }
}
