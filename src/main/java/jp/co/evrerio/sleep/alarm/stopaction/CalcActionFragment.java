/*
 * Sets a multiply-then-add problem with four answer buttons as an alarm stop action. setCalc
 * clears the buttons, draws the problem and three distinct wrong answers, and deals them onto
 * random buttons. The right button dismisses through StopActionPreviewActivity; a wrong one shows
 * a toast and calls setCalc for a new problem.
 */
package jp.co.evrerio.sleep.alarm.stopaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Random;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.ToastUtil;

public class CalcActionFragment extends Fragment {

	// 本体
	//////////////////////////////////////////////////////////////////////////
	private TextView m_formulasTextView;
	private static final int[] ANS_BUTTON = new int[] {
		R.id.ans1,
		R.id.ans2,
		R.id.ans3,
		R.id.ans4
	};
	private Button[] ans_button = new Button[ANS_BUTTON.length];
	static final int[] LEVEL_PARAM = new int[] {
		10,
		13,
		16,
	};
	
	
	private int level;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calc, container, false);
		
		m_formulasTextView = (TextView)view.findViewById(R.id.formulas_text);
		for(int i = 0; i < ANS_BUTTON.length; ++i) {
			ans_button[i] = (Button)view.findViewById(ANS_BUTTON[i]);
		}
		
		// Difficulty 0, 1 or 2 is stored as a string, default "0". setCalc tests only for 0 and 2,
		// so 1 takes the other branches.
		String level_str = CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference").getString(getString(R.string.setting_common_alarm_calc_key), "0");	
		level = Integer.parseInt(level_str);
		
		setCalc();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		StopActionPreviewActivity.lockOpen(this);
	}

	private void setCalc() {
		for(int i = 0; i < ANS_BUTTON.length; ++i) {
			ans_button[i].setText("");
		}
		// ランダムに用意
		Random rnd = new Random(System.currentTimeMillis());
		int operand_1; // 掛けられる数
		int operand_2; // 掛ける数
		do{
			// 適正値になるまでループ
			operand_1 = rnd.nextInt(8)+2; 	// 2-9
			// Level 2 makes the multiplier two-digit. Redrawing until the product reaches 10, plus
			// an addend of at least 2, keeps the answer at 12 or more.
			operand_2 = rnd.nextInt(level==2?90:8)+(level==2?10:2);	// × 10-99 : 2-9
		}while((operand_1*operand_2)<10);
		
		boolean isPlus = rnd.nextInt(2) == 0;
		// The addend is one-digit at level 0 and for a random half of level-2 problems, otherwise
		// two-digit; level 1 is always 2-9 × 2-9 + 10-99.
		int operand_3 = rnd.nextInt(level==0||(level==2&&isPlus)?8:90)+(level==0||(level==2&&isPlus)?2:10);	// ＋　2-9 : 10-99	
		
		m_formulasTextView.setText(operand_1+"×"+operand_2+"＋"+operand_3);
		
		int ans = operand_1 * operand_2 + operand_3;
		// Wrong answers spread around the answer by its tens: 47 gives range 40, and the draw
		// below yields 28 to 67. With the answer at least 12, range is at least 10, so nextInt
		// never gets 0.
		int range = (ans/10)*10;
		
		int[] ans_array = new int[ANS_BUTTON.length];
		ans_array[0] = ans; // 最初は正解
		
		for(int i = 1; i < ans_array.length; ++i) {
			do {
				// 正解の前後の値を重複しないように用意
				ans_array[i] = ans + rnd.nextInt(range) + 1 - range / 2;
				
				int j = 0;
				for(j = 0; j < ans_array.length; ++j) {
					if((j != i)&&(ans_array[j] == ans_array[i])) {
						break;
					}
				}
				
				if(j == ans_array.length) {
					break;
				}
			}while(true);
		}
		
		for(int i = 0; i < ANS_BUTTON.length; ++i) {
			int j = rnd.nextInt(ANS_BUTTON.length);
			// From a random start, walk forward with wrap-around to the next empty button. Four
			// answers for four buttons means one is always free.
			while(ans_button[j].getText().length() != 0) {
				++j;
				if(j == ANS_BUTTON.length) {
					j = 0;
				}
			}
			ans_button[j].setText("" + ans_array[i]);
			// Index 0 is the right answer. Listeners are set anew on every call, so each button's
			// role follows the current problem.
			if(i==0) {
				ans_button[j].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StopActionPreviewActivity.dismiss(CalcActionFragment.this);
					}
				});
			}else {
				ans_button[j].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast toast = Toast.makeText(getActivity(), getString(R.string.calc_stop_action_correct_msg), Toast.LENGTH_LONG);
						ToastUtil.setToast(toast);
						toast.show();
						setCalc();
					}
				});
			}
		}
	}
}
