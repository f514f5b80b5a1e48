package jp.co.evrerio.sleep.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.util.CommonUtil;

/**
 * The configuration screen that lets the user pick the clock widget's color pattern.
 */
public class WidgetClockConfigureActivity extends BaseActivity {

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the id from the launching intent's extras.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.home_widget_clock_configure);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // 黒
        findViewById(R.id.widget_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen offers only patterns 1 and 2 and never stores 0.
                finishConfigure(1);
            }
        });

        // 白
        findViewById(R.id.widget_white).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishConfigure(2);
            }
        });

        // 戻るボタン
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back leaves the CANCELED result set above, so the host drops the new
                // widget.
                onBackPressed();
            }
        });
    }

    /**
     * Stores the pattern under a key per widget id, so each widget keeps its own color. For
     * example, widget 42 gets "PREF_WIDGET_COLOR42". It then returns RESULT_OK with that same id.
     */
    private void finishConfigure(int colorPattern) {

        SharedPreferences prefs = CommonUtil.getDefaultSharedPreferences(WidgetClockConfigureActivity.this);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putInt("PREF_WIDGET_COLOR" + mAppWidgetId, colorPattern).apply();

        // It is the responsibility of the configuration activity to update the app widget
        TrackingWidgetProvider.reloadWidget(this);
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
