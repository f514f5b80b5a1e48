/*
 * Reaches SleepMemoEditFragment the way a user does: the third tab of TopActivity, the record page
 * of a stored night, its memo button, then the edit button of SleepMemoSelectFragment. The last
 * row of the memo list adds a memo. Its dialog's positive button lets a memo be typed, here "tea",
 * and its negative button opens SleepMemoPresetFragment, where the first preset is picked. memos
 * reads the ids in the order getSleepMemoMaster returns them, and the checks rely on that order.
 */
package jp.co.evrerio.sleep.sleepmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.report.Nights;
import jp.co.evrerio.sleep.report.ReportReocrdFragment;
import jp.co.evrerio.sleep.report.record.ReportRecordTopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The memo list, edited from a night's memo choice: a memo typed in, then presets added. */
@RunWith(RobolectricTestRunner.class)
public class SleepMemoEditFragmentTest {

    /**
     * Ids in the order the database returns them, so index 1 is the memo added after "coffee".
     */
    private static List<String> memos(SleepDataDatabase db) {
        List<String> ids = new ArrayList<>();
        for (SleepMemoMaster m : db.getSleepMemoMaster()) {
            ids.add(m.getId());
        }
        return ids;
    }

    /** The list's last row, the one that adds a memo, as the laid-out screen shows it. */
    private static View addRow(View screen, RecyclerView list) {
        // The RecyclerView has no child views until the screen is laid out; the last child is then
        // the add row.
        Nights.layOut(screen);
        return list.getChildAt(list.getChildCount() - 1);
    }

    @Test
    public void aMemoIsTypedInAndPresetsAreAdded() throws Exception {
        SleepDataDatabase db = Nights.freshDatabase();
        db.insertSleepMemoMaster("coffee");
        // A stored night gives the record page a night whose memos can be edited.
        Nights.store(db, Nights.night(0, 1));
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.mainTab)).getTabAt(2).select();
        Nights.settle();
        Fragment record = activity.getSupportFragmentManager().findFragmentByTag(ReportReocrdFragment.class.getName());
        Fragment page = null;
        // The pager may hold several record pages; only one with a created view is used, and the
        // last match wins.
        for (Fragment f : record.getChildFragmentManager().getFragments()) {
            if (f instanceof ReportRecordTopFragment && f.getView() != null) {
                page = f;
            }
        }
        Nights.click(page.requireView().findViewById(R.id.btnEditSleepMemo));
        Nights.settle();
        Fragment select = activity.getSupportFragmentManager().findFragmentByTag(SleepMemoSelectFragment.class.getName());
        Nights.click(select.requireView().findViewById(R.id.btnEdit));
        Nights.settle();
        Fragment edit = activity.getSupportFragmentManager().findFragmentByTag(SleepMemoEditFragment.class.getName());
        assertNotNull(edit);

        RecyclerView list = edit.requireView().findViewById(R.id.sleepMemoListPull);
        View add = addRow(edit.requireView(), list);
        Nights.tap(edit.requireView(), add.findViewById(R.id.listAddLayout));
        // The positive button chooses typing: the add row's EditText is then filled in, and
        // IME_ACTION_DONE submits it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        EditText text = add.findViewById(R.id.editText);
        text.setText("tea");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Nights.settle();
        // "tea" lands at index 1, after "coffee".
        assertEquals("tea", memos(db).get(1));

        // The add row is fetched again after a fresh layout, because the list has gained a row
        // since the last fetch.
        add = addRow(edit.requireView(), list);
        Nights.tap(edit.requireView(), add.findViewById(R.id.listAddLayout));
        // The negative button chooses presets, which opens SleepMemoPresetFragment on the
        // activity's manager.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Fragment preset = activity.getSupportFragmentManager().findFragmentByTag(SleepMemoPresetFragment.class.getName());
        assertTrue(preset instanceof SleepMemoPresetFragment);
        ListView presets = preset.requireView().findViewById(R.id.listView);
        // The preset ListView must be laid out before getChildAt(0) returns a row to tap.
        Nights.layOut(preset.requireView());
        Nights.tap(preset.requireView(), presets.getChildAt(0));
        Nights.click(preset.requireView().findViewById(R.id.btnDone));
        Nights.settle();
        String first = activity.getResources().getStringArray(R.array.sleep_memo_default_array)[0];
        // Three memos: "coffee", "tea" and the first entry of the default memo array.
        assertEquals(3, memos(db).size());
        assertTrue(memos(db).contains(first));
    }
}
