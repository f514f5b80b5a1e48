/*
 * Stand-in (stubs/) for de.ankri.views.Switch (SwitchCompatLibrary, a backport of the platform Switch to old
 * Android versions; no Maven artifact): the platform Switch itself does that work here.
 */
package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
