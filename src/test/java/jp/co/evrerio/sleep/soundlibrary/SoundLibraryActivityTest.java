/*
 * Robolectric tests of SoundLibraryActivity in three roles: the online sound library fed by the
 * class-wide server from AppStart, the alarm sound picker opened with the alarm editor's extras,
 * and the lull playlist opened with the lull settings' extras. Each test starts from setUp's fresh
 * install with mounted storage and English category names. It then seeds files and
 * SleepDataDatabase rows where needed and drives the views with clicks and dialog buttons.
 * AppStart.idleUntil waits for the asynchronous outcome to land in the database, the files dir,
 * the preferences or the activity result. A later tap on the same screen is preceded by
 * afterTapPause so the app's tap filter accepts it.
 */
package jp.co.evrerio.sleep.soundlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.jsonbean.ApiKey;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;


/** The sound library and the alarm sound picker, with the server stand-in as the sound server. */
@RunWith(RobolectricTestRunner.class)
public class SoundLibraryActivityTest {

    /**
     * Reset by setUp before each test; used for the files dir, string resources, preferences and
     * every SleepDataDatabase opened by the tests.
     */
    private Application context;

    /**
     * As a ClassRule it is started once before the first test of the class and stopped after the
     * last one, not around each test.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Called first, before the storage shadows and the language preference are set, so those
        // settings are applied on top of the fresh install.
        AppStart.freshInstall();
        // Reports external storage as mounted. The next line registers 1 << 20 (1,048,576) blocks
        // as total, free and available for its directory, so storage-space checks see room to
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // English category names
        CommonUtil.getDefaultSharedPreferences(context).edit().putBoolean("prev_language_key", false).commit();
    }

    /** Taps closer than 300 ms apart count once (CommonUtil.oneClickEvent, on the wall clock). */
    private static void afterTapPause() {
        // Pending main-looper work runs first so the previous tap's handlers finish. Idling does
        // not move the wall clock, so only a real sleep of 310 ms, 10 ms past the 300 ms window,
        // lets the next tap through.
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            // An interrupted sleep may be shorter than the window, so the test fails here instead
            // of going on with a tap that could be dropped.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly.
     * contentEquals compares characters, so styled text matches too, but a substring does not. A
     * tree with no such view gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The library opened from the menu lists the server's categories. */
    private SoundLibraryActivity openLibrary() {
        SoundLibraryActivity activity = Robolectric.buildActivity(SoundLibraryActivity.class).setup().get();
        // setup() takes the activity through create to resume, but the categories arrive from the
        // server asynchronously, so this waits until the category name is shown anywhere in the
        // window.
        AppStart.idleUntil(() -> shows(activity.getWindow().getDecorView(), "Wake-up tones"));
        return activity;
    }

    /** The alarm category's list, and the row of the sound with this title. */
    private View row(SoundLibraryActivity activity, String title) {
        // Opens the ALARM list for category id "a1" by calling the activity directly instead of
        // tapping a category. Idling then lets the list fragment attach so the ListView is in the
        // layout.
        activity.showSoundList(OriginalSoundData.SoundType.ALARM.name(), "a1", null, null, null);
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OriginalSoundData data = (OriginalSoundData) list.getAdapter().getItem(i);
            if (title.equals(data.getSongName())) {
                // A fresh row view is built from the adapter instead of finding an on-screen
                // child, so the row exists even if the ListView has not laid it out, and its click
                // listeners come from the adapter.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Reached when no item of the a1 list has this song name.
        throw new AssertionError(title + " not listed");
    }

    private Fragment listFragment(SoundLibraryActivity activity) {
        // Looks up by the simple class name as tag; returns null if the list fragment is not
        // attached under that tag.
        return activity.getSupportFragmentManager().findFragmentByTag(SoundLibraryListFragment.class.getSimpleName());
    }

    @Test
    public void libraryListsTheServerCategories() {
        SoundLibraryActivity activity = openLibrary();
        assertTrue(shows(activity.getWindow().getDecorView(), "Wake-up tones"));
    }

    /** A free sound, confirmed, is downloaded from the sound server into the app and added to the alarm sounds. */
    @Test
    public void freeSoundIsDownloadedIntoTheAlarmSounds() {
        SoundLibraryActivity activity = openLibrary();
        View bell = row(activity, "Bell");
        // Takes btnFree when it is visible and btnGet otherwise, so the test works with whichever
        // of the two the adapter shows for this free sound.
        View get = bell.findViewById(R.id.btnFree).getVisibility() == View.VISIBLE
                ? bell.findViewById(R.id.btnFree) : bell.findViewById(R.id.btnGet);
        // The list was just opened, and the pause lets the one-click filter accept this first tap
        // on the row.
        afterTapPause();
        get.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The download is expected under filesDir, in the ALARM type's sub-path, as a001.mp4.
        File sound = new File(new File(context.getFilesDir(), OriginalSoundData.SoundType.ALARM.getPath()), "a001.mp4");
        // The database registration is awaited first. The length check after it then shows the
        // file got content, not just an empty file.
        AppStart.idleUntil(() -> new SleepDataDatabase(context).isExistAvailableAlarmSound(sound.getAbsolutePath()));
        assertTrue(sound.length() > 0);
    }

    /** A paid sound is locked for a free user; the lock offers premium. */
    @Test
    public void lockedSoundOffersPremium() {
        SoundLibraryActivity activity = openLibrary();
        View refreshing = row(activity, "Refreshing");
        // The fresh install leaves the user on the free plan, so the paid row shows btnLock.
        assertEquals(View.VISIBLE, refreshing.findViewById(R.id.btnLock).getVisibility());

        refreshing.findViewById(R.id.btnLock).performClick();

        // The promotion dialog goes into the list fragment's child fragment manager, tagged with
        // the dialog class's full name, not into the activity's manager.
        assertNotNull(listFragment(activity).getChildFragmentManager()
                .findFragmentByTag(DialogUtil.LockPremiumPromotionFragment.class.getName()));
    }

    /** Tapping a sound not downloaded streams its sample from the address the server gives. */
    @Test
    public void previewStreamsFromTheServer() {
        // Stores an API key and a login before the activity opens, so the preview request has
        // them.
        signIn();
        // Every data source reports a 1000 ms duration and zero preparation delay, so prepare
        // completes and the player can go on to STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-slot array lets the lambda below record the shadow of the player the app creates,
        // which a plain local variable could not take from inside the lambda.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        SoundLibraryActivity activity = openLibrary();
        View refreshing = row(activity, "Refreshing");

        afterTapPause();
        // Tapping the row body picks the sound for preview; the play button belongs to the
        // soundController bar of the activity, not to the row.
        refreshing.findViewById(R.id.main).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.soundController).findViewById(R.id.btnPlay).performClick();

        // Reads the shadow's data source by reflection. Its string must start with the sound_url
        // resource followed by alarm/a006.mp4?Expires=, so a local file path or an address without
        // that query does not satisfy the wait.
        AppStart.idleUntil(() -> player[0] != null && player[0].getDataSource() != null
                && String.valueOf((Object) ReflectionHelpers.getField(player[0].getDataSource(), "dataSource"))
                        .startsWith(context.getString(R.string.sound_url) + "alarm/a006.mp4?Expires="));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    /** An API key and a user on the server, as the top screen and the chat get them. */
    private void signIn() {
        // Gives the app's package info a signature in the shadow package manager before the API
        // key request that follows.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        // AppStart.call turns the callback API into a blocking call that returns its result. The
        // api_key under "json_param" is stored before getSerialKey is called.
        CommonUtil.setApiKey(context, AppStart.<Map<String, ApiKey>>call(cb -> ApiManager.getInstance().getApiKey(cb)).get("json_param").api_key);
        UserKeyWrapper.UserKey key = AppStart.<UserKeyWrapper>call(cb -> ApiManager.getInstance().getSerialKey(context, cb)).json_param;
        // Saves the server's user_key and id as the login, with false as the third argument.
        CommonUtil.setLogin(context, key.user_key, key.id, false);
    }

    // --- the alarm sound picker (SoundLibraryActivity opened by the alarm editor) ---

    /** A downloaded alarm sound in the alarm's list, as a download from the library leaves it. */
    private String downloadedAlarmSound() throws Exception {
        // Reproduces what a finished download leaves: a file in the ALARM directory, a
        // downloaded-sound row with song id a008, and the file's absolute path among the available
        // alarm sounds.
        File dir = new File(context.getFilesDir(), OriginalSoundData.SoundType.ALARM.getPath());
        dir.mkdirs();
        File file = new File(dir, "a008.mp4");
        // The file is created empty; the tests rely only on its path.
        new FileOutputStream(file).close();
        OriginalSoundData data = new OriginalSoundData("Bossa", "a008.mp4", OriginalSoundData.SoundType.ALARM);
        data.setSongId("a008");
        data.setDescription("");
        SleepDataDatabase db = new SleepDataDatabase(context);
        db.insertDownloadSound(data);
        db.insertAvailableAlarmSound(file.getAbsolutePath());
        // The absolute path is returned because that is the form stored as an available alarm
        // sound and handed back by the picker.
        return file.getAbsolutePath();
    }

    private SoundLibraryActivity openPicker(int alarmId) {
        // The "from" extra makes the activity act as the alarm editor's picker, with the bundled
        // asset a001 as the current sound. alarm_id is the alarm whose random targets get stored;
        // the tests pass 7 for the random case and -1 otherwise.
        Intent intent = new Intent(context, SoundLibraryActivity.class)
                .putExtra("from", "AlarmSettingActivity")
                .putExtra("sound_res_path", "assets:alarm/a001.mp4")
                .putExtra("alarm_id", alarmId);
        SoundLibraryActivity activity = Robolectric.buildActivity(SoundLibraryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        // At least two items are awaited: the tests below use the row at adapter position 1 for
        // the seeded a008 sound.
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        afterTapPause();
        return activity;
    }

    /** The sound tapped in the alarm's list is handed back to the alarm editor. */
    @Test
    public void pickedSoundIsReturnedToTheAlarm() throws Exception {
        String path = downloadedAlarmSound();
        SoundLibraryActivity activity = openPicker(-1);
        RecyclerView list = activity.findViewById(R.id.listView);

        // Tapping row 1 selects the seeded sound. Back then sets RESULT_OK with that sound's path
        // as sound_res_path and finishes the picker.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.main).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("sound_res_path"));
        assertTrue(activity.isFinishing());
    }

    /** Random plays one of the chosen sounds: the alarm gets "random:" and the sounds become its targets. */
    @Test
    public void randomStoresTheTargetsOfTheAlarm() throws Exception {
        String path = downloadedAlarmSound();
        SoundLibraryActivity activity = openPicker(7);

        // Shuffle turns on random play. After back, the targets for alarm 7 are written
        // asynchronously, so the database is polled before the result intent is read.
        activity.findViewById(R.id.btnShuffle).performClick();
        ShadowLooper.idleMainLooper();
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppStart.idleUntil(() -> new SleepDataDatabase(context).getRandomSoundTargets(7).contains(path));

        assertEquals("random:", shadowOf(activity).getResultIntent().getStringExtra("sound_res_path"));
        // The targets hold both the seeded download and the current asset sound passed in the
        // intent.
        assertTrue(new SleepDataDatabase(context).getRandomSoundTargets(7).contains("assets:alarm/a001.mp4"));
    }

    /** A sound removed from the alarm's list in edit mode, after its confirmation, is gone from the alarm sounds. */
    @Test
    public void alarmSoundIsRemovedInEditMode() throws Exception {
        String path = downloadedAlarmSound();
        SoundLibraryActivity activity = openPicker(-1);
        RecyclerView list = activity.findViewById(R.id.listView);

        // Edit mode is turned on, then btnRemove and btnTrash on the same row are tapped in that
        // order, each after a pause. The confirmation that follows is a framework AlertDialog,
        // unlike the appcompat one in the playlist test.
        activity.findViewById(R.id.btnEdit).performClick();
        afterTapPause();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnRemove).performClick();
        afterTapPause();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnTrash).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The removal reaches the database asynchronously after the confirmation, so the test
        // waits for the path to be gone.
        AppStart.idleUntil(() -> !new SleepDataDatabase(context).isExistAvailableAlarmSound(path));
    }

    // --- the lull playlist (SoundLibraryActivity opened by the lull settings) ---

    /** Three downloaded lull sounds in the playlist; returns their paths. */
    private String[] lullPlaylist() throws Exception {
        // Creates three empty files in the SLEEP_INC directory. Each name is "s00" plus 7+i, so i
        // = 0 gives s007 and i = 2 gives s009.
        File dir = new File(context.getFilesDir(), OriginalSoundData.SoundType.SLEEP_INC.getPath());
        dir.mkdirs();
        SleepDataDatabase db = new SleepDataDatabase(context);
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "s00" + (7 + i) + ".mp4");
            new FileOutputStream(file).close();
            OriginalSoundData data = new OriginalSoundData("Sound " + i, file.getName(), OriginalSoundData.SoundType.SLEEP_INC);
            data.setSongId("s00" + (7 + i));
            data.setDescription("");
            db.insertDownloadSound(data);
            // Appended in order, so paths[0] is the first playlist entry and is expected at
            // adapter position 0.
            db.insertPlayList(file.getAbsolutePath());
            paths[i] = file.getAbsolutePath();
        }
        return paths;
    }

    private SoundLibraryActivity openPlaylist() {
        // Opened as the lull settings' playlist; the wait asks for at least four items, one more
        // than the three seeded sounds.
        Intent intent = new Intent(context, SoundLibraryActivity.class).putExtra("from", "InducingSoundSettingActivity");
        SoundLibraryActivity activity = Robolectric.buildActivity(SoundLibraryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);
        afterTapPause();
        return activity;
    }

    /** Shuffle of the playlist is stored for the night's playback. */
    @Test
    public void playlistShuffleIsStored() throws Exception {
        lullPlaylist();
        SoundLibraryActivity activity = openPlaylist();

        // The preference is checked right after the click with no idling, so the shuffle flag is
        // written during the click itself.
        activity.findViewById(R.id.btnShuffle).performClick();

        // Read from the alarm_common_preference file under sleep_sound_shuffle_key; a missing key
        // reads as false.
        assertTrue(CommonUtil.getSharedPreferences(context, "alarm_common_preference").getBoolean("sleep_sound_shuffle_key", false));
    }

    /** In edit mode a sound is removed from the playlist after its confirmation. */
    @Test
    public void playlistSoundIsRemovedInEditMode() throws Exception {
        String[] paths = lullPlaylist();
        SoundLibraryActivity activity = openPlaylist();
        RecyclerView list = activity.findViewById(R.id.listView);

        activity.findViewById(R.id.btnEdit).performClick();
        // After the edit tap the rows are rebound, so the test waits until a view holder exists at
        // position 0 before tapping in it.
        AppStart.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        afterTapPause();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemove).performClick();
        afterTapPause();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnTrash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Only paths[0] must go; the other two staying shows that a single entry was deleted, not
        // the whole playlist.
        AppStart.idleUntil(() -> !new SleepDataDatabase(context).getPlayList().contains(paths[0]));
        assertTrue(new SleepDataDatabase(context).getPlayList().containsAll(java.util.Arrays.asList(paths[1], paths[2])));
    }

    // --- preset and device sounds ---

    /** The device's sound store: one alarm tone. */
    public static class DeviceSounds extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // is_alarm is included so the app's preset query sees the row as an alarm tone.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, "is_alarm", MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[] {5, "Morning chime", "Device", 1, "/system/media/audio/alarms/chime.ogg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A preset tone of the device, imported, joins the alarm sounds. */
    @Test
    public void presetSoundIsImportedIntoTheAlarmSounds() {
        // Installed before the activity opens, so its preset list reads only the single row above.
        Robolectric.setupContentProvider(DeviceSounds.class, MediaStore.AUTHORITY);
        SoundLibraryActivity activity = openLibrary();
        activity.showPresetSound(OriginalSoundData.SoundType.ALARM.name(), true);
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.listView);
        // The preset rows reach the adapter asynchronously, so the test waits for at least one.
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Row 0 is the only row; Import on it opens a confirmation whose positive button imports
        // the tone.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnImport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // After import the item's path is the content URI built from row id 5, on the external or
        // the internal volume, and the same string is what the alarm sound list holds.
        String imported = ((jp.co.evrerio.sleep.setting.SoundResource) list.getAdapter().getItem(0)).getPath();
        assertTrue(imported.matches("content://media/(external|internal)/audio/media/5"));
        assertTrue(new SleepDataDatabase(context).getAvailableAlarmSoundList().contains(imported));
    }
}
