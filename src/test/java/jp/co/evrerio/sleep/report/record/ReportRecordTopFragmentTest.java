/*
 * Robolectric tests of one night's page under the Record tab of the top activity. setUp stores two
 * sleep-memo masters and one night, opens TopActivity, selects the tab at index 2 and finds the
 * record page among the child fragments of ReportReocrdFragment. The tests then drive that page: a
 * rating radio button, the memo editor and the share button, and check the database and the
 * intents that result.
 */
package jp.co.evrerio.sleep.report.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.report.ReportReocrdFragment;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSelectFragment;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** One night's page on the Record tab: its rating and advice, its memos, its picture to share. */
@RunWith(RobolectricTestRunner.class)
public class ReportRecordTopFragmentTest {

    private SleepDataDatabase db;
    private TopActivity activity;
    private TrackingData night;
    private Fragment page;

    @Before
    public void setUp() throws Exception {
        db = Nights.freshDatabase();
        db.insertSleepMemoMaster("coffee");
        db.insertSleepMemoMaster("beer");
        night = Nights.store(db, Nights.night(0, 1));
        activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.mainTab)).getTabAt(2).select();
        Nights.settle();
        // The Record tab's fragment is found by its class-name tag, and the pages are its
        // children, not the activity's.
        Fragment record = activity.getSupportFragmentManager().findFragmentByTag(ReportReocrdFragment.class.getName());
        for (Fragment f : record.getChildFragmentManager().getFragments()) {
            // The child manager can hold more than one page. Only pages whose view exists count,
            // and the loop keeps the last match.
            if (f instanceof ReportRecordTopFragment && f.getView() != null) {
                page = f;
            }
        }
        assertNotNull(page);
    }

    @Test
    public void aRatingIsSavedAndItsAdviceShown() throws Exception {
        Nights.click(page.requireView().findViewById(R.id.radio3));
        Nights.settle();
        // The button radio3 stores a rating of 4.
        assertEquals(4, db.getTrackingData(night.getId()).getSelf_rate());
        TextView advice = page.requireView().findViewById(R.id.sleepAdviceTextView);
        assertFalse(advice.getText().toString().isEmpty());
        // The shown advice must be exactly the text that getComment returns, not just some text.
        assertEquals(((ReportRecordTopFragment) page).getComment(), advice.getText().toString());
    }

    @Test
    public void memosAreAttachedToTheNight() throws Exception {
        Nights.click(page.requireView().findViewById(R.id.btnEditSleepMemo));
        Nights.settle();
        Fragment select = activity.getSupportFragmentManager().findFragmentByTag(SleepMemoSelectFragment.class.getName());
        ListView memos = select.requireView().findViewById(R.id.listView);
        // Without a layout pass the ListView has no child rows to tap.
        Nights.layOut(select.requireView());
        // Row 1 is the second master inserted, "beer", so only that memo should be attached.
        Nights.tap(select.requireView(), memos.getChildAt(1));
        Nights.click(select.requireView().findViewById(R.id.btnDone));
        Nights.settle();
        assertEquals(Arrays.asList("beer"), db.getTrackingData(night.getId()).sleep_memo);
    }

    @Test
    public void theNightIsSharedAsAPicture() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.share";
        app.activityInfo.name = "Share";
        // A resolvable ACTION_SEND for image/jpeg is registered so the share has a target app to
        // offer.
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app);

        Nights.click(page.requireView().findViewById(R.id.report_record_top_share_button));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser, and the real send intent is carried inside it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is served through the app's FileProvider authority rather than as a raw file
        // path.
        assertEquals("jp.co.evrerio.deepsleep.pokemedi.fileprovider", image.getAuthority());
        // A stream that opens shows the picture was actually written before the share started.
        assertNotNull(activity.getContentResolver().openInputStream(image));
    }
}
