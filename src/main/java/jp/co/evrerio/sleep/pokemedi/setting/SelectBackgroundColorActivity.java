/*
 * Lets the user pick the alarm screen background colour and saves it to "alarm_common_preference"
 * only when OK is pressed. The colour picker view, the preset grid and the alpha seek bar each
 * update mCurrColor and repaint the root layout at once. A preset replaces only red, green and
 * blue, and the seek bar replaces only alpha. The working colour survives recreation through the
 * saved instance state, and Cancel simply finishes without writing.
 */
package jp.co.evrerio.sleep.pokemedi.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.lib.colorpicker.ColorPickerView;

public class SelectBackgroundColorActivity extends FragmentActivity {
	
	/**
	 * ARGB colour being edited, not yet saved; every control reads and overwrites it.
	 */
	private int mCurrColor;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.background_color_select);

		SharedPreferences mPreferences
			= getSharedPreferences("alarm_common_preference", MODE_PRIVATE);
		final SharedPreferences.Editor editor = mPreferences.edit();
        
        // A colour restored from instance state wins over the stored preference, so an unsaved
        // choice survives rotation.
        if (savedInstanceState != null){
        	mCurrColor = savedInstanceState.getInt("color");
        } else {
        mCurrColor = mPreferences.getInt(getString(R.string.setting_common_alarm_background_color_key), getResources().getColor(R.color.trance_backgraound));	
        }
        final LinearLayout rootLayout = (LinearLayout)findViewById(R.id.backgroundColorSelectRoot);
        FrameLayout colorPickerLayout = (FrameLayout)findViewById(R.id.colorPickerLayout);
        
        final ColorPickerView mColorPickerView = new ColorPickerView(this);
        mColorPickerView.setSelectColor(mCurrColor);
        mColorPickerView.setListener(new ColorPickerView.OnColorChangedListener() {
				
				@Override
				public void colorChanged(int color) {
					rootLayout.setBackgroundColor(color);
					mCurrColor = color;
				}
			});
        
        GridView presetColorSelectGridView = (GridView)findViewById(R.id.presetColorGridView);
        String[] colorArray = getResources().getStringArray(R.array.preset_color_array);
        PresetColorAdapter adapter = new PresetColorAdapter(this, colorArray);
        presetColorSelectGridView.setAdapter(adapter);
        presetColorSelectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
        				// A preset keeps the current alpha. Example: current 0x80112233 with
        				// preset "#FF0000" gives 0x80FF0000.
        				String color_str = (String)parent.getItemAtPosition(position);
        				int color = Color.parseColor(color_str);
        				int alpha = Color.alpha(mCurrColor);
        				mCurrColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        				rootLayout.setBackgroundColor(mCurrColor);
        				mColorPickerView.setSelectColor(mCurrColor);
        				// Redraws the picker so its marker moves to the preset colour.
        				mColorPickerView.invalidate();
					}
				});
        
        SeekBar alphaSeekBar = (SeekBar)findViewById(R.id.alphaSeekBar);
        int alpha_color = Color.alpha(mCurrColor);
        // Scales alpha 0–255 to progress 0–100 with integer division. Example: alpha 128 gives 50,
        // and 50 maps back to 127, so a round trip can lose a step.
        alphaSeekBar.setProgress(alpha_color * 100 / 255);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					int alpha = progress * 255 / 100;
					// Color.rgb drops the old alpha so only the new one is applied.
					int color = Color.rgb(Color.red(mCurrColor), Color.green(mCurrColor), Color.blue(mCurrColor));
					mCurrColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
					rootLayout.setBackgroundColor(mCurrColor);
					mColorPickerView.setSelectColor(mCurrColor);
				}
			});
        
        Button okButton = (Button)findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putInt(getString(R.string.setting_common_alarm_background_color_key)
						, mCurrColor)
						.commit();
				finish();
			}
		});
        
        Button cancelButton = (Button)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // The picker is attached only after its listener and starting colour are set.
        colorPickerLayout.addView(mColorPickerView);

        rootLayout.setBackgroundColor(mCurrColor);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("color", mCurrColor);
	}
	
	/**
	 * Grid adapter over the preset colour strings; getItem returns the raw string, which the click
	 * handler parses, and Color.parseColor throws IllegalArgumentException on a malformed entry.
	 */
	private class PresetColorAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private String[] mColorArray;
		
		public PresetColorAdapter(Context context, String[] colorArray){
			mContext = context;
			mColorArray = colorArray;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mColorArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mColorArray[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item has id 0; the click handler goes by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// Reuses a recycled view when the grid passes one, and inflates a new one only
			// otherwise.
			if (view == null){
				view = mInflater.inflate(R.layout.preset_color_item, null);
			}
			
			ImageView colorView = (ImageView)view.findViewById(R.id.presetColor);
			colorView.setBackgroundColor(Color.parseColor(mColorArray[position]));
			
			return view;
		}
		
	}

}
