/*
 * Shows a translucent tutorial overlay that points at up to four controls on the alarm-setting
 * screen. showDialog first stores a true flag under "alarm_setting_tutorial_key" in the default
 * shared preferences, then swaps any instance tagged with this class name for a new one;
 * dissmisDialog removes that tagged instance. onCreateDialog needs the hosting activity to
 * implement ITutorial. views[0] sets the vertical origin, and each non-null entry in views[1] to
 * views[4] gets an oval from getOvalView plus an arrow and a hint text, placed by margins taken
 * from the oval's layout params. A tap anywhere on the overlay dismisses it.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class TutorialAlarmSettingDialog extends TutorialDialog {

	/**
	 * The flag is committed before the transaction, so it is set even if the dialog never appears.
	 * Removing an existing tagged instance in the same transaction leaves only one copy attached.
	 * commitAllowingStateLoss lets this run after the activity has saved its state, but the change
	 * can then be lost on restore.
	 */
	public static void showDialog(FragmentActivity activity) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
		preference.edit().putBoolean("alarm_setting_tutorial_key", true).commit();
		
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TutorialAlarmSettingDialog dialog = (TutorialAlarmSettingDialog)fm.findFragmentByTag(TutorialAlarmSettingDialog.class.getName());
		if (dialog != null) {
			ft.remove(dialog);
		}
		dialog = new TutorialAlarmSettingDialog();
		ft.add(dialog, TutorialAlarmSettingDialog.class.getName());
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Returns true only when an instance was found under the class-name tag; otherwise an empty
	 * transaction is still committed and false is returned.
	 */
	public static boolean dissmisDialog(FragmentActivity activity) {
		boolean flag = false;
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TutorialAlarmSettingDialog dialog = (TutorialAlarmSettingDialog)fm.findFragmentByTag(TutorialAlarmSettingDialog.class.getName());
		if (dialog != null) {
			flag = true;
			ft.remove(dialog);
		}
		ft.commitAllowingStateLoss();
		return flag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The base class supplies a Dialog with the TutorialDialog style. The cast on the next
		// line throws ClassCastException if the host activity does not implement ITutorial.
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		ITutorial tutorial = (ITutorial)getActivity();
		
		RelativeLayout rootLayout = new RelativeLayout(getActivity());
		// ARGB colour with alpha 0x90, so the screen below stays partly visible through the white
		// wash.
		rootLayout.setBackgroundColor(Color.parseColor("#90ffffff"));
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips dismiss when the fragment is already on its way out, for example after
				// dissmisDialog or a second tap.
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
		// The global top of the root view is passed to getOvalView, which subtracts it so oval
		// margins are measured from the root view's top rather than from the screen's top.
		rootView.getGlobalVisibleRect(r);
		int top = r.top;
		
		// Oval is 1.2 times as wide and 1.5 times as tall as the target; the arrow sits to its
		// left and the text to the arrow's left.
		if (views[1] != null) {
			//楕円配置
			TutorialOvalView ovalView = getOvalView(top, rootLayout, views[1], 1.2f, 1.5f);
			
			//矢印ビュー
			final int arrowWidth = (int) (84.5 * density);
			// Sizes are dp converted to px and truncated: at density 2.0, 84.5 gives 169 px and
			// 43.5 gives 87 px.
			final int arrowHeight = (int)(43.5 * density);
			
			RelativeLayout.LayoutParams ovalViewLp = (RelativeLayout.LayoutParams)ovalView.getLayoutParams();
			
			RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
			// Example at density 1.0: oval top 200 and height 90, arrow height 43, gives 200 - (90
			// - 43) / 2 = 200 - 23 = 177.
			flp.topMargin = ovalViewLp.topMargin - (ovalViewLp.height - arrowHeight) / 2;
			flp.leftMargin = ovalViewLp.leftMargin - arrowWidth;;
			
			ImageView arrowImageView = new ImageView(getActivity());
			arrowImageView.setId(2);
			arrowImageView.setImageResource(R.drawable.tutorial_arrow03);
			rootLayout.addView(arrowImageView, flp);
			
			TextView textView = getTextView();
			textView.setText(R.string.tutorial_alarm_setting01);
			
			TextPaint tp = new TextPaint();
			tp.setAntiAlias(true);
			tp.setStyle(Paint.Style.FILL);
			tp.setTextSize(textView.getTextSize());
			// Measures the hint as one unbroken line with a paint matching the TextView's size, so
			// the view can be no wider than the text needs.
			float textWidth = tp.measureText(textView.getText().toString());
			
			int textViewWidth = 0;
			// Width is the smaller of the measured text and the room left of the arrow less 20 dp.
			// At density 2.0 with arrow left 300, the limit is 260: a 180 px text keeps 180, a 400
			// px text is cut to 260 and wraps.
			if (textWidth < flp.leftMargin - (int)(20 * density)) {
				textViewWidth = (int)textWidth;
			} else {
				textViewWidth = flp.leftMargin - (int)(20 * density);
			}
			RelativeLayout.LayoutParams textFlp = new RelativeLayout.LayoutParams(textViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the text's right edge 10 dp left of the arrow, which leaves 10 dp on the
			// screen's left side when the width limit applies.
			textFlp.leftMargin = flp.leftMargin - textViewWidth - (int)(10 * density);
			textFlp.topMargin = flp.topMargin;
			rootLayout.addView(textView, textFlp);
		}
		
		// A flattened oval (0.9 by 0.3). The arrow's right edge meets the oval's left edge, its
		// top is at the oval's vertical middle, and the text starts just under the arrow, aligned
		// to its left edge.
		if (views[2] != null) {
			//楕円配置
			TutorialOvalView ovalView = getOvalView(top, rootLayout, views[2], 0.9f, 0.3f);
			
			//矢印ビュー
			RelativeLayout.LayoutParams ovalViewLp = (RelativeLayout.LayoutParams)ovalView.getLayoutParams();
			final int arrowWidth = (int) (67.5 * density);
			final int arrowHeight = (int)(69.5 * density);
			
			RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
			flp.leftMargin = ovalViewLp.leftMargin - arrowWidth;
			flp.topMargin = ovalViewLp.topMargin + ovalViewLp.height / 2;
			
			ImageView arrowImageView = new ImageView(getActivity());
			arrowImageView.setImageResource(R.drawable.tutorial_arrow04);
			rootLayout.addView(arrowImageView, flp);
			
			TextView textView = getTextView();
			textView.setText(R.string.tutorial_alarm_setting02);
			
			RelativeLayout.LayoutParams textFlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textFlp.topMargin = flp.topMargin + flp.height;
			textFlp.leftMargin = flp.leftMargin;
			
			rootLayout.addView(textView, textFlp);
		}
		
		if (views[3] != null) {
			//楕円配置
			TutorialOvalView ovalView = getOvalView(top, rootLayout, views[3], 1.5f, 2.0f);

			//矢印ビュー
			final int arrowWidth = (int) (84.5 * density);
			final int arrowHeight = (int)(43.5 * density);
			
			RelativeLayout.LayoutParams ovalViewLp = (RelativeLayout.LayoutParams)ovalView.getLayoutParams();			
			// When the oval's bottom passes the root view's height it would be off screen, so it
			// is removed. The early return also skips the views[4] block entirely.
			if (ovalViewLp.topMargin + ovalViewLp.height > rootView.getHeight()) {
				//画面下で楕円が見えない場合はオーバタップポイントがないと判断
				rootLayout.removeView(ovalView);
				return dialog;
			} else {
				RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
				flp.topMargin = ovalViewLp.topMargin - arrowHeight / 2;
				// The arrow starts at the oval's right edge and is raised by half its own height
				// above the oval's top.
				flp.leftMargin = ovalViewLp.leftMargin + ovalViewLp.width;
				
				ImageView arrowImageView = new ImageView(getActivity());
				arrowImageView.setImageResource(R.drawable.tutorial_arrow02);
				rootLayout.addView(arrowImageView, flp);
				
				TextView textView = getTextView();
				textView.setText(R.string.tutorial_alarm_setting03);
				
				// Text width is whatever lies right of the arrow less 20 dp. Starting 10 dp after
				// the arrow leaves 10 dp at the right edge.
				int textViewWidth = rootView.getWidth() - flp.leftMargin - flp.width - (int)(20 * density);
				RelativeLayout.LayoutParams textFlp = new RelativeLayout.LayoutParams(textViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				textFlp.leftMargin = flp.leftMargin + flp.width + (int)(10 * density);
				textFlp.topMargin = flp.topMargin;
				rootLayout.addView(textView, textFlp);	
			}
		}
		
		// Same layout as views[3], but an off-screen oval only drops this hint and does not return
		// early.
		if (views[4] != null) {
			//楕円配置
			TutorialOvalView ovalView = getOvalView(top, rootLayout, views[4], 1.5f, 2.0f);
			
			//矢印ビュー
			final int arrowWidth = (int) (84.5 * density);
			final int arrowHeight = (int)(43.5 * density);
			
			RelativeLayout.LayoutParams ovalViewLp = (RelativeLayout.LayoutParams)ovalView.getLayoutParams();
			if (ovalViewLp.topMargin + ovalViewLp.height > rootView.getHeight()) {
				//画面下で楕円が見えない場合はオーバタップポイントがないと判断
				rootLayout.removeView(ovalView);
			} else {
				RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
				flp.topMargin = ovalViewLp.topMargin - arrowHeight / 2;
				flp.leftMargin = ovalViewLp.leftMargin + ovalViewLp.width;
				
				ImageView arrowImageView = new ImageView(getActivity());
				arrowImageView.setImageResource(R.drawable.tutorial_arrow02);
				rootLayout.addView(arrowImageView, flp);
				
				TextView textView = getTextView();
				textView.setText(R.string.tutorial_alarm_setting04);
				
				int textViewWidth = rootView.getWidth() - flp.leftMargin - flp.width - (int)(20 * density);
				RelativeLayout.LayoutParams textFlp = new RelativeLayout.LayoutParams(textViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
				textFlp.leftMargin = flp.leftMargin + flp.width + (int)(10 * density);
				textFlp.topMargin = flp.topMargin;
				rootLayout.addView(textView, textFlp);
			}
		}
		
		return dialog;
	}

}
