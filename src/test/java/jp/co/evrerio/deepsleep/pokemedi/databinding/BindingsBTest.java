/*
 * Inflates each listed view binding through one Material-themed inflater, grouped by app area, so
 * that a view missing from a layout or bound with another type fails the test that lists it.
 * set_area is the exception: its layout holds a map fragment, so it is inflated through a started
 * FragmentActivity, and the test then checks that the fragment was really added. The shared THEME
 * keeps the activity and the plain inflater on the same theme.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import jp.co.evrerio.deepsleep.pokemedi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Inflates the layouts of the binding classes PresetColorItem ... WebviewLayout, so that a view
 * missing from a layout or of another type than its binding's fails the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsBTest {

  /**
   * Has the shape of every generated binding's static inflate(LayoutInflater), so method
   * references fit the varargs.
   */
  private interface Inflate {
    ViewBinding inflate(LayoutInflater inflater);
  }

  /**
   * Material Components widgets need this theme to inflate; the activity and the plain inflater
   * both use it.
   */
  private static final int THEME =
      com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar;

  private static void inflateAll(Inflate... bindings) {
    // A context wrapper is enough for layouts without fragments; set_area is handled apart.
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), THEME));
    // Stops at the first binding that throws, leaving the rest of that list unchecked in that run.
    for (Inflate binding : bindings) {
      assertNotNull(binding.inflate(inflater).getRoot());
    }
  }

  /**
   * Sign-in, area selection, Smartpass, user attributes, tutorial and review dialogs.
   */
  @Test
  public void topAndAccount() {
    // set_area holds the map fragment, which only an activity's inflater can add.
    ActivityController<FragmentActivity> controller =
        Robolectric.buildActivity(FragmentActivity.class);
    // The theme must be set before setup runs onCreate; set later, the views the activity inflates
    // would not get the Material theme.
    controller.get().setTheme(THEME);
    // setup moves the activity through create, start and resume, so its fragment manager can take
    // fragments added during inflation.
    FragmentActivity activity = controller.setup().get();
    // The activity's own inflater is used because the fragment in the layout is added through the
    // activity's support fragment manager.
    assertNotNull(SetAreaBinding.inflate(activity.getLayoutInflater()).getRoot());
    // Finding the fragment under R.id.map shows the layout's fragment was created, not just that
    // inflation returned.
    assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.map));
    // The other layouts in this group hold no fragment, so the plain themed inflater serves.
    inflateAll(SignInWithAppleWebviewLayoutBinding::inflate,
        SleepApiDataOutputBinding::inflate, SmartpassDescriptionLayoutBinding::inflate,
        SmartpassWebviewLayoutBinding::inflate, SmartpassWifiOffLayoutBinding::inflate,
        StepMailRegistBinding::inflate, SelectUserAttributeItemBinding::inflate,
        SelectUserAttributeListBinding::inflate, SelectLifeStrengthItemBinding::inflate,
        SsaLinkBinding::inflate, TutorialIntroductionItmeBinding::inflate,
        ReleasePremiumPromotionLayoutBinding::inflate, ReviewDialogBinding::inflate,
        QuestionnaireDialogBinding::inflate, RectangleBannerDialogBinding::inflate,
        TestDriveLayoutBinding::inflate, PullToRefreshHeaderBinding::inflate);
  }

  /**
   * Shake, tracking screens, time pickers and the sensor test.
   */
  @Test
  public void alarmTrackingAndWidget() {
    inflateAll(ShakeBinding::inflate, SmartAlarmInfoDialogBinding::inflate,
        TrackingEventLogListLayoutBinding::inflate, TrackingLayoutBinding::inflate,
        SleepLayoutBinding::inflate, QuickTimePickerDialogBinding::inflate,
        TimePickerDialog2Binding::inflate, SensorTestBinding::inflate);
  }

  @Test
  public void reportAndSleepMemo() {
    // Report screens, calendar selection, sleep log and history lists.
    inflateAll(ReportCalenderBinding::inflate, ReportIntroductionItmeBinding::inflate,
        ReportRecordBinding::inflate, ReportRecordDetailListBinding::inflate,
        ReportTopBinding::inflate, ReportTopDateListItmeBinding::inflate,
        ReportTopLayoutBinding::inflate, SelectCalendarDayBinding::inflate,
        SelectCalendarHeaderBinding::inflate, SleepLogAddBinding::inflate,
        SleepHistoryListBinding::inflate, SleepReportOutputBinding::inflate,
        RatingBarBinding::inflate, WebviewDialogBinding::inflate);
  }

  /**
   * Preset colours, sleep-inducing sound volume, sound items and downloads, storage preference and
   * support chat.
   */
  @Test
  public void settingSoundAndSoundLibrary() {
    inflateAll(PresetColorItemBinding::inflate, SettingListBackgroundBinding::inflate,
        SleepInducingSoundVolBinding::inflate, SleepSoundResLayoutBinding::inflate,
        SoudPlayBinding::inflate, SoundAlbumItemBinding::inflate, SoundBuyLayoutBinding::inflate,
        SoundDownloadLayoutBinding::inflate, SoundItemBinding::inflate,
        SoundOriginalItemBinding::inflate, SoundPlaylistItemBinding::inflate,
        SoundPreDownloadDialogLayoutBinding::inflate, SoundResDefaultLayoutBinding::inflate,
        SoundResDeviceLayoutBinding::inflate, SoundResLayoutBinding::inflate,
        SoundResListBinding::inflate, SleepDownloadLibraryListItemBinding::inflate,
        StroragePreferenceChildBinding::inflate, SupportChatBinding::inflate);
  }

  /**
   * Layouts not tied to one area: the progress dialog, sharing, image zoom, tweet and web view.
   */
  @Test
  public void other() {
    inflateAll(ProcessDialogBinding::inflate, ShareAppListBinding::inflate,
        SnsImageScaleUpBinding::inflate, TweetLayoutBinding::inflate,
        WebviewLayoutBinding::inflate);
  }
}
