/*
 * Switches between three tab buttons (title, album, artist), each with its own child
 * SoundResourceFragment in sound_res_device_group_tab, passing the tab index as
 * device_sound_group_type. The chosen tab's tag is kept in mTag on the fragment instance, so a
 * recreated view reselects it. A child whose tag equals DEVICE_SELECT_TAGS[1] or [2] is removed
 * rather than detached. That happens both when switching tabs and when the view is destroyed, so
 * such a child is never reattached later. Other children are detached and reattached by tag.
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

public class SoundDeviceResourceFragment extends Fragment {

	/**
	 * The index order must match DEVICE_TYPE_TAGS, because the loop index becomes both the tag
	 * choice and the group type.
	 */
	private final int[] BUTTON_ID = {
			R.id.sound_user_title,
			R.id.sound_user_album,
			R.id.sound_user_artist
			};

    private View prevButton;
    /**
     * This lives only on the instance. It is null before the first selection, which makes
     * onCreateView pick the first tab.
     */
    private String mTag;
    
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
				R.layout.sound_res_device_layout,
				container,
				false);
		View[] button_views = new View[SoundResourceActivity.DEVICE_TYPE_TAGS.length];
		int i;
		for (i = 0; i < SoundResourceActivity.DEVICE_TYPE_TAGS.length; i++) {
			button_views[i] = view.findViewById(BUTTON_ID[i]);
		    button_views[i].setOnClickListener(soundResType);
		}
		
		
		if (mTag != null) {
			for (i = 0; i < SoundResourceActivity.DEVICE_TYPE_TAGS.length; i++) {
				String t = SoundResourceActivity.DEVICE_TYPE_TAGS[i];
				if (t.equals(mTag)) {
					setSoundResLayout(button_views[i]);
					break;
				}
			}
		} else {
		    setSoundResLayout(button_views[0]);
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
        FragmentManager fm = getChildFragmentManager();
        Fragment prev_fragment = fm.findFragmentById(R.id.sound_res_device_group_tab);
        // Only the DEVICE_SELECT_TAGS[1] and [2] children are dropped here; detached tab fragments
        // stay in the manager.
        if(prev_fragment != null &&
            (prev_fragment.getTag().equals(SoundResourceActivity.DEVICE_SELECT_TAGS[1]) ||
             prev_fragment.getTag().equals(SoundResourceActivity.DEVICE_SELECT_TAGS[2]) ) ) {
        	FragmentTransaction ft = fm.beginTransaction();
        	ft.remove(prev_fragment);
            // onDestroyView can run after state has been saved, when a plain commit would throw
            // IllegalStateException.
            ft.commitAllowingStateLoss();
        }
        
        super.onDestroyView();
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
		v.setEnabled(false);
		prevButton = v;
		
		FragmentManager fm = getChildFragmentManager();
		Fragment fragment = null;
		boolean create_flag = false;
		// The arguments are cloned so putInt below changes only the copy, not this fragment's own
		// arguments.
		Bundle bundle = (Bundle)getArguments().clone();
		
		Fragment prev_fragment = fm.findFragmentById(R.id.sound_res_device_group_tab);
		int i;
		for (i = 0; i < SoundResourceActivity.DEVICE_TYPE_TAGS.length; i++) {
			if (v.getId() == BUTTON_ID[i]) {
				mTag = SoundResourceActivity.DEVICE_TYPE_TAGS[i];
				fragment = fm.findFragmentByTag(mTag);
				if (fragment == null) {
					create_flag = true;
					fragment = new SoundResourceFragment();
				}
				// The group type is the button index: 0 for title, 1 for album, 2 for artist.
				bundle.putInt("device_sound_group_type", i);
				break;
			}
		}
		
		FragmentTransaction ft = fm.beginTransaction();
		if (prev_fragment != null) {
			if(prev_fragment.getTag().equals(SoundResourceActivity.DEVICE_SELECT_TAGS[1]) ||
		        prev_fragment.getTag().equals(SoundResourceActivity.DEVICE_SELECT_TAGS[2])) {
				// A removed child leaves the manager, so no later tab lookup by tag can bring it
				// back.
				ft.remove(prev_fragment);
			} else {
				// Detaching keeps the child in the manager, so findFragmentByTag reattaches it on
				// the next switch.
				ft.detach(prev_fragment);
			}
		}
		if (!create_flag) {
		    ft.attach(fragment);
		} else {
			fragment.setArguments(bundle);
			// Only a newly created fragment gets the cloned arguments; it is tagged with mTag for
			// later lookups.
			ft.replace(R.id.sound_res_device_group_tab, fragment, mTag);
		}
		ft.commit();
    }
}
