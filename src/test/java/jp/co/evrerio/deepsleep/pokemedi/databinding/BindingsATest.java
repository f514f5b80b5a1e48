/*
 * Smoke test for the view bindings listed in its four tests, grouped by app area. Each binding's
 * static inflate is passed as a method reference and called with one Material-themed inflater. A
 * binding's inflate throws if a view it expects is missing from the layout or has another type, so
 * any mismatch fails the test that lists it. The tests share no state.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates the layouts of the binding classes ActivitySoundLibrary ... PremiumUpgradeDialog, so that
 * a view missing from a layout or of another type than its binding's fails the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsATest {

  /**
   * Has the shape of every generated binding's static inflate(LayoutInflater), so the method
   * references can be passed as varargs.
   */
  private interface Inflate {
    ViewBinding inflate(LayoutInflater inflater);
  }

  private static void inflateAll(Inflate... bindings) {
    // Material Components widgets refuse to inflate under a non-Material theme, so the application
    // context is wrapped in a Material theme first.
    LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
        RuntimeEnvironment.getApplication(),
        com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
    // The loop stops at the first failing binding, so the bindings listed after it are not checked
    // in that run.
    for (Inflate binding : bindings) {
      // The one-argument inflate builds the layout without attaching it to a parent, so a root
      // view is all there is to check.
      assertNotNull(binding.inflate(inflater).getRoot());
    }
  }

  /**
   * Top screen, sign-in, campaign, premium and account dialogs.
   */
  @Test
  public void topAndAccount() {
    inflateAll(MainBinding::inflate, CampaignBannerDialogBinding::inflate,
        CampaignListWebviewLayoutBinding::inflate, CompleteRegistBinding::inflate,
        DaiwaDuplicateBillingDialogBinding::inflate,
        DaiwaPortalLaunchConfirmationDialogBinding::inflate,
        DialogFullscreenCampaignBinding::inflate, DialogTermsPrivacyBinding::inflate,
        DialogVerCheckBinding::inflate, ExplanatoryVideoDialogNextDispCheckLayoutBinding::inflate,
        FacebookPostLayoutBinding::inflate, FragmentDeleteAccountBinding::inflate,
        InfomationDialogBinding::inflate, InfoWebviewDialogBinding::inflate,
        IntroductionItmeBinding::inflate, LoginBinding::inflate, LoginTopItmeBinding::inflate,
        LoginWebviewActivityBinding::inflate, MailDialogLayoutBinding::inflate,
        PremiumFirstTimeFreeLayoutBinding::inflate, PremiumInductionLayoutBinding::inflate,
        PremiumIntroductionItmeBinding::inflate, PremiumUpgradeDialogBinding::inflate);
  }

  /**
   * Alarm list and settings, tracking, calibration and the home widgets' layouts.
   */
  @Test
  public void alarmTrackingAndWidget() {
    inflateAll(AlarmActionPreviewBinding::inflate, AlarmLayoutBinding::inflate,
        AlarmListGiftProgressBinding::inflate, AlarmListHeaderFooterBinding::inflate,
        AlarmListItemBinding::inflate, AlarmListLayoutBinding::inflate,
        AlarmPreferenceChildBinding::inflate, AlarmPreferenceChild2Binding::inflate,
        CalcBinding::inflate, CalibrationBinding::inflate, FullTrackingGraphBinding::inflate,
        HomeWidgetBinding::inflate, HomeWidget1Binding::inflate, HomeWidget1LongBinding::inflate,
        HomeWidget2Binding::inflate, HomeWidget2ConfigureBinding::inflate,
        HomeWidgetClockConfigureBinding::inflate, HomeWidgetClockWhiteBinding::inflate,
        HomeWidgetConfigureBinding::inflate, InfoDialogBinding::inflate);
  }

  /**
   * Report calendar, sleep analysis and sleep memo screens.
   */
  @Test
  public void reportAndSleepMemo() {
    inflateAll(CustomNotesDialogTitleBinding::inflate, DatePickerDialog2Binding::inflate,
        DialogSleepAdviceRateChangeMessageBinding::inflate,
        FragmentReportCalendarSettingBinding::inflate, FragmentSleepAnalysisTopBinding::inflate,
        FragmentSleepMemoEditBinding::inflate, FragmentSleepMemoPresetBinding::inflate,
        FragmentSleepMemoSelectBinding::inflate, ListSleepMemoEditItemBinding::inflate);
  }

  /**
   * Sound library, alarm sound selection and first alarm setup.
   */
  @Test
  public void settingAndSound() {
    inflateAll(ActivitySoundLibraryBinding::inflate, CustomDialogTitleBinding::inflate,
        DownloadLibraryBinding::inflate, DownloadLibraryListItemBinding::inflate,
        FavoriteListItemBinding::inflate, FirstAlarmSetItemBinding::inflate,
        FirstAlarmSetLayoutBinding::inflate, FragmentSoundLibraryCategoryBinding::inflate,
        FragmentSoundLibraryTopBinding::inflate, HolidayCheckboxLayoutBinding::inflate,
        ListIntroductionNewSoundItemBinding::inflate, ListSelectAlarmSoundItemBinding::inflate,
        ListSelectLullSoundItemBinding::inflate);
  }
}
