/*
 * Shows toast messages through a started service, so callers without a window can display them.
 * showToast packs either a string resource id or a literal text into an intent and starts the
 * service. onStartCommand hands each request to the main-thread handler as a display message that
 * carries the request's start id. The handler replaces any visible toast, then re-arms a single
 * 4000 ms timer that stops the service with the latest start id. onDestroy drops pending messages
 * before clearing the shared handler.
 */
package jp.co.evrerio.sleep.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

public class ToastService extends Service {
    private static final String TAG = ToastService.class.getName();


    public static final int MESSAGE_DISPLAY = 0;
    public static final int MESSAGE_TIMER = 1;

    /**
     * Static handler holding the current toast. It is created on the main thread in onCreate
     * and dropped in onDestroy, so each service instance gets its own.
     */
    private static ToastHandler mToastHandler;
    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public static void showToast(Context context, int strId, String message) {
        Intent intent = new Intent(context, ToastService.class);
        intent.putExtra(EXTRA_MESSAGE_ID, strId);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mToastHandler == null) {
            mToastHandler = new ToastHandler();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // -1 marks "no resource id", and the handler then shows the EXTRA_MESSAGE text instead.
        // Callers that want literal text pass -1 as strId.
        int textId = intent.getIntExtra(EXTRA_MESSAGE_ID, -1);
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // arg1 carries the start id so the timer can stop for this request; arg2 carries the
        // resource id and obj the text.
        Message msg = mToastHandler.obtainMessage(MESSAGE_DISPLAY, startId, textId, message);
        mToastHandler.sendMessage(msg);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mToastHandler.removeCallbacksAndMessages(null);
        mToastHandler = null;
        super.onDestroy();
    }

    private class ToastHandler extends Handler {
        private Toast mToast = null;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_DISPLAY: {
                    // Cancelling first keeps rapid requests from queueing behind one another, so
                    // only the newest toast stays up.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    if (msg.arg2 == -1) {
                        mToast = Toast.makeText(getApplication(), (String) msg.obj, Toast.LENGTH_LONG);
                    } else {
                        mToast = Toast.makeText(getApplication(), msg.arg2, Toast.LENGTH_LONG);
                    }

                    mToast.show();

                    // Dropping the earlier timer means only the most recent request's start id
                    // reaches stopSelf. For example, requests with start ids 1 and 2 sent 1 s
                    // apart stop the service at about 5 s, not 4 s.
                    removeMessages(MESSAGE_TIMER);
                    sendMessageDelayed(obtainMessage(MESSAGE_TIMER, msg.arg1,0), 4000);
                    break;
                }
                case MESSAGE_TIMER: {
                    // stopSelf(int) stops only when this is the latest start id, so a request that
                    // arrived after this timer was queued keeps the service alive.
                    stopSelf(msg.arg1);
                    break;
                }
                default: {
                }
            }
        }
    }
}
