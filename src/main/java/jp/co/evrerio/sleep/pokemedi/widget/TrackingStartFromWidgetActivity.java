/*
 * Hosts the confirmation dialog that a home-screen widget opens before sleep tracking starts.
 * onCreate registers a receiver for the tracking-start broadcast and picks the dialog from the
 * "kick_dialog" extra: "notes_disp" shows the notes page with a do-not-show checkbox, and
 * "battery_charging" shows a charging alert. Confirming either dialog runs startTracking, which
 * resets the widget label, stored tracking data and start time, shows a toast through ToastService
 * and starts TrackingService. Declining or cancelling just finishes. onPause and the receiver also
 * finish the activity, so it closes once it leaves the foreground or tracking starts.
 */
package jp.co.evrerio.sleep.pokemedi.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.tracking.TrackingService;

public class TrackingStartFromWidgetActivity extends Activity {
    private AppWidgetManager manager;
    private ComponentName cn;
    private RemoteViews remoteViews;

	private static final int DIALOG_CHARGING_ALERT = 0;
	private static final int DIALOG_NOTES_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // ブロードキャストレシーバ
        // ブロードキャストレシーバの登録
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.evrerio.sleep.pokemedi.tracking.TRACKING_STASRT");
        // Registered here and released in onPause, or just below when there is no dialog to show.
        registerReceiver(mReceiver, filter);

        manager = AppWidgetManager.getInstance(this);
        cn = new ComponentName(this, TrackingWidgetProvider.class);
        // The widget views are built up front, so startTracking only has to set the label and push
        // the update.
        remoteViews = new RemoteViews(getPackageName(),R.layout.home_widget);

	    String mKickDialogString = getIntent().getStringExtra("kick_dialog");
	    if (mKickDialogString != null) {
	        if (mKickDialogString.equals("notes_disp")) {
	            showDialog(DIALOG_NOTES_ID);
	        } else if (mKickDialogString.equals("battery_charging")) {
	            showDialog(DIALOG_CHARGING_ALERT);
	        }
	    } else {
	        // Finishing inside onCreate sends the activity straight to onDestroy without onPause,
	        // so the receiver must be released here rather than in onPause.
	        unregisterReceiver(mReceiver);
	        finish();
	    }
	}


    @Override
    protected Dialog onCreateDialog(int id) {
        // The default implementation returns null, and that stays the result for any id other than
        // the two handled below. Dialogs made here are cached by the activity and reused by later
        // showDialog calls with the same id.
        Dialog dialog = super.onCreateDialog(id);

        if(id == DIALOG_CHARGING_ALERT) {
            dialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_alert_tracking_start_title))
            .setMessage(R.string.dialog_alert_tracking_start_msg)
            .setPositiveButton(R.string.label_yes,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startTracking();
                    }
                })
            .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            })
            .create();

        } else if(id == DIALOG_NOTES_ID) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.notes_dialog , null);

            WebView webView = (WebView) layout.findViewById(R.id.webview);

            webView.setTag(layout);

            webView.setWebViewClient(new WebViewClient() {
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // A load failure hides only the page area, leaving the checkbox and the dialog
                    // buttons usable.
                    webView.setVisibility(View.GONE);
                }
            });

            //プログレスを表示したいときに処理を加える。
            webView.setWebChromeClient(new WebChromeClient(){
                public void onProgressChanged(WebView webv, int newProgress) {
                }
            });

            webView.loadUrl("file:///android_asset/" + getString(R.string.help_html_assets_path) + "/notice.html");

            webView.getSettings().setBuiltInZoomControls(false);
            //スクロールバーをコンテンツ内に重ねて表示する
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.clearCache(true);

            //次回以降で見ないのチェックボックス
            CheckBox checkbox = (CheckBox) layout.findViewById(R.id.notes_next_time_disp_check);
            // The editor is created once and shared by every checkbox change in this dialog.
            final SharedPreferences prefernces = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = prefernces.edit();

            //初期値セット
            boolean isnotDisp = prefernces.getBoolean("notes_disp", false);
            // The checkbox starts from the stored value, or false when it was never set.
            checkbox.setChecked(isnotDisp);

            //オンチェンジ
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("notes_disp", isChecked);
                    // Each toggle is committed at once, so the choice persists even if the dialog
                    // is then cancelled or closed.
                    editor.commit();
                }
            });

            //dialog生成
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_alert_tracking_start_title);
            builder.setView(layout)
                .setPositiveButton(R.string.noties_tracking_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startTracking();
                    }
                })
                .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

            AlertDialog dialog2 = builder.create();

            dialog = dialog2;
        }
        return dialog;
    }

	/**
	 * Both dialogs' confirm buttons end here, so the reset, toast and service start happen the
	 * same way whichever dialog was shown.
	 */
	private void startTracking() {
        // updateAppWidget with a ComponentName replaces the views of every placed instance of this
        // provider.
        remoteViews.setTextViewText(R.id.tracking, getString(R.string.label_wake));
        manager.updateAppWidget(cn, remoteViews);

        // トラッキング開始
        // DB削除
        SleepDataDatabase db = new SleepDataDatabase(this);
        db.deleteRecordTrackingDataTable();

        // 開始時刻を保存
        SharedPreferences prefs = getSharedPreferences("tracking_data_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // 前回のデータを削除
        editor.clear();
        // The clear is committed on its own, so older keys are gone before the new start time is
        // written and the file then holds only tracking_start_date.
        editor.commit();
        // 値をセット
        editor.putLong("tracking_start_date", System.currentTimeMillis());
        editor.commit();
        
        
        String offset_time_str = "0";
        int offset_time = 0;
        SharedPreferences trackingSettingPreference = getSharedPreferences(
              "alarm_common_preference", Context.MODE_PRIVATE);
        String m;
        offset_time_str = trackingSettingPreference.getString(
                getString(R.string.setting_tracking_offset_key), "0");
        // The offset setting is stored as a string of seconds. A non-numeric value would make
        // parseInt throw NumberFormatException here.
        offset_time = Integer.parseInt(offset_time_str);
        
        // Offsets under a minute are shown in seconds and longer ones in whole minutes by integer
        // division. For example, 45 gives "45" plus the seconds label, and 150 gives "2" plus the
        // minutes label, dropping the 30 seconds.
        if ( offset_time > 0 ) {
            m = getString(R.string.toast_tracking_start_offset_msg, 
                     (offset_time/60) == 0
                       ? Integer.toString(offset_time) + getString(R.string.label_second) 
                       :  Integer.toString(offset_time/60) + getString(R.string.label_minitue)
                 );
        } else {
            m = getString(R.string.toast_tracking_start_msg);
        }
        
        final String msg = m;

		// 計測開始Toast表示
        ToastService.showToast(getApplicationContext(), -1, msg);

		// 計測開始
		Intent intent = new Intent(getApplicationContext(), TrackingService.class);
        startService(intent);
        finish();
	}

	@Override
	protected void onPause() {
	   super.onPause();
	   // ブロードキャストレシーバの解除
       unregisterReceiver(mReceiver);
       // Finishing on pause means that leaving the dialog, for example by pressing Home, abandons
       // it instead of keeping it for later.
       finish();
	}

    //============================  ブロードキャストレシーバ  ============================
    /** ブロードキャストレシーバ */
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            /** 計測開始のブロードキャスト受け取った場合、終了する */
            if("jp.co.evrerio.sleep.pokemedi.tracking.TRACKING_STASRT".equals(action)) {
                // Closes the activity, and with it any open dialog, once a tracking-start
                // broadcast arrives.
                finish();
            }
        }
    };

}
