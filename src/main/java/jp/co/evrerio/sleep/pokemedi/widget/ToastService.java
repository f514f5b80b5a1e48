/*
 * Shows toasts from a started service, so a caller that finishes at once still gets its message
 * shown. showToast puts a string resource id and a text into the start intent, and onStartCommand
 * forwards them with the start id to the shared handler. The handler replaces any toast still
 * showing and restarts a 4-second timer, and when the timer fires it stops the service for the
 * latest start id.
 */
package jp.co.evrerio.sleep.pokemedi.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

public class ToastService extends Service {

    public final static String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public final static int MESSAGE_DISPLAY = 0;
    public final static int MESSAGE_TIMER = 1;

    /**
     * Static, so every start of a service instance shares one handler and the toast it holds; it
     * is created on the main thread for each service instance and bound to its looper.
     */
    private static ToastHandler mToastHandler;

    private static final String TAG = ToastService.class.getName();

    /**
     * Runs on the main looper, because the no-argument Handler constructor binds to the looper of
     * the thread calling onCreate. arg1 carries the start id and arg2 the string resource id, with
     * -1 selecting the text in obj.
     */
    private class ToastHandler extends Handler {
        private Toast mToast = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_DISPLAY:
                if (mToast != null) {
                    mToast.cancel();
                }
                if (msg.arg2 == -1) {
                    // "-1"は例外
                    mToast = Toast.makeText(getApplication(), (String)msg.obj,
                            Toast.LENGTH_LONG);
                } else {
                    mToast = Toast.makeText(getApplication(), msg.arg2,
                            Toast.LENGTH_LONG);
                }

                mToast.show();

                removeMessages(MESSAGE_TIMER);
                sendMessageDelayed(obtainMessage(MESSAGE_TIMER, msg.arg1,
                    0), 4000);
                break;
            case MESSAGE_TIMER:
                // stopSelf(startId) stops the service only if no later start has arrived. For
                // example, starts 1 and 2 within 4 seconds leave just the timer for 2 pending,
                // since each display removes the earlier timer.
                stopSelf(msg.arg1);
                break;
            }
        }
    }

    public static void showToast(Context context, int strId, String msg) {
        Intent serviceIntent = new Intent(context, ToastService.class);
        serviceIntent.putExtra(ToastService.EXTRA_MESSAGE_ID, strId);
        serviceIntent.putExtra(ToastService.EXTRA_MESSAGE, msg);
        context.startService(serviceIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (mToastHandler == null) {
            mToastHandler = new ToastHandler();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing id reads as -1, the value that makes the handler show the text extra instead
        // of a resource.
        int msgResId = intent.getIntExtra(EXTRA_MESSAGE_ID, -1);
        String msg_str = intent.getStringExtra(EXTRA_MESSAGE);

        Message msg = mToastHandler.obtainMessage(MESSAGE_DISPLAY, startId,
                msgResId, msg_str);
        mToastHandler.sendMessage(msg);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mToastHandler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
