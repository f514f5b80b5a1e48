/*
 * Counts shakes down to zero as an alarm stop action and dismisses through
 * StopActionPreviewActivity at zero. The target comes from preferences (default 20) or, after
 * recreation, from saved state, so progress is kept. onStart registers the first accelerometer and
 * onStop unregisters it. In between, onSensorChanged removes gravity with a low-pass filter and
 * keeps the peak movement of each 400 ms window. It takes one off the count for each window whose
 * peak is over 20000, that is over 20 m/s².
 */
package jp.co.evrerio.sleep.alarm.stopaction;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

public class ShakeActionFragment extends Fragment implements SensorEventListener{
	
	/**
	 * At most one shake counts per window, so a target of 20 takes at least 20 × 0.4 = 8 seconds.
	 */
	private static final long ADD_VALUW_TIME = 400; // 400ミリ秒間　加算する。
	
	private boolean mIsAccSensor;
	private SensorManager mSensorManager;
	/**
	 * Peak scaled magnitude of the current window, reset at each window boundary.
	 */
	private long sum_value = 0; 
	private int m_level;
	private long start_add_value_time;
	/**
	 * Gravity estimate per axis. It starts at zero, so early readings keep most of gravity: a
	 * first 9.8 on z leaves 8.82, scaled 8820, below the threshold.
	 */
	private float[] currentOrientationValues = {0.0f, 0.0f, 0.0f};
	
	private TextView counter_textview;
	
	private Handler mHnader;
	
	
	// 本体
	//////////////////////////////////////////////////////////////////////////

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shake, container, false);
		
		mSensorManager = (SensorManager)requireActivity().getSystemService(Context.SENSOR_SERVICE);
		// 画面の回転を固定
		DialogUtil.setFixOrientation(requireActivity(), true);
		
		
		if(savedInstanceState != null) {
			m_level  = savedInstanceState.getInt("level", 0);
			
		}else {
			// SharedPreferenceから読み込む
			String level_str = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference").getString(getString(R.string.setting_common_alarm_shake_key), "20");	
			m_level = Integer.parseInt(level_str);
		}

		// 必要な情報を表示
		TextView target_count_textview = ((TextView)view.findViewById(R.id.shake_target_count_text));
		target_count_textview.setText(getString(R.string.stop_action_shake_msg, m_level));

		counter_textview = ((TextView)view.findViewById(R.id.shake_counter_text));
		counter_textview.setText(m_level+"");
		
		mHnader = new Handler(Looper.getMainLooper());

		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("level",m_level);

	}
	
	private void setSensor() {

		// 1つだけ登録する
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		for(Sensor sensor : sensors) {
			if(sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mSensorManager.registerListener(this,sensor, SensorManager.SENSOR_DELAY_GAME);
				// Only the first accelerometer is registered; mIsAccSensor tells onStop whether
				// there is anything to unregister.
				mIsAccSensor = true;
				break;
			}
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setSensor();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StopActionPreviewActivity.lockOpen(this);
	}	
	float[] accelerometerValues = new float[3];
	float[] orientationValues = new float[3];
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		switch(event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			accelerometerValues = event.values.clone();
			break;
		}
		
		if(accelerometerValues != null) {
			//　加速度センサのデータを使う

			//　各軸の値にローパスフィルタをかけて重力成分を求める。
			//　新しい値は１０％だけ反映し、なるべく前の値を残す
			currentOrientationValues[0] = event.values[0] * 0.1f + currentOrientationValues[0] * 0.9f;
			currentOrientationValues[1] = event.values[1] * 0.1f + currentOrientationValues[1] * 0.9f;
			currentOrientationValues[2] = event.values[2] * 0.1f + currentOrientationValues[2] * 0.9f;
			
			accelerometerValues[0] = event.values[0] - currentOrientationValues[0];
			accelerometerValues[1] = event.values[1] - currentOrientationValues[1];
			accelerometerValues[2] = event.values[2] - currentOrientationValues[2];
			
			//　各軸の値をそれぞれ２乗する
			//　２乗値の合計値の平方根を求める
			//　1000倍して 1.23 =>1230で扱う
			float value = (float)Math.sqrt((float)(Math.pow(accelerometerValues[0], 2) + Math.pow(accelerometerValues[1], 2) + Math.pow(accelerometerValues[2], 2)));	
			// Example: movement (12, 16, 0) gives magnitude 20 and s = 20000, which is not over
			// the threshold below and does not count.
			int s = Math.round(value * 1000);
			
			if(start_add_value_time == 0) {
				start_add_value_time = System.currentTimeMillis();
				sum_value = 0;
			}
			// The window closes before the current sample joins it, so that sample counts toward
			// the next window. Advancing by 400 ms rather than to now keeps windows on a fixed
			// grid; after a gap in events, each new event closes one more window until it catches
			// up.
			if(System.currentTimeMillis()  - start_add_value_time >= ADD_VALUW_TIME) {	
				start_add_value_time += ADD_VALUW_TIME;
				// The m_level check keeps the count from going below zero once the target is
				// reached.
				if(sum_value > 20000 && m_level > 0) {
					--m_level;
					final int level = m_level;
					mHnader.post(new Runnable() {
						
						@Override
						public void run() {
							counter_textview.setText(""+level);
						}
					});
					
					if(m_level == 0) {
						StopActionPreviewActivity.dismiss(ShakeActionFragment.this);
					}
				}
				
				sum_value = 0;
			}
			if(sum_value < s) {
				sum_value = s;
			}
			
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
		if(mIsAccSensor) {
			mSensorManager.unregisterListener(this);
			mIsAccSensor = false;
			// Cleared so the next onStart begins a new window with an empty peak.
			start_add_value_time = 0;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
