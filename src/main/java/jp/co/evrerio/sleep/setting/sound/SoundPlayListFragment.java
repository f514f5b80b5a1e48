/*
 * Shows the stored sleep-inducing playlist as a list the user can reorder by dragging.
 * getPlayListList fills mSoundResourceList from the database paths, and the adapter shows that
 * same list instance. A drop reorders the list in memory and then writes the whole order back with
 * replacePlayList. A tap hands the item to the host activity's selectResource, and a long press
 * opens DeleteDialogFragment. When the user confirms, the dialog finds this fragment by the tag
 * "playlist" and calls deletePlayListItem. Each database step opens its own SleepDataDatabase and
 * closes it inside a block synchronized on SleepDataDatabase.lock_obj.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.lib.draggablelistview.TouchListView;
import jp.co.evrerio.sleep.setting.SoundResource;

public class SoundPlayListFragment extends Fragment {
	/**
	 * Set by casting in onCreate, so the host activity must be a SoundResourceActivity.
	 */
	private SoundResourceActivity mActivity;
	
	private TouchListView mSoundListView;
	private SoundPlayListAdapter mAdapter;
    /**
     * Synchronized list that the adapter shares; changes show up only after notifyDataSetChanged.
     */
    private List<SoundResource> mSoundResourceList;
	
	String mTypeBerString;
    SparseArray<Bitmap> arts = new SparseArray<Bitmap>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (SoundResourceActivity) getActivity();
		Bundle bundle = getArguments();
		mSoundResourceList = Collections.synchronizedList(new ArrayList<SoundResource>());
		mAdapter = new SoundPlayListAdapter(getActivity(), R.layout.sound_playlist_item, mSoundResourceList);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sound_play_list, container, false);
		mSoundListView = (TouchListView)view.findViewById(R.id.sound_list);
		mSoundListView.setScrollingCacheEnabled(false);

		// ドラッグアンドドロップリスナーをセットする
		mSoundListView.setDropListener(new TouchListView.DropListener() {
			@Override
				public void drop(int from, int to) {
				// 「from」から「to」にアイテムを移動する
				if (from < mSoundResourceList.size() && to < mSoundResourceList.size() ) {
					// ドラッグしたアイテムを別の変数に入れる
					SoundResource fromObj = mSoundResourceList.get(from);
					mSoundResourceList.remove(from);
					// ドロップ先にデータを移動
					mSoundResourceList.add(to, fromObj);
					
					// The whole reordered list is written in one call, so the database order
					// matches what is shown.
					synchronized (SleepDataDatabase.lock_obj) {
						SleepDataDatabase db = new SleepDataDatabase(getActivity());
						db.replacePlayList(mSoundResourceList);
						db.close();
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Fills the list before setAdapter further down, so the first draw already has the rows.
		getPlayListList();
		
		mSoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions index mSoundResourceList directly, which assumes list rows map
				// one-to-one to list entries.
				SoundResource sr = mSoundResourceList.get(position);
				mActivity.selectResource(sr, true);
			}
		});
		
		mSoundListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
    			SoundResource sr = mSoundResourceList.get(position);
    			// Passes the position and path so the dialog can later remove that entry from both
    			// the database and the list.
    			DeleteDialogFragment.showDialog(getActivity(), position, sr.getPath(), sr.getTitle());
				return true;
			}
		});
		
		mSoundListView.setAdapter(mAdapter);

		return view;
	}

	/**
	 * Reads the playlist paths and removes the sleep-inducing sound preference key, all under the
	 * database lock. It then rebuilds mSoundResourceList with one entry per path. A path that
	 * getSound cannot resolve becomes a placeholder titled with the load error message. This keeps
	 * list positions aligned with database entries for reordering and deleting. It does not notify
	 * the adapter itself.
	 */
	public void getPlayListList() {
		List<String> mPlayListPathList = null;
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(getActivity());
			mPlayListPathList = db.getPlayList();
			SharedPreferences trackingSettingPreference = getActivity().getSharedPreferences("alarm_common_preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editer = trackingSettingPreference.edit();
			editer.remove(getString(R.string.setting_tracking_sleep_inducing_sound_key));
			editer.commit();
			db.close();
		}

		if (mSoundResourceList == null) {
			mSoundResourceList = Collections.synchronizedList(new ArrayList<SoundResource>());
		} else {
			// Cleared in place rather than replaced, because the adapter keeps a reference to this
			// list instance.
			mSoundResourceList.clear();
		}
		
		for (String path : mPlayListPathList) {
			SoundResource soundResource = SoundResourceActivity.getSound(getActivity(), path, OriginalSoundData.SoundType.SLEEP_INC);
			if (soundResource == null) {
				soundResource = new SoundResource(getString(R.string.sound_load_error_msg), SoundResource.SoundResouceType.ORIGINAL, path, path,  path);
			}
			mSoundResourceList.add(soundResource);
		}
	}

	/**
	 * The index and path are both given to the database, and then the same index is removed from
	 * memory. This relies on the two orders still matching.
	 */
	public void deletePlayListItem(int no, String path){
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(getActivity());
			db.deletePlayList(no, path);
			db.close();
		}
		mSoundResourceList.remove(no);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Confirmation dialog for removing one playlist entry; its arguments carry the entry's index,
	 * path and title.
	 */
	public static class DeleteDialogFragment extends DialogFragment {
		private static final String BUNDLE_NO = "no";
		private static final String BUNDLE_PATH = "path";
		private static final String BUNDLE_TITLE = "title";
		
		public static void showDialog(FragmentActivity activity, int no, String path, String title) {			
			// フラグメントのトランザクションを行う
			FragmentManager fm = activity.getSupportFragmentManager();
			DeleteDialogFragment dialog = (DeleteDialogFragment) fm.findFragmentByTag(DeleteDialogFragment.class.getName());
			FragmentTransaction ft = fm.beginTransaction();
			// Any earlier instance with the same tag is removed in the same transaction, so at
			// most one of these dialogs is added.
			if (dialog != null) {
				ft.remove(dialog);
			}

			Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_NO, no);
			bundle.putString(BUNDLE_PATH, path);
			bundle.putString(BUNDLE_TITLE, title);
			dialog = new DeleteDialogFragment();
			dialog.setArguments(bundle);
			ft.add(dialog, DeleteDialogFragment.class.getName());
            // Commits even after the activity has saved its state; the dialog may then be lost on
            // restore.
            ft.commitAllowingStateLoss();

		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Needs the playlist fragment to have been added under the tag "playlist"; the lookup
			// happens when the dialog is built, not when Yes is pressed.
			SoundPlayListFragment fragment = (SoundPlayListFragment) getFragmentManager().findFragmentByTag("playlist");
			Bundle bundle = getArguments();
			// Declared final so the Yes listener can capture them.
			final int no = bundle.getInt(BUNDLE_NO);
			final String path = bundle.getString(BUNDLE_PATH);
			String title = bundle.getString(BUNDLE_TITLE);
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(title);
			dialog.setMessage(R.string.play_list_item_delete);
			dialog.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fragment.deletePlayListItem(no, path);
				}
			});
			dialog.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// キャンセル
				}
			});
			return dialog.create();
		}
	}

}
