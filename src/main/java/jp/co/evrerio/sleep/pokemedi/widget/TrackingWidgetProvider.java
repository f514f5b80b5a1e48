/*
 * Registers this subclass as its own widget provider class.
 */
package jp.co.evrerio.sleep.pokemedi.widget;

public class TrackingWidgetProvider extends jp.co.evrerio.sleep.widget.TrackingWidgetProvider {
    @Override
    protected Class getWidgetProvider() {
        return TrackingWidgetProvider.class;
    }
}
