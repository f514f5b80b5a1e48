/*
 * Widget-launched tracking start screen that leaves all behaviour to its base class and only
 * returns TrackingWidgetProvider from the pokemedi widget package as its provider.
 */
package jp.co.evrerio.sleep.widget;

import android.os.Bundle;

public class TrackingStartFromWidgetActivity extends BaseTrackingStartFromWidgetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Class getWidgetProvider() {
        return jp.co.evrerio.sleep.pokemedi.widget.TrackingWidgetProvider.class;
    }

    

}
