/*
 * Exercises the list of favourite snore recordings: unstarring a row, the premium lock on
 * uploading to Drive, and a premium upload through Google sign-in. SERVER is started once for the
 * class. Before each test, setUp resets the app, creates an empty file snoer/1/c.m4a and stores a
 * recording with path "1/c.m4a" as a favourite, so the list opens with one row. After each test,
 * clearStore drops any purchase, so premium bought in one test does not carry into the next.
 * Nights supplies the premium purchase and the export steps.
 */
package jp.co.evrerio.sleep.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;

import java.io.File;
import java.nio.file.Files;

import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


/** Favourite snore recordings. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListActivityTest {

    private Application context;
    private SnoreData favourite;

    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @After
    public void clearStore() {
        BillingClient.clearPurchases();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppStart.freshInstall();
        // The file goes under snoer/ followed by the recording's path; the last test relies on the
        // same layout when its exported file holds the bytes written to snoer/1/d.m4a.
        File dir = new File(context.getFilesDir(), "snoer/1");
        dir.mkdirs();
        new File(dir, "c.m4a").createNewFile();
        favourite = new SnoreData();
        favourite.path = "1/c.m4a";
        // Start and end are 10000 ms, ten seconds, apart.
        favourite.start_date = 1700000000000L;
        favourite.end_date = 1700000010000L;
        SleepDataDatabase db = new SleepDataDatabase(context);
        // The recording is stored first and then added as a favourite; the first test identifies
        // it afterwards by favourite.favorite_id.
        db.insertSnoreRecordSoundTable(favourite, 1);
        db.addSnoreDataToFavorite(favourite);
    }

    /** A recording unstarred in the list is no longer a favourite once the list is left. */
    @Test
    public void unstarredRecordingLeavesTheFavourites() {
        ActivityController<FavoriteListActivity> controller = Robolectric.buildActivity(FavoriteListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.favoriteListView);
        // One row: the favourite added in setUp.
        assertEquals(1, list.getAdapter().getCount());

        // Builds row 0 through the adapter and taps its star, as a tap on the shown row would.
        list.getAdapter().getView(0, null, list).findViewById(R.id.star).performClick();
        ShadowLooper.idleMainLooper();
        controller.get().finish();
        // finish followed by pause, stop and destroy walks the whole exit, so any write made on
        // leaving has run before the database is read.
        controller.pause().stop().destroy();

        // Matching by favorite_id means other favourites, if there are any, do not affect the
        // result.
        assertTrue(new SleepDataDatabase(context).getFavoriteList().stream().noneMatch(s -> s.favorite_id.equals(favourite.favorite_id)));
    }

    /** Upload to Drive is premium: a free user gets the premium offer, not the sign-in. */
    @Test
    public void uploadToDriveIsPremium() {
        FavoriteListActivity activity = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.favoriteListView);
        // Selecting row 0 comes first because the export button acts on the selected recording.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        activity.findViewById(R.id.report_record_detail_snore_controller_export).performClick();

        // The premium offer is looked up by its class name as fragment tag, and its presence is
        // the whole check.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DialogUtil.LockPremiumPromotionFragment.class.getName()));
    }

    /** With premium bought, the upload signs in to Google (a cancel ends it quietly) and saves the selected recording. */
    @Test
    public void withPremiumTheUploadSignsInAndSavesTheSelectedRecording() throws Exception {
        File clip = new File(context.getFilesDir(), "snoer/1/d.m4a");
        // Three known bytes, so the exported copy can be compared byte for byte.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        SnoreData earlier = new SnoreData();
        earlier.path = "1/d.m4a";
        // The second favourite starts 60000 ms, one minute, before the first and lasts ten
        // seconds.
        earlier.start_date = favourite.start_date - 60000;
        earlier.end_date = favourite.start_date - 50000;
        SleepDataDatabase db = new SleepDataDatabase(context);
        db.insertSnoreRecordSoundTable(earlier, 1);
        db.addSnoreDataToFavorite(earlier);
        // the clip as the device's player reads it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Nights.buyPremium();
        FavoriteListActivity activity = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.favoriteListView);
        // Row 1 is clicked, and the name asserted below shows it is expected to be the earlier
        // d.m4a.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Nights.settle();

        // The first export is cancelled at the Google sign-in: RESULT_CANCELED with no data.
        Shadows.shadowOf(activity).receiveResult(Nights.askToExport(activity, FavoriteListActivity.UploadDriveDialogFragment.class),
                Activity.RESULT_CANCELED, null);
        Nights.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));

        // A second try signs in and exports; the written file must carry the clip's name and its
        // three bytes.
        File saved = Nights.signInAndExport(activity, Nights.askToExport(activity, FavoriteListActivity.UploadDriveDialogFragment.class));
        assertEquals("d.m4a", saved.getName());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
    }
}
