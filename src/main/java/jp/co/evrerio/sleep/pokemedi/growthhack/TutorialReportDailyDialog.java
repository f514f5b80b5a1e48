/*
 * Shows a one-time style tutorial overlay for the daily report screen. showDialog stores a true
 * flag under "report_daily_tutorial_key", then replaces any instance tagged with this class name;
 * dissmisDialog removes that instance. onCreateDialog casts the host activity to ITutorial and
 * uses views[0] for the origin. If views[1] is not null, it circles that view, points a down arrow
 * at the oval's centre from below, and stacks two centred hint lines under the arrow. A tap
 * anywhere dismisses it.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class TutorialReportDailyDialog extends TutorialDialog {

	/**
	 * The flag is committed before showing. An existing tagged instance is removed in the same
	 * transaction, so only one copy stays attached. commitAllowingStateLoss permits the call after
	 * state save, at the cost that the change can be lost.
	 */
	public static void showDialog(FragmentActivity activity) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
		preference.edit().putBoolean("report_daily_tutorial_key", true).commit();
		
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TutorialReportDailyDialog dialog = (TutorialReportDailyDialog)fm.findFragmentByTag(TutorialReportDailyDialog.class.getName());
		if (dialog != null) {
			ft.remove(dialog);
		}
		dialog = new TutorialReportDailyDialog();
		ft.add(dialog, TutorialReportDailyDialog.class.getName());
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Returns true only if an instance was attached under the tag; otherwise an empty transaction
	 * is committed and false is returned.
	 */
	public static boolean dissmisDialog(FragmentActivity activity) {
		boolean flag = false;
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TutorialReportDailyDialog dialog = (TutorialReportDailyDialog)fm.findFragmentByTag(TutorialReportDailyDialog.class.getName());
		if (dialog != null) {
			flag = true;
			ft.remove(dialog);
		}
		ft.commitAllowingStateLoss();
		return flag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Throws ClassCastException if the host activity does not implement ITutorial.
		ITutorial tutorial = (ITutorial)getActivity();
		
		Configuration config = getResources().getConfiguration();
		
		RelativeLayout rootLayout = new RelativeLayout(getActivity());
		rootLayout.setBackgroundColor(Color.parseColor("#90ffffff"));
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Avoids a second dismiss while the fragment is already being removed.
				if (!isRemoving()) {
					dismiss();
				}
			}
		});
		dialog.setContentView(rootLayout);
		
		//配置する部品の取得
		View[] views = tutorial.getTargetViews();
		
		//対象部品のY軸の座標を取得
		View rootView = views[0];
		Rect r = new Rect();
		// The root view's global top is subtracted by getOvalView, so ovals line up relative to
		// the root view.
		rootView.getGlobalVisibleRect(r);
		int top = r.top;

		if (views[1] != null) {
			//楕円配置
			TutorialOvalView ovalView = getOvalView(top, rootLayout, views[1], 1.0f, 1.5f);
	
			//矢印ビュー
			final int arrowWidth = (int) (67.5 * density);
			final int arrowHeight = (int)(69.5 * density);
			
			RelativeLayout.LayoutParams ovalViewLp = (RelativeLayout.LayoutParams)ovalView.getLayoutParams();
			
			RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
			flp.topMargin = ovalViewLp.topMargin + ovalViewLp.height;
			// The arrow's top meets the oval's bottom, and its right edge sits at the oval's
			// horizontal centre. Example at density 1.0: oval left 40, width 120, arrow width 67
			// gives 40 + 60 - 67 = 33.
			flp.leftMargin = ovalViewLp.leftMargin + ovalViewLp.width / 2 - arrowWidth;
			
			ImageView arrowImageView = new ImageView(getActivity());
			arrowImageView.setImageResource(R.drawable.tutorial_arrow04);
			rootLayout.addView(arrowImageView, flp);
			
			TextView textView = getTextView();
			textView.setGravity(Gravity.CENTER);
			textView.setText(R.string.tutorial_report_daily01);
			
			// Width is the root view's width less 40 dp; with CENTER_HORIZONTAL this leaves 20 dp
			// on each side, and the text wraps inside it.
			RelativeLayout.LayoutParams textFlp = new RelativeLayout.LayoutParams(rootView.getWidth() - (int)(40 * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
			textFlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textFlp.topMargin = flp.topMargin + flp.height;
			rootLayout.addView(textView, textFlp);
			
			TextView textView2 = getTextView();
			textView2.setGravity(Gravity.CENTER);
			// setTextSize(float) takes scaled pixels, so this line follows the user's font scale.
			textView2.setTextSize(18);
			textView2.setText(R.string.tutorial_report_daily02);
			
			RelativeLayout.LayoutParams textFlp2 = new RelativeLayout.LayoutParams(rootView.getWidth() - (int)(40 * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The second line starts a fixed 40 dp below the first line's top, whatever the first
			// line's real height. If the first text wraps to more lines than fit in 40 dp, the two
			// overlap.
			textFlp2.topMargin = textFlp.topMargin + (int)(40 * density);
			textFlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			rootLayout.addView(textView2, textFlp2);
		}
			
		return dialog;
	}

}
