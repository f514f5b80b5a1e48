package jp.co.evrerio.sleep.alarm.stopaction;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.AlarmAlertFullScreen;
import jp.co.evrerio.sleep.common.BaseActivity;

/**
 * Shows the stop-action fragment given as the "class" extra as a preview from the settings.
 * In preview there is no alarm, so dismiss only finishes. On the alarm screen the fragment keeps
 * the drawer open until it is solved, and the drawer then stops the alarm.
 */
public class StopActionPreviewActivity extends BaseActivity {
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_action_preview);
		if(savedInstanceState == null) {
			Class<? extends Fragment> cls = (Class<? extends Fragment>)getIntent().getSerializableExtra("class");
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentLayout, cls, null).commit();
		}
	}
	
	static void lockOpen(Fragment fragment) {
		if(fragment.getActivity() instanceof AlarmAlertFullScreen) {
			((AlarmAlertFullScreen)fragment.getActivity()).lockOpen();
		}
	}
	
	static void dismiss(Fragment fragment) {
		FragmentActivity activity = fragment.getActivity();
		if(activity instanceof AlarmAlertFullScreen) {
			((AlarmAlertFullScreen)activity).unLockOpen();
			activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		} else if(activity != null) {
			activity.finish();
		}
	}
	
}
