/*
 * Builds a grid of character panels as an alarm stop action: every panel shows one character of a
 * look-alike pair except one, which shows the other. Tapping that odd panel dismisses through
 * StopActionPreviewActivity; the rest do nothing. onResume does all the work. It picks the grid
 * size from orientation and difficulty, fixes the screen rotation, draws the pair, the odd panel
 * and its character, and rebuilds the table, so each resume gives a new puzzle. onPause releases
 * the rotation lock.
 */
package jp.co.evrerio.sleep.alarm.stopaction;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Random;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;

public class OstracizedActionFragment extends Fragment {
	
	// 本体
	//////////////////////////////////////////////////////////////////////////
	static final int[][] PANEL_SIZE_PORTRAIT = new int[][] {
		{4,4},
		{5,5},
		{6,6}
	};
	
	/**
	 * Rows × columns for difficulty 0-2, like the portrait table above. Landscape keeps 4 rows and
	 * widens instead, up to 4 × 9.
	 */
	static final int[][] PANEL_SIZE_LANDSCAPE = new int[][] {
		{4,4},
		{4,6},
		{4,9}
	};
	
	/**
	 * Look-alike pairs. One character fills every panel but the odd one, which gets the other.
	 */
	static final String[][] OSTTACIZED_PATTERN = new String[][] {
		{"鳥","烏"},
		{"輪","輸"},
		{"官","宮"},
		{"族","旅"},
		{"緑","縁"},
		{"普","晋"},
		{"提","堤"},
		{"綱","網"},
		{"祟","崇"},
		{"因","困"},
		{"土","士"},
		{"犬","尤"},
		{"見","貝"},
		{"輪","輸"},
		{"予","矛"},
		{"又","叉"},
		{"辛","幸"},
		{"掘","堀"},
		{"巳","已"},
		{"昌","冒"},
		{"待","侍"},
		{"匹","四"},
		{"師","帥"},
		{"白","臼"},
		{"西","酉"},
		{"塔","搭"},
		{"粉","紛"},
		{"裁","栽"},
		{"柴","紫"},
		{"描","猫"},
		{"枠","粋"},
		{"船","般"},
		{"水","氷"},
		{"電","雷"},
		{"手","毛"},
		{"札","礼"}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.ostracized, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StopActionPreviewActivity.lockOpen(this);
		
		// 向きによってパネルのサイズを変える
		int[][] panel_size;
		Configuration config = getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			panel_size = PANEL_SIZE_LANDSCAPE;
		}else {
			panel_size = PANEL_SIZE_PORTRAIT;
		}

		// パネルの大きさを決める
		WindowManager wm = requireActivity().getWindowManager();
		int display_width = wm.getDefaultDisplay().getWidth();
		// Panels are sized for the widest grid of the orientation, whatever the level. A
		// 1080-pixel-wide portrait screen gives 1080 / 6 = 180-pixel squares, even for the 4 × 4
		// grid.
		int width = display_width / panel_size[panel_size.length-1][1];
		
		// 画面の回転を固定
		DialogUtil.setFixOrientation(requireActivity(), true);
		
		// SharedPreferenceから読み込む
		String level_str = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference").getString(getString(R.string.setting_common_alarm_ostracized_key), "0");	
		// Must be 0, 1 or 2 to index the size tables.
		int level = Integer.parseInt(level_str);
		
		// ランダムで生成
		Random rnd = new Random(System.currentTimeMillis());
		// 候補のパターン
		int pattern_index = rnd.nextInt(OSTTACIZED_PATTERN.length);
		// どのパネルが外れるか
		int ostracized_index = rnd.nextInt(panel_size[level][0]*panel_size[level][1]);
		// 正解の文字はどっちか
		int select_char_index = rnd.nextInt(2);

		// パネルを生成する。
		// パネルを1つのテーブルで管理する
		TableLayout table = (TableLayout)getView().findViewById(R.id.ostracize_table);
		// Emptied first because onResume runs again after every pause, each time with a new draw.
		table.removeAllViews();
		TableRow.LayoutParams lp = new TableRow.LayoutParams(width,width);
		for(int y = 0; y < panel_size[level][0]; ++y) {
			TableRow row = new TableRow(getActivity());
			
			for(int x = 0; x < panel_size[level][1]; ++x) {
				// Row-major index, matched against ostracized_index drawn from 0 to rows × columns
				// − 1.
				int index = panel_size[level][1]*y+x;
				
				String ostracized_str;
				TextView button = new TextView(getActivity());
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.selector_default_button);
				button.setGravity(Gravity.CENTER);
				// Every panel takes taps, but only the odd one gets a listener, so a wrong tap has
				// no effect.
				button.setClickable(true);
				
				row.addView(button,lp);
				
				// ハズレの場合の処理
				if(index == ostracized_index) {
					ostracized_str = OSTTACIZED_PATTERN[pattern_index][select_char_index];
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
	
							StopActionPreviewActivity.dismiss(OstracizedActionFragment.this);
							
						}
					});
					
				}else {
				
					int reverse_select_char_index = select_char_index==0?1:0;
					ostracized_str = OSTTACIZED_PATTERN[pattern_index][reverse_select_char_index];
				}
				
				button.setText(ostracized_str);
				
				
			}
			
			table.addView(row);
			
		}
	}
	
	@Override
	public void onPause() {
		// Pairs with the lock set in onResume, so the screen can rotate again once this fragment
		// is paused.
		super.onPause();
		// 画面の回転の固定解除
		DialogUtil.setFixOrientation(requireActivity(),false);
	}



}
