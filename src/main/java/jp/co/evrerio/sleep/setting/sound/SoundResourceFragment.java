/*
 * Lists the sounds of one sound type and resource kind. An InitSoundListLoader builds the adapter
 * in the background. For a device list grouped by album or artist with no group chosen yet, each
 * row is a group, and a tap swaps in a new SoundResourceFragment filtered to that group. Otherwise
 * the rows are single-choice sounds, and a tap reports the choice to SoundResourceActivity.
 * listReload sets each row's checked flag from playlist membership for SLEEP_INC, and from the
 * activity's current resource path for other types. mLoadEndFlag ensures only the first loaded
 * adapter is kept.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.SoundResource;

public class SoundResourceFragment extends Fragment implements SoundFragmentReloadInterface {
	private SoundResourceActivity mActivity;
	
	/**
	 * Read from the arguments in onCreate; valueOf maps the stored int back to the enum.
	 */
	private OriginalSoundData.SoundType mSoundType;
	private SoundResource.SoundResouceType mResourceType;
	private SoundResource.SoundResouceType mDefaultType;
	private ListView mSoundListView;
	private ListAdapter mAdapter;
	private boolean mLoadEndFlag;
	private List<SoundResource> mSoundList;
	/**
	 * 0 means the list is not grouped; 1 makes rows albums, and any other nonzero value makes them
	 * artists.
	 */
	private int mGroupType;
	/**
	 * Null while the rows are still groups; set once a group has been chosen, so the list shows
	 * that group's sounds.
	 */
	private String mGroupKey;
	/**
	 * Filled only for SLEEP_INC and stays null otherwise; it is passed to the loader and used by
	 * listReload.
	 */
	private List<String> mPlayListPathList;
	
    SparseArray<Bitmap> arts = new SparseArray<Bitmap>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (SoundResourceActivity) getActivity();
		Bundle bundle = getArguments();
		
		mSoundType = OriginalSoundData.SoundType.valueOf(bundle.getInt(
				"sound_type", 0));
		mResourceType = SoundResource.SoundResouceType.valueOf(bundle.getInt(
				"sound_res_type", 0));
		
		// Group settings are read only for device sounds, and the key only when a group type is
		// set.
		if (mResourceType == SoundResource.SoundResouceType.DEVICE) {
			mGroupType = bundle.getInt("device_sound_group_type", 0);
			if (mGroupType != 0) {
				mGroupKey = bundle.getString("device_sound_group_id");
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sound_res_list, container, false);
		mSoundListView = (ListView)view.findViewById(R.id.sound_list);
		mSoundListView.setScrollingCacheEnabled(false);

		// When the view is created again, the adapter from an earlier load is reused without
		// waiting for the loader.
		if (mAdapter != null) {
			mSoundListView.setAdapter(mAdapter);
		}
		
		if (mResourceType == SoundResource.SoundResouceType.DEVICE
				&& mGroupType != 0 && mGroupKey == null) {
			mSoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Cloning keeps the sound type and other settings for the child list and adds
					// the chosen group, while leaving this fragment's arguments unchanged.
					Bundle bundle = (Bundle) getArguments().clone();
					if (mGroupType== 1) {
						ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
						InitSoundListLoader.SoundAlbum album = (InitSoundListLoader.SoundAlbum) adapter.getItem(position);
						bundle.putString("device_sound_group_id", album.key);
						bundle.putString("device_sound_group_name", album.title);
					} else {
						ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
						InitSoundListLoader.SoundArtist artist = (InitSoundListLoader.SoundArtist) adapter.getItem(position);
						bundle.putString("device_sound_group_id", artist.key);
						bundle.putString("device_sound_group_name", artist.title);
					}
					FragmentManager fm = getFragmentManager();
					Fragment prev_fragment = fm.findFragmentById(R.id.sound_res_device_group_tab);
					Fragment fragment = new SoundResourceFragment();
					FragmentTransaction ft = fm.beginTransaction();
					if (prev_fragment != null) {
						ft.detach(prev_fragment);
					}
					fragment.setArguments(bundle);
					// Replaces the group tab content with the filtered list, tagged by the entry
					// of DEVICE_SELECT_TAGS at index mGroupType.
					ft.replace(R.id.sound_res_device_group_tab, fragment, SoundResourceActivity.DEVICE_SELECT_TAGS[mGroupType]);
					ft.commit();
				}
			});
		} else {
			mSoundListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			mSoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// In this branch the cast requires the loader to have returned a
					// SoundSingleChoiceAdapter.
					SoundSingleChoiceAdapter adapter = (SoundSingleChoiceAdapter) adapterView.getAdapter();
					SoundResource soundResource = adapter.getItem(position);
					mActivity.selectResource(soundResource, true);
					// For alarms the check marks are redrawn at once, so they follow the
					// activity's current resource path.
					if(mSoundType == OriginalSoundData.SoundType.ALARM){
						listReload();
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reads the playlist before the loader is created, because onCreateLoader hands
		// mPlayListPathList to the loader.
		if(mSoundType == OriginalSoundData.SoundType.SLEEP_INC) {
			synchronized (SleepDataDatabase.lock_obj) {
				SleepDataDatabase db = new SleepDataDatabase(getActivity());
				mPlayListPathList = db.getPlayList();
				db.close();
			}
		}
		// The progress layout stays visible until onLoadFinished hides it; loader id 1 is
		// restarted on each call here while loading has not finished.
		if (! mLoadEndFlag) {
			getView().findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
			getLoaderManager().restartLoader(1, null, initSoundListLoaderCallbacks);
		}
	}
	
	LoaderManager.LoaderCallbacks<ListAdapter> initSoundListLoaderCallbacks = new LoaderManager.LoaderCallbacks<ListAdapter>() {
		@Override
		public Loader<ListAdapter> onCreateLoader(int id, Bundle args) {
			InitSoundListLoader mInitSoundListLoader = new InitSoundListLoader(getActivity(), mPlayListPathList, getArguments());
			// restartLoader drops a loader kept from a destroyed activity, so the adapter is built with
			// this one. forceLoad is what actually starts the new loader.
			mInitSoundListLoader.forceLoad();
			return mInitSoundListLoader;
		}

		@Override
		public void onLoadFinished(Loader<ListAdapter> finishedLoader, ListAdapter adapter) {
			InitSoundListLoader loader = (InitSoundListLoader) finishedLoader;
			// Only the first result sets the list and adapter; later deliveries only run
			// listReload and hide the progress layout.
			if (! mLoadEndFlag) {
				mSoundList = loader.getSoundList();
				mAdapter = adapter;
				mSoundListView.setAdapter(mAdapter);
				mLoadEndFlag = true;
			}
			listReload();
			getView().findViewById(R.id.progressLayout).setVisibility(View.GONE);
		}

		public void onLoaderReset(Loader<ListAdapter> loader) {
		}
	};
	
	
	
	
	@Override
	public void listReload() {
		if (mAdapter != null && mSoundList != null) {
			if(mSoundType == OriginalSoundData.SoundType.SLEEP_INC) {
				synchronized (SleepDataDatabase.lock_obj) {
					SleepDataDatabase db = new SleepDataDatabase(getActivity());
					mPlayListPathList = db.getPlayList();
					db.close();
				}
				// The playlist is read again so the marks reflect changes made elsewhere.
				for (SoundResource sr : mSoundList) {
						int i = 0;
						for(i = 0; i < mPlayListPathList.size(); i++) {
							String path = mPlayListPathList.get(i);
							if (path.equals(sr.getPath())) {
								sr.setChecked(true);
								break;
							}
						}
						// i reaches the size only when no path matched. Example: with playlist [a,
						// b], a sound with path b breaks at i = 1 and is checked. A sound with
						// path c ends with i = 2, the size, so it is unchecked.
						if(i == mPlayListPathList.size()) {
							sr.setChecked(false);
						}
					}
			} else {
				// Only the row whose path equals the activity's current resource path is checked;
				// all others are cleared.
				for (SoundResource sr : mSoundList) {
					if (sr.getPath().equals(mActivity.getCurResPath())) {
						sr.setChecked(true);
					} else {
						sr.setChecked(false);
					}
				}
			}
			((BaseAdapter)mAdapter).notifyDataSetChanged();
		}
	}
}
