/*
 * Keeps one shared partial wake lock for the whole process, so the CPU stays awake until
 * releaseCpuLock is called. Both methods synchronize on the class, so calls from different threads
 * cannot race on the field.
 */
package jp.co.evrerio.sleep.tracking;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running while a tracking is recorded, screen off included.
 */
class WakeLockUtil {

    private static PowerManager.WakeLock sCpuWakeLock;

    static synchronized void acquireCpuWakeLock(Context context) {
        // An acquire while the lock is held does nothing, so one release always undoes any number
        // of acquires.
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sleep:tracking");
        sCpuWakeLock.acquire();
    }

    static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
