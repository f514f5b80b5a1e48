/*
 * Settings row that shows how much space recorded data uses and how much storage is free. It turns
 * red with an alert when free space drops below 200 MiB. onBindViewHolder caches the row's views
 * and fills them once. setStorageSize can be called later to refresh the row, but it returns early
 * while layout is still null, before any bind.
 */
package jp.co.evrerio.sleep.setting;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.io.File;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.CommonUtil;

public class StoragePreference extends Preference {
	private String mHelpe;
	private TextView recordSizeText;
	private TextView storageSizeText;
	private View layout;
	private TextView alertText;
	private String mSummaryString;
	
	public StoragePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoragePreference(Context context) {
		super(context);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		recordSizeText = (TextView)holder.findViewById(R.id.recordSizeText);
		storageSizeText = (TextView)holder.findViewById(R.id.storageSizeText);
		layout = holder.findViewById(R.id.preferenceRootLayout);
		alertText = (TextView)holder.findViewById(R.id.alertText);
		
		// A non-empty record size means this view was already filled, so the sizes are not
		// recomputed on every rebind.
		if(recordSizeText.getText().toString().length() != 0) return;
		
		setStorageSize();
	}

	public void setStorageSize(){
		
		if(layout == null) return;
		
		// Creates the snoer directory in app-private storage if it is missing, so its size can be
		// measured.
		File snoerDirectory = new File(getContext().getFilesDir(), "snoer");
		
		if(!snoerDirectory.exists())
			snoerDirectory.mkdir();
		
		long folderSize = CommonUtil.folderSize(snoerDirectory);
		String recordSize = Formatter.formatFileSize(getContext(), folderSize);

		// 200 × 1024 × 1024 = 209,715,200 bytes. For example, 150 MB available falls below this,
		// giving a red background and a visible alert.
		final long THRESHOLD = 200 * 1024 * 1024;
		long availableSize = CommonUtil.getAvailableSize();
		String storageSize = Formatter.formatFileSize(getContext(), availableSize);
		recordSizeText.setText(recordSize);
		storageSizeText.setText(storageSize);
		
		if(availableSize < THRESHOLD){
			layout.setBackgroundColor(Color.RED);
			alertText.setVisibility(View.VISIBLE);
		}else{
			layout.setBackgroundColor(Color.TRANSPARENT);
			alertText.setVisibility(View.GONE);
		}
	}

}
