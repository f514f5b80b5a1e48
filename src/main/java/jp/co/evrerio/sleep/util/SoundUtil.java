package jp.co.evrerio.sleep.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

/**
 * Sound paths and stream volumes for the alarm, lull sounds and previews.
 */
public class SoundUtil {

    /** The device's alarm sound as a URI string (what an alarm without a chosen sound plays). */
    public static String getDeviceDefaultSound(Context context) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        return (uri != null ? uri : Settings.System.DEFAULT_ALARM_ALERT_URI).toString();
    }

    /** The MediaStore URI of the audio file at path, null when MediaStore does not know it. */
    public static Uri getSoundUriForPath(Context context, String path) {
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(collection,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getStreamMusicVolum(AudioManager audioManager) {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getStreamMusicVolum(Context context, AudioManager audioManager) {
        return getStreamMusicVolum(context, AudioManager.STREAM_MUSIC, audioManager);
    }

    public static int getStreamMusicVolum(Context context, int streamType, AudioManager audioManager) {
        return audioManager.getStreamVolume(streamType);
    }

    /**
     * Sets a stream's volume; a change the system refuses (Do Not Disturb) is skipped.
     */
    public static void setStreamVolume(Context context, AudioManager audioManager, int streamType, int volume, int flags) {
        try {
            audioManager.setStreamVolume(streamType, volume, flags);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
