/*
 * A ListPreference whose XML may supply help text, a summary format and lock flags through custom
 * attributes. The summary shows the chosen entry, in blue, and is updated on initial value and
 * when the dialog closes with a positive result. When help text exists, the dialog title is
 * replaced by a layout that shows both title and help.
 */
package jp.co.evrerio.sleep.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class CustomListPreference extends ListPreference {
	private String mHelpe;
	private String mSummaryString;
	private CharSequence[] mLockFlags;
	
	public CustomListPreference(Context context) {
        // Leaves the help text, summary format and lock flags null, so the plain summary and
        // default title are used.
        super(context);
	}

    public CustomListPreference(Context context, AttributeSet attrs) { 
        super(context,attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomListPreference);
        mHelpe         = typeArray.getString(R.styleable.CustomListPreference_help);
        mSummaryString = typeArray.getString(R.styleable.CustomListPreference_summary_string);
        mLockFlags = typeArray.getTextArray(R.styleable.CustomListPreference_lock_flag);
        // The TypedArray must be recycled after its values are read.
        typeArray.recycle();
    }

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		final int color = ContextCompat.
				getColor(getContext(), android.R.color.holo_blue_light);
		// Colours the summary view on every bind, since bound views can be reused.
		TextView tv1 = (TextView) holder.findViewById(android.R.id.summary);
		tv1.setTextColor(color);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
        // The persisted string, or the default when nothing is stored; an index of -1 falls back
        // to the first entry.
        String value   = getPersistedString((String) defaultValue);
        int    index   = findIndexOfValue(value);
       	setSummary(getEntries()[(index==-1)?0:index]);
      	// The entry is passed through mSummaryString only when a format exists and the value is
      	// not "0": with "%s min" and entry "30" the summary reads "30 min".
      	if (mSummaryString == null || mSummaryString.length() == 0 || value.equals("0")) {
          	setSummary(getEntries()[(index==-1)?0:index]);
      	}
      	else {
          	setSummary(String.format(mSummaryString,getEntries()[(index==-1)?0:index]));
      	}
	}
	protected void onDialogClosed(boolean positiveResult){
		if (positiveResult) {
	        // Re-reads the just-persisted value and rebuilds the summary with the same format rule
	        // as onSetInitialValue.
	        String value   = getPersistedString("");
	        int    index   = findIndexOfValue(value);
	      	if (mSummaryString == null || mSummaryString.length() == 0 || value.equals("0")) {
              	setSummary(getEntries()[index]);
          	}
          	else {
          		setSummary(String.format(mSummaryString,getEntries()[index]));
          	}
		}
	}
	
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // With no help text the builder is left unchanged and keeps the default title.
        if (mHelpe != null && mHelpe.length() != 0) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.custom_dialog_title, null);
            TextView tv1 = (TextView) view.findViewById(R.id.alertTitle);
            TextView tv2 = (TextView) view.findViewById(R.id.alertHelp);
            
            tv1.setText(getTitle());
            tv2.setText(mHelpe);
            builder.setCustomTitle(view);
        }
	}
	
	/**
	 * The lock_flag array as read from XML; null when that attribute is not set.
	 */
	public CharSequence[] getLockFlags() {
		return mLockFlags;
	}
}
