/*
 * Switches between three tab buttons (alarm, ringtone, notification), each with its own child
 * SoundResourceFragment in sound_res_default_group_tab. Selecting a tab disables its button and
 * re-enables the one stored in prevButton. It then detaches whatever child is in the container. It
 * reattaches the fragment found by that tab's tag, or creates one with a copy of this fragment's
 * arguments plus default_sound_group_type. When the view is built, the tab matching the child
 * still in the container is selected, otherwise the first.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.setting.SoundResource;

public class SoundDefaultResourceFragment extends Fragment {

	/**
	 * BUTTON_ID and DEFAULT_TYPE are parallel to DEFAULT_TYPE_TAGS, so index i in all three must
	 * describe the same tab.
	 */
	private final int[] BUTTON_ID = {
			R.id.sound_default_alarm,
			R.id.sound_default_rington,
			R.id.sound_default_notification
			};
	private final int[] DEFAULT_TYPE = {
			SoundResource.SoundResouceType.ALARM.ordinal(),
			SoundResource.SoundResouceType.RINGTONE.ordinal(),
			SoundResource.SoundResouceType.NOTIFICATION.ordinal()
			};

    private View prevButton;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.sound_res_default_layout,
				container,
				false);
		View[] button_views = new View[SoundResourceActivity.DEVICE_TYPE_TAGS.length];
		int i;
		for (i = 0; i < SoundResourceActivity.DEFAULT_TYPE_TAGS.length; i++) {
			button_views[i] = view.findViewById(BUTTON_ID[i]);
		    button_views[i].setOnClickListener(soundResType);
		}
		
		// A child still in the container, for example after the view is recreated, decides through
		// its tag which button to mark. Selecting it detaches and reattaches that same fragment.
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.sound_res_default_group_tab);
		if (fragment != null) {
			String tag = fragment.getTag();
			for (i = 0; i < SoundResourceActivity.DEFAULT_TYPE_TAGS.length; i++) {
				String t = SoundResourceActivity.DEFAULT_TYPE_TAGS[i];
				if (t.equals(tag)) {
					setSoundResLayout(button_views[i]);
					break;
				}
			}
		} else {
		    setSoundResLayout(button_views[0]);
		}
		
		return view;
	}

	View.OnClickListener soundResType = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setSoundResLayout(v);
		}
	};

	private void setSoundResLayout(View v) {

		if(prevButton != null) {
		    prevButton.setEnabled(true);
		}
		// A disabled button marks the current tab and cannot be pressed again.
		v.setEnabled(false);
		prevButton = v;

		String tag = "";

		FragmentManager fm = getChildFragmentManager();
		Fragment fragment = null;
		boolean create_flag = false;
		// The arguments are cloned so putInt below changes only the copy, not this fragment's own
		// arguments.
		Bundle bundle = (Bundle)getArguments().clone();

		Fragment prev_fragment = fm.findFragmentById(R.id.sound_res_default_group_tab);
		int i;
		for (i = 0; i < SoundResourceActivity.DEFAULT_TYPE_TAGS.length; i++) {
			if (v.getId() == BUTTON_ID[i]) {
				tag = SoundResourceActivity.DEFAULT_TYPE_TAGS[i];
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					create_flag = true;
					fragment = new SoundResourceFragment();
				}
				// The stored value is the enum ordinal; for example, the ringtone tab passes
				// RINGTONE's ordinal.
				bundle.putInt("default_sound_group_type", DEFAULT_TYPE[i]);
				break;
			}
		}

		FragmentTransaction ft = fm.beginTransaction();
		if (prev_fragment != null) {
			// Detaching destroys the child's view but keeps it in the manager, so
			// findFragmentByTag finds it on the next switch.
			ft.detach(prev_fragment);
		}
		if (!create_flag) {
		    ft.attach(fragment);
		} else {
			fragment.setArguments(bundle);
			// Only a newly created fragment gets arguments; it is placed with its tag so later
			// lookups find it.
			ft.replace(R.id.sound_res_default_group_tab, fragment, tag);
		}
		ft.commit();
    }
}
