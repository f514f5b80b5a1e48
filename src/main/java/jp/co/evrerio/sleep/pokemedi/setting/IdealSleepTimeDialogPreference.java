/*
 * Edits a sleep duration, kept as a count of minutes written as a decimal string, through a dialog
 * with a drum-style hour/minute picker. The stored string is read or written when the preference
 * initialises, then split into hours and minutes to fill the summary and seed the picker.
 * Confirming the dialog turns the picker back into minutes, offers it to the change listener, and
 * persists it. When help text is configured, the dialog gets a custom title showing it.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.lib.drumpicker.IdeaSleepTmeDrumPicker;

public class IdealSleepTimeDialogPreference extends DialogPreference {

	private IdeaSleepTmeDrumPicker timePicker;
	/**
	 * Default duration in minutes: 7*60 = 420, seven hours; preferenceValue holds the same count
	 * as the persisted string.
	 */
	private long default_time = 7*60L;
	private String preferenceValue = "" + default_time;
	//タイトルに表示するヘルプ
	private String mHelpe;


	public IdealSleepTimeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The help text comes from the CustomListPreference styleable's help attribute, and the
		// TypedArray is recycled once it is read.
		TypedArray ary = context.obtainStyledAttributes(attrs, R.styleable.CustomListPreference);

		//ヘルプ文
		mHelpe = ary.getString(R.styleable.CustomListPreference_help);
		ary.recycle();
	}

	public IdealSleepTimeDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ary = context.obtainStyledAttributes(attrs, R.styleable.CustomListPreference);

		//ヘルプ文
		mHelpe = ary.getString(R.styleable.CustomListPreference_help);
		ary.recycle();
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,	Object defaultValue) {
		// With a persisted value it is read back, falling back to the current string; otherwise
		// the current string, 420 unless changed, is written.
		if( restorePersistedValue ){
			preferenceValue = getPersistedString(preferenceValue);
		}else{
			persistString(preferenceValue);
		}
		long sleepTime = Long.parseLong(preferenceValue);
		int h = (int)(sleepTime/60L);
		int min = (int)(sleepTime%60L);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// A zero duration shows an empty summary; 450 gives h=7, min=30, shown as 7 with the hour
		// label then 30 with the minute label.
		long sleepTime = Long.parseLong(preferenceValue);
		if(sleepTime == 0){
			setSummary("");
		}
		else
		{
			int h = (int)(sleepTime/60L);
			int min = (int)(sleepTime%60L);
			setSummary(getTimeFormat(h, min));
		}
		return super.onCreateView(parent);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.ideal_sleep_time_picker_dialog, null);


		timePicker = (IdeaSleepTmeDrumPicker)root.findViewById(R.id.timepicker);
		final TextView tv = (TextView)root.findViewById(R.id.time);

		long sleepTime = Long.parseLong(preferenceValue);
		int h = (int)(sleepTime/60L);
		int min = (int)(sleepTime%60L);

		// A stored 0 would show as 0 hours 0 minutes, so the picker starts at 15 minutes instead.
		if(h==0 && min==0)
			min = 15;
		
		timePicker.setHour(h);
		timePicker.setMinitue(min);
		// Each picker change rewrites the label so it follows the selection before confirmation.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				tv.setText(getTimeFormat(hour, minute));
			}
		});
		tv.setText(getTimeFormat(timePicker.getHour(), timePicker.getMinitue()));
		return root;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// The custom title is used only for non-empty help text; otherwise the default title
		// stays.
		if(mHelpe != null && mHelpe.length() != 0){
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root = inflater.inflate(R.layout.custom_dialog_title, null);
			ImageButton button = (ImageButton)root.findViewById(R.id.alertTitlHelpButton);
			TextView title = (TextView)root.findViewById(R.id.alertTitle);
			TextView help = (TextView)root.findViewById(R.id.alertHelp);
			title.setText(getTitle());
			help.setText(mHelpe);
			builder.setCustomTitle(root);
		}
	}


	private String getTimeFormat(int h, int min) {
		// A zero unit is dropped, so 60 minutes shows only the hour part and 0 gives an empty
		// string.
		String str = "";
		if(h!=0)
			str = h + getContext().getString(R.string.label_hour_time);
		if(min != 0)
			str += min + getContext().getString(R.string.label_minitue);
		return str;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// timePicker stays null until the dialog view has been built.
		if(positiveResult && timePicker != null){
			String value = ""+(timePicker.getHour()*60l + timePicker.getMinitue());
			// A value the change listener rejects is neither stored nor shown, leaving the
			// previous one in place.
			if (callChangeListener(value)) {
				this.preferenceValue = value;
				persistString(preferenceValue);

				setSummary(getTimeFormat(timePicker.getHour(), timePicker.getMinitue()));
			}
		}
		super.onDialogClosed(positiveResult);
	}

}
