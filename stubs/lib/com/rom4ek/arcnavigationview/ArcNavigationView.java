/*
 * Stand-in for ArcNavigationView (com.rom4ek), which no registry serves: a plain NavigationView
 * without the arc-shaped edge.
 */
package com.rom4ek.arcnavigationview;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

public class ArcNavigationView extends NavigationView {

    public ArcNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
