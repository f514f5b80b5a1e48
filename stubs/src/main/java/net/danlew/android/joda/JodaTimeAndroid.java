/*
 * Stand-in (stubs/) for net.danlew.android.joda.JodaTimeAndroid (net.danlew:android.joda, served as an AAR
 * but built on joda-time's no-tzdb jar: it loads the time-zone data from 580 raw resources of its own).
 * The build uses the full joda-time jar, which carries that data itself, so there is nothing to load.
 */
package net.danlew.android.joda;

import android.content.Context;

public final class JodaTimeAndroid {
    private JodaTimeAndroid() {
    }

    public static void init(Context context) {
    }
}
