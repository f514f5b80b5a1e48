/*
 * Ends the tutorial pager when its button is clicked. It removes any information dialog fragment
 * still attached to the top activity, dismisses the activity's managed dialog 9, and opens the
 * alarm settings screen. It then raises a flag on the activity if the tutorial preference is
 * unset. The adapter's context must be a TopActivity, or the cast throws.
 */
package jp.co.evrerio.sleep.pokemedi.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.List;

import jp.co.evrerio.sleep.alarm.Alarm;
import jp.co.evrerio.sleep.alarm.SleepAlarmManager;
import jp.co.evrerio.sleep.pokemedi.setting.AlarmSettingActivity;
import jp.co.evrerio.sleep.pokemedi.top.InfomationDialogFragment;
import jp.co.evrerio.sleep.pokemedi.top.TopActivity;
import jp.co.evrerio.sleep.util.DialogUtil;

/**
 * チュートリアルのページャーのクリック動作
 */
class IntroductionClickListener implements View.OnClickListener {
    final DialogUtil.IntroductionPagerAdapter adapter;

    IntroductionClickListener(DialogUtil.IntroductionPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        TopActivity activity = (TopActivity) adapter.mContext;
        FragmentManager fm = activity.getSupportFragmentManager();
        // The fragment is found by its class name used as tag, and commitAllowingStateLoss lets
        // the removal go through even after the activity has saved its state.
        InfomationDialogFragment dialog = (InfomationDialogFragment) fm.findFragmentByTag(InfomationDialogFragment.class.getName());
        if (dialog != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(dialog);
            ft.commitAllowingStateLoss();
        }

        activity.dismissDialog(9);

        // アラームがなければ新規(-1)、あれば先頭のアラームで設定画面を開く
        List<Alarm> list = SleepAlarmManager.getAlarms(adapter.mContext); //すでにセットされているアラームのリストを取得
        Intent intent = new Intent(adapter.mContext, AlarmSettingActivity.class);
        intent.putExtra("alarm_id", list.size() == 0 ? -1 : list.get(0).getId());
        activity.startActivity(intent);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean tutorialFlg = pref.getBoolean("top_tutorial_key", false);
        // A missing top_tutorial_key reads as false, so the flag is raised until that preference
        // becomes true; this listener only ever sets it to true.
        if (!tutorialFlg) {
            activity.mTutorialFlag2 = true;
        }
    }
}
