/*
 * Drives the sound picker, SoundResourceActivity, under Robolectric through three flows: buying a
 * paid alarm sound from its download list, downloading and then deleting a sleep sound, and
 * rebuilding the default-sound list after the activity is recreated. Before each test, install()
 * sets up the app through AppStart and gives external storage a mounted state with registered
 * space; clearStore() empties the purchases held by BillingClient afterwards. openDownloadList
 * builds the picker and waits for a non-empty list, tapDownload presses a row's download button by
 * song name, and purchasedSounds reads the owned-sound set from preferences. Every wait is
 * AppStart.idleFor with a condition and a timeout in milliseconds.
 */
package jp.co.evrerio.sleep.setting.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Set;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.AppStart;
import jp.co.evrerio.sleep.SoundBuyDialogFragment;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.util.CommonUtil;

/** Buying a paid sound in the download list of the sound picker, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SleepDownloadLibraryFragmentTest {

    /**
     * Application under test, set again by install() before each test and read by
     * purchasedSounds().
     */
    private Application app;

    /**
     * Class rule from AppStart.server(), wrapped around all tests of the class; the download lists
     * these tests wait for are filled through it.
     */
    @ClassRule
    public static final ExternalResource SERVER = AppStart.server();

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        AppStart.install(app);
        // Mounted state and StatFs figures for the external storage directory, so free-space
        // checks on that path see room: 1 << 20, which is 1,048,576, for the block count, the free
        // blocks and the available blocks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void clearStore() {
        // The purchases list in BillingClient is static, so without this step a sound bought by
        // one test would already be owned when the next test starts.
        BillingClient.clearPurchases();
    }

    /**
     * A paid sound's download button offers premium, which ends unpaid; once the store holds the sound's own purchase,
     * the list owns it and the same button downloads it as the alarm sound.
     */
    @Test
    public void aPaidSoundEndsUnpaidAndIsOwnedOnceTheStoreHoldsItsPurchase() throws Exception {
        AppStart.startAndAgree();
        // The ALARM picker opens straight on its download list, so no tab needs to be pressed
        // here.
        SoundResourceActivity picker = openDownloadList();
        // The list fragment tagged "download" owns the buy dialog in its child fragment manager,
        // not the activity's manager, which is why the waits below look there.
        Fragment list = picker.getSupportFragmentManager().findFragmentByTag("download");
        // "Refreshing" is a paid sound with nothing bought yet, so its download button opens
        // SoundBuyDialogFragment instead of a download.
        tapDownload(picker, "Refreshing");
        AppStart.idleFor(() -> list.getChildFragmentManager().findFragmentByTag(SoundBuyDialogFragment.class.getName()) != null, 5000);
        ((DialogFragment) list.getChildFragmentManager().findFragmentByTag(SoundBuyDialogFragment.class.getName()))
                .getDialog().findViewById(R.id.premium_buy_button).performClick();
        // The premium purchase ends with a fragment tagged "billing_error" on the activity; this
        // waits up to 10 seconds for it.
        AppStart.idleFor(() -> picker.getSupportFragmentManager().findFragmentByTag("billing_error") != null, 10000);

        assertNotNull(picker.getSupportFragmentManager().findFragmentByTag("billing_error"));
        // Neither premium nor the single sound may count as owned after the failed purchase.
        assertFalse(CommonUtil.isBillingPremium(app));
        assertFalse(purchasedSounds().contains("a006.mp4"));

        // the sound's own product, as the store reports it (no server checks a sound's receipt)
        BillingClient.addPurchase(BillingClient.ProductType.INAPP, new Purchase("{\"orderId\":\"GPA.0201\",\"productId\":\"a006.mp4\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token-GPA.0201\"}", ""));
        // A new picker is opened rather than the first one reused; the assertion after it shows
        // that opening the list is what copies the store's purchase of a006.mp4 into the
        // preferences set.
        SoundResourceActivity again = openDownloadList();
        assertTrue(purchasedSounds().contains("a006.mp4"));
        // Once the sound is owned, the same button now opens DownloadDialogFragment on the
        // activity's own manager, and its positive button starts the download.
        tapDownload(again, "Refreshing");
        String confirm = SleepDownloadLibraryFragment.DownloadDialogFragment.class.getName();
        AppStart.idleFor(() -> again.getSupportFragmentManager().findFragmentByTag(confirm) != null, 3000);
        ((AlertDialog) ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag(confirm)).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView selected = again.findViewById(R.id.sound_res_select_title);
        // The selected title changes only after the download finishes and the sound is set;
        // contentEquals is used because getText returns a CharSequence.
        AppStart.idleFor(() -> "Refreshing".contentEquals(selected.getText()), 10000);

        assertEquals("Refreshing", selected.getText().toString());
    }

    /** A downloaded sleep sound joins the playlist; deleting it removes the file and its playlist entry. */
    @Test
    public void deletedSleepSoundLeavesThePlaylist() {
        AppStart.startAndAgree();
        // SLEEP_INC opens on its playlist, so the helper presses the download tab before it waits
        // for rows.
        SoundResourceActivity picker = openDownloadList(OriginalSoundData.SoundType.SLEEP_INC);
        tapDownload(picker, "Brown noise");
        String confirm = SleepDownloadLibraryFragment.DownloadDialogFragment.class.getName();
        AppStart.idleFor(() -> picker.getSupportFragmentManager().findFragmentByTag(confirm) != null, 3000);
        ((AlertDialog) ((DialogFragment) picker.getSupportFragmentManager().findFragmentByTag(confirm)).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Expected destination under the app's files directory; the playlist stores the file's
        // absolute path, which is what the wait compares.
        File sound = new File(app.getFilesDir(), "sleep/s002.mp4");
        // The playlist gaining the path is the signal that the download has finished; a new
        // database object is built on each poll.
        AppStart.idleFor(() -> new SleepDataDatabase(app).getPlayList().contains(sound.getAbsolutePath()), 10000);
        assertTrue(sound.exists());

        ListView list = picker.findViewById(R.id.sound_list);
        // The long-click listener is called directly with a null view and with i as both position
        // and id; the loop does not stop at a match, so every row named "Brown noise" is
        // long-clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Brown noise".equals(((OriginalSoundData) list.getAdapter().getItem(i)).getSongName())) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
            }
        }
        // The long click opens DeleteDialogFragment, whose positive button confirms the deletion.
        String delete = SleepDownloadLibraryFragment.DeleteDialogFragment.class.getName();
        AppStart.idleFor(() -> picker.getSupportFragmentManager().findFragmentByTag(delete) != null, 3000);
        ((AlertDialog) ((DialogFragment) picker.getSupportFragmentManager().findFragmentByTag(delete)).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idleFor(() -> !sound.exists(), 3000);

        assertFalse(sound.exists());
        // A new database object reads the playlist after the delete, so the check sees what was
        // stored rather than a cached list.
        assertFalse(new SleepDataDatabase(app).getPlayList().contains(sound.getAbsolutePath()));
    }

    /** After a rotation the default sounds' list is built with the new picker, not the destroyed one. */
    @Test
    public void rotatedPickerListsDefaultSoundsWithTheNewActivity() {
        // Empty current sound path and ALARM type; the controller is kept so the activity can be
        // recreated afterwards.
        Intent intent = new Intent(app, SoundResourceActivity.class).putExtra("sound_res_path", "")
                .putExtra(SoundResourceActivity.BUNDLE_SOUND_TYPE, OriginalSoundData.SoundType.ALARM.ordinal());
        ActivityController<SoundResourceActivity> picker = Robolectric.buildActivity(SoundResourceActivity.class, intent).setup();
        // The default tab swaps the list to the built-in sounds; the wait makes sure the first
        // activity has built its adapter before the rotation.
        picker.get().findViewById(R.id.sound_default).performClick();
        AppStart.idleFor(() -> ((ListView) picker.get().findViewById(R.id.sound_list)).getAdapter() != null, 10000);
        // recreate() destroys the activity and builds a new one, and picker.get() then returns the
        // new instance.
        picker.recreate();
        ListView list = picker.get().findViewById(R.id.sound_list);
        AppStart.idleFor(() -> list.getAdapter() != null, 10000);

        // The adapter's context must be the new activity; an adapter built on the destroyed one
        // would fail this identity check.
        assertSame(picker.get(), ((ArrayAdapter<?>) list.getAdapter()).getContext());
    }

    /** The picker for an alarm sound opens on its download list; returns once the server's list is shown. */
    private SoundResourceActivity openDownloadList() {
        return openDownloadList(OriginalSoundData.SoundType.ALARM);
    }

    /** Other sound types open on their playlist, so the download tab is picked. */
    private SoundResourceActivity openDownloadList(OriginalSoundData.SoundType type) {
        Intent intent = new Intent(app, SoundResourceActivity.class)
                .putExtra("sound_res_path", "")
                .putExtra(SoundResourceActivity.BUNDLE_SOUND_TYPE, type.ordinal());
        SoundResourceActivity activity = Robolectric.buildActivity(SoundResourceActivity.class, intent).setup().get();
        // Only ALARM opens on the download list, so every other type needs the download tab
        // pressed first.
        if (type != OriginalSoundData.SoundType.ALARM) {
            activity.findViewById(R.id.sound_download).performClick();
        }
        // Waits up to 10 seconds until the list exists and its adapter holds at least one row.
        AppStart.idleFor(() -> {
            ListView list = activity.findViewById(R.id.sound_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        }, 10000);
        return activity;
    }

    /**
     * The row is built with adapter.getView and a null convertView instead of taken from the
     * ListView's children, so rows that are not laid out can still be pressed. Only the first row
     * with a matching name is used, its download button must be visible, and an AssertionError is
     * thrown if no row matches.
     */
    private static void tapDownload(SoundResourceActivity activity, String title) {
        ListView list = activity.findViewById(R.id.sound_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((OriginalSoundData) list.getAdapter().getItem(i)).getSongName())) {
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(View.VISIBLE, row.findViewById(R.id.download_button).getVisibility());
                row.findViewById(R.id.download_button).performClick();
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private Set<String> purchasedSounds() {
        // Set.of() is an empty set returned when the preference key is absent, so a fresh install
        // owns nothing.
        return CommonUtil.getDefaultSharedPreferences(app).getStringSet("purchase_sound_key", Set.of());
    }
}
