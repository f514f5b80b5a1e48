/*
 * Inflates the bindings of layouts built around the project's own views (charts, pagers,
 * indicators, waveform, tag and sound-controller views) and of the bindings written with their
 * area's classes, through one Material-themed inflater. A binding's inflate throws when a view is
 * missing or bound with another type, so a mismatch fails the test that lists it. The tests share
 * no state and are grouped by app area.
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
 * Inflates the layouts of the binding classes whose views are the project's own or the stand-ins'
 * (charts, pagers, indicators, waveform, tag and sound-controller views), and of the bindings written
 * with their area's classes, so that a view missing from a layout or of another type fails the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsCTest {

  /**
   * Matches each binding's static inflate(LayoutInflater), so the method references can be passed
   * as varargs.
   */
  private interface Inflate {
    ViewBinding inflate(LayoutInflater inflater);
  }

  private static void inflateAll(Inflate... bindings) {
    // Wrapped in a Material theme because Material Components widgets refuse to inflate without
    // one.
    LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
        com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
    // Stops at the first binding that throws; the rest of that list go unchecked in that run.
    for (Inflate binding : bindings) {
      assertNotNull(binding.inflate(inflater).getRoot());
    }
  }

  /**
   * User attributes, introductions, login top, tutorial and message layouts.
   */
  @Test
  public void topAndAccount() {
    inflateAll(InputUserAttributeBinding::inflate, IntroductionDialogLayoutBinding::inflate,
        LoginTopLayoutBinding::inflate, PremiumIntroductionLayoutBinding::inflate,
        SelectLifeStrengthBinding::inflate, TutorialLayoutBinding::inflate,
        ExplanatoryVideoMessagelayoutBinding::inflate, FirstAlarmSetAfterMessagelayoutBinding::inflate,
        ListMessageBinding::inflate);
  }

  /**
   * Sleep analysis, calendar selection, report details including the snore view, and sleep advice.
   */
  @Test
  public void reportAndSleepMemo() {
    inflateAll(ActivitySleepAnalysisBestBinding::inflate, ActivitySleepAnalysisEditBinding::inflate,
        ActivitySleepMemoAnalysisBinding::inflate, FragmentSelectCalendarBinding::inflate,
        FragmentSleepAnalysisIndexBinding::inflate, FragmentSleepMemoAnalysisBinding::inflate,
        FragmentSummaryDetailBinding::inflate, ReportCalendarBinding::inflate,
        ReportRecordDetailBinding::inflate, ReportRecordDetailSnoreBinding::inflate,
        ReportRecordTopBinding::inflate, ReportTopSleepListItmeBinding::inflate,
        ShowSleepReportBinding::inflate, SleepAdviceTutorialBinding::inflate,
        SleepAnalysisBestListItmeBinding::inflate, SocialJetLagListItmeBinding::inflate);
  }

  /**
   * Auto-record settings, sound selection, library lists, the listening controller and the native
   * ad item.
   */
  @Test
  public void settingAndSound() {
    inflateAll(AutoRecordSettingsLayoutBinding::inflate, FavoriteListBinding::inflate,
        FragmentSelectAlarmSoundBinding::inflate, FragmentSelectLullSoundBinding::inflate,
        FragmentSoundGiftInfoBinding::inflate, FragmentSoundLibraryListBinding::inflate,
        FragmentSoundLibraryPresetBinding::inflate, ListSoundLibraryCategoryItemBinding::inflate,
        ListSoundLibraryListItemBinding::inflate, ListSoundLibraryPresetItemBinding::inflate,
        ListenSoundControllerBinding::inflate, SelectDownloadLibraryListItemBinding::inflate,
        SoundListNativeAdItemLayoutBinding::inflate, SoundPlayListBinding::inflate);
  }
}
