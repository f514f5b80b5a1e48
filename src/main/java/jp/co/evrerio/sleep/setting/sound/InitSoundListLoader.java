/*
 * Builds, on a background thread, the ListAdapter for a sound picker, choosing the source from
 * integer keys in the option Bundle given to the constructor. loadInBackground reads the bundle
 * and branches to one of four kinds of list: app sounds from SleepDataDatabase, MediaStore alarm,
 * ringtone or notification audio, device music (optionally limited to one album or artist key), or
 * a list of albums or artists with their track counts. Each MediaStore branch queries the external
 * content URI first and the internal one second, then merges the rows into mSoundList or into a
 * map keyed by album or artist key. The loader keeps the last adapter in mResult and hands it out
 * again from onStartLoading. Album and artist rows are drawn by the two inner ArrayAdapters.
 */
package jp.co.evrerio.sleep.setting.sound;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.setting.SoundResource;
import jp.co.evrerio.sleep.util.CommonUtil;

public class InitSoundListLoader extends AsyncTaskLoader<ListAdapter>{
    protected static final String TAG = "InitSoundListLoader";

    // We hold a reference to the Loader's data here.
    private ListAdapter mResult;

    private Context mContext;
    private FragmentActivity mActivity;
    private List<String> mPlayListPathList;
    private Bundle mBundle;

    /**
     * Replaced by every song-list branch of loadInBackground and left untouched by the album and
     * artist branches; it is null until a song branch has run.
     */
    private List<SoundResource> mSoundList;

    // オリジナルサウンドレグだけに渡す
    private OriginalSoundData.SoundType mSoundType;

    // OS内サウンドだけに渡す
    private SoundResource.SoundResouceType mDefaultType;

    // OS内サウンドDEVICEタイプ(0:全て、1:アルバム、2:アーティスト、)
    private int mGroupType;
    // OS内サウンドDEVICEタイプの場合Group毎のキーを保持(アルバムキー or アーティストキー) 
    private String mGroupKey;

    private static Object threadObjct = new Object();
    
    /**
     * The superclass gets the application context, while the caller's own context is kept in
     * mContext for database, ContentResolver and string lookups; option must carry the keys that
     * loadInBackground reads.
     */
    public InitSoundListLoader(Context context, List<String> playListPathList, Bundle option) {
        super(context.getApplicationContext());
        mContext = context;
        // The cast means the context passed in must be a FragmentActivity, or construction throws
        // ClassCastException; mActivity is what the MediaStore song adapters receive.
        mActivity = (FragmentActivity)context;
        mPlayListPathList = playListPathList;
        mBundle = option;
        
    }

    @Override
    protected void onStartLoading() {
        // Only a cached result is re-sent here and forceLoad is not called, so while mResult is
        // null the caller has to start the load itself.
        if (mResult != null) {
            deliverResult(mResult);
        }
    }
    

    @Override
    public void deliverResult(ListAdapter data) {
        // The result is cached before the isStarted check, so data that arrives while the loader
        // is stopped is still handed out on the next onStartLoading.
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }
    
    @Override
    protected void onStopLoading() {
    }
    
    @Override
    protected void onReset() {
        super.onReset();
    }
    
    @Override
    public ListAdapter loadInBackground() {
        
        // Bundle.getInt gives 0 for a missing key, so every int key read in this method falls back
        // to valueOf(0) when the caller leaves it out.
        mSoundType = OriginalSoundData.SoundType.valueOf(mBundle.getInt("sound_type"));
        
        SoundResource.SoundResouceType mSoundResourceType
         = SoundResource.SoundResouceType.valueOf(mBundle.getInt("sound_res_type"));
        
        // DEVICE and ORIGINAL are tested explicitly; every other resource type is handled as a
        // default (alarm, ringtone or notification) list in the final branch.
        if(mSoundResourceType == SoundResource.SoundResouceType.DEVICE) {
            mGroupType = mBundle.getInt("device_sound_group_type");
            // The group key is read only for grouped views; with group type 0 mGroupKey keeps
            // whatever value it already had and is not used.
            if(mGroupType != 0) {
                mGroupKey = mBundle.getString("device_sound_group_id");
            }
            // デバイスサウンドの場合、グループ一覧として開いたとき
            if(mGroupType != 0 && mGroupKey == null) {
                // Group type 1 with no key gives the album list and 2 gives the artist list; any
                // other non-zero type without a key returns a null adapter. With a key, for
                // example type 1 and key K, control falls through to the songs of album K.
                if(mGroupType == 1) {
                    return getAlbumAdpter();
                } else if(mGroupType == 2){
                    return getArtistAdpter();
                } else {
                    return null;
                }
            }
            return getDeviceSoundResourceAdapter();
        } else if(mSoundResourceType == SoundResource.SoundResouceType.ORIGINAL) {
            // オリジナルサウンドの場合
            return getOriginalSoundResourceAdapter();
        } else {
            // The default list reads its group type from its own key, separate from
            // sound_res_type.
            mDefaultType = SoundResource.SoundResouceType.valueOf(mBundle.getInt("default_sound_group_type"));
            return getDefaultSoundResourceAdapter();
        }
    }

    /**
     * Written on the loader thread by loadInBackground, so it reflects the most recent song branch
     * only after a load has finished.
     */
    public List<SoundResource> getSoundList() {
        return mSoundList;
    }
    
    // オリジナルのリストを取得
    private ListAdapter getOriginalSoundResourceAdapter() {
        
        // Each database access opens a new SleepDataDatabase under the shared lock_obj and closes
        // it before releasing the lock. Asset entries are loaded first, so they come before
        // downloaded ones in the list.
        synchronized(SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(mContext);
            mSoundList = db.getAssetsSoundResouceList(mSoundType);
            db.close();
        }
        // When this check fails, only the asset list is used and no file-existence filtering
        // happens.
        if(CommonUtil.canUseExternalStorage()) {
            synchronized(SleepDataDatabase.lock_obj) {
                SleepDataDatabase db = new SleepDataDatabase(mContext);
                mSoundList.addAll(db.getDownloadSoundResouceList(mSoundType));
                db.close();
            }
            // 存在しないファイルはリストから除外する
            for(int i=0; i<mSoundList.size(); i++) {
                String path = mSoundList.get(i).getPath();
                File file = new File(path);
                if(!file.exists()) {
                    mSoundList.remove(i);
                    i--;
                }
            }
        }
        return new SoundOriginalSingleChoiceAdapter(
                mContext, R.layout.sound_item, mSoundList, mSoundType);
    }


    
    // デフォルトのリストを取得
    private ListAdapter getDefaultSoundResourceAdapter() {
        mSoundList = new ArrayList<SoundResource>();
        ContentResolver cr = mContext.getContentResolver();

        // If mDefaultType is none of the three types, selection stays empty and no IS_ALARM,
        // IS_RINGTONE or IS_NOTIFICATION condition is applied.
        String  selection = "";
        if (mDefaultType == SoundResource.SoundResouceType.ALARM) {
            selection = MediaStore.Audio.Media.IS_ALARM + " = 1 ";
        } 
        else if (mDefaultType == SoundResource.SoundResouceType.RINGTONE) {
            selection = MediaStore.Audio.Media.IS_RINGTONE + " = 1 ";
        } 
        else if (mDefaultType == SoundResource.SoundResouceType.NOTIFICATION) {
            selection = MediaStore.Audio.Media.IS_NOTIFICATION + " = 1 ";
        }
        
        Cursor c = null;
        
        // The external and internal queries sit in separate try blocks, so an exception on the
        // first one still lets the second run; whatever rows were already added stay in the list.
        // No sort follows, so external rows come before internal ones.
        try {
            c = cr.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    selection,
                    null,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    mSoundList.add(SoundResourceActivity.
                    		getSoundResourceFromCursor(c, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
                }

                c.close();
            }
        } catch (Exception e) {
        }
        // 特定の条件で失敗した場合無視する
        try {
            c = cr.query(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    null,
                    selection,
                    null,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    mSoundList.add(SoundResourceActivity.
                    		getSoundResourceFromCursor(c, MediaStore.Audio.Media.INTERNAL_CONTENT_URI));
                }

                c.close();
            }
        } catch (Exception e) {
        }
        // Unlike the original-sound branch, this adapter gets mActivity rather than mContext.
        return new SoundSingleChoiceAdapter(
                mActivity, R.layout.sound_item, mSoundList, mSoundType);
    }

    /**
     * Plain String.compareTo is case-sensitive, so upper-case titles sort before lower-case ones,
     * unlike the lower-casing album and artist comparators.
     */
    private Comparator<SoundResource> soundResourceTitleComparator = new Comparator<SoundResource>(){

        @Override
        public int compare(SoundResource lhs, SoundResource rhs) {

            return lhs.getTitle().compareTo(rhs.getTitle());
        }};


    /**
     * Orders by track number, then by title for equal tracks. Example: track 3 against track 5
     * gives 3-5 = -2, so the track-3 song comes first; two track-0 songs fall back to title order.
     */
    private Comparator<SoundResource> soundResourceTrackComparator = new Comparator<SoundResource>(){

        @Override
        public int compare(SoundResource lhs, SoundResource rhs) {
            int track_num = lhs.getTrack() - rhs.getTrack();
            if (track_num == 0) {
                return lhs.getTitle().compareTo(rhs.getTitle());
            } else {
                return track_num;
            }
        }};


    // デバイスサウンドのリストを取得
    private ListAdapter getDeviceSoundResourceAdapter() {
        // Songs for the "all" view or for one album or artist, taken from both MediaStore volumes.
        mSoundList = new ArrayList<SoundResource>();
        ContentResolver cr = mContext.getContentResolver();
        List<String> params = new ArrayList<String>();

        String wher_deepsleep = "";
        // When a mounted path exists, rows whose DATA starts with "<mounted path>/DeepSleepAlarm/"
        // are excluded through NOT LIKE with a trailing %. That argument is added to params first,
        // so it matches the first ? in the final where clause.
        if (CommonUtil.getExternalStorageMountedPath() != null) {
            params.add(CommonUtil.getExternalStorageMountedPath().getPath() + "/DeepSleepAlarm/%");
            wher_deepsleep = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " +
                    MediaStore.Audio.Media.DATA + " NOT LIKE ?";
        } else {
            wher_deepsleep = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        }

        String where;
        String[] select_args = null;
        // wher_deepsleep is non-empty in both branches above, so " AND " is always added here.
        // Type 1 filters on ALBUM_KEY and any other non-zero type on ARTIST_KEY. Example: mounted
        // path P, type 1, key K gives "is_music != 0 AND _data NOT LIKE ? AND album_key = ?" with
        // the arguments [P/DeepSleepAlarm/%, K].
        if (mGroupType != 0) {
            where = wher_deepsleep + (wher_deepsleep.length() == 0 ? "":" AND ") + 
                (mGroupType == 1 ? MediaStore.Audio.Media.ALBUM_KEY : MediaStore.Audio.Media.ARTIST_KEY)+" = ?";
            params.add(mGroupKey);
        } else {
            where = wher_deepsleep;
            select_args = null;
        }

        // select_args stays null only when there is no mounted path and no group, that is when the
        // where clause has no placeholders.
        if (params.size() != 0) {
            select_args = params.toArray(new String[params.size()]);
        }

        // Both queries ask for TITLE order, but the sort after them reorders the merged list as a
        // whole.
        Cursor c = null;
        try {
            c = cr.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    where,
                    select_args,
                    MediaStore.Audio.Media.TITLE);
            if (c != null) {
                while (c.moveToNext()) {
                    mSoundList.add(SoundResourceActivity.getSoundResourceFromCursor(c, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
                }
                c.close();
            }
        } catch (Exception e) {
            // A failure on the external volume is printed; a failure on the internal volume below
            // is ignored silently.
            e.printStackTrace();
        }
        // 特定の条件で失敗した場合無視する
        try {
            c = cr.query(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    null,
                    where,
                    select_args,
                    MediaStore.Audio.Media.TITLE);
            if (c != null) {
                while (c.moveToNext()) {
                    mSoundList.add(SoundResourceActivity.getSoundResourceFromCursor(c, MediaStore.Audio.Media.INTERNAL_CONTENT_URI));
                }

                c.close();
            }
        } catch (Exception e) {
        }
        // Album views order songs by track number; the "all" and artist views order them by
        // case-sensitive title.
        if (mGroupType == 1) {
            Collections.sort(mSoundList, soundResourceTrackComparator);
        } else {
            Collections.sort(mSoundList, soundResourceTitleComparator);
        }

        return new SoundSingleChoiceAdapter(
                mActivity, R.layout.sound_item, mSoundList, mSoundType);
    }

    /**
     * Counts music rows in uri that pass the same music and path filter as
     * getDeviceSoundResourceCount's sibling song query, plus field = param. Only DATA is projected
     * because only the row count is used. It returns 0 when the cursor is null or the query
     * throws, and callers read 0 as "drop this group".
     */
    private int getDeviceSoundResourceCount(
            Uri uri, String field, String param) {

        ContentResolver cr = mContext.getContentResolver();
        List<String> params = new ArrayList<String>();

        String wher_deepsleep = "";
        if (CommonUtil.getExternalStorageMountedPath() != null) {
            params.add(CommonUtil.getExternalStorageMountedPath().getPath() + "/DeepSleepAlarm/%");
            wher_deepsleep = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + 
                    MediaStore.Audio.Media.DATA + " NOT LIKE ?";
        } else {
            wher_deepsleep = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        }

        String where;
        where = wher_deepsleep + (wher_deepsleep.length() == 0 ? "" : " AND ") + 
            field + " = ?";
        // The group argument is appended after the optional path argument, in the same order as
        // the placeholders in where.
        params.add(param);
        String[] select_args;
        if (params.size() != 0) {
            select_args = params.toArray(new String[params.size()]);
        } else {
            select_args = null;
        }

        Cursor c = null;
        int count = 0;
        try {
            c = cr.query(
                    uri,
                    new String[] { MediaStore.Audio.Media.DATA },
                    where,
                    select_args,
                    MediaStore.Audio.Media.TITLE);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * One album row: key is the MediaStore album key used to merge volumes, number is the track
     * count summed over both volumes, art_path is the album art path, and art softly holds a
     * decoded bitmap that getView reuses while it is still reachable.
     */
    class SoundAlbum {
        String art_path;
        SoftReference<Bitmap> art;
        String title;
        String key;
        int number;
    }
    /**
     * One artist row: key merges the two volumes, number is the summed track count, title is the
     * shown name.
     */
    class SoundArtist {
        String title;
        String key;
        int number;
    }

    /**
     * Both group comparators lower-case titles before comparing, so album and artist names sort
     * without regard to case; the sort is needed because the HashMap keeps no order.
     */
    private Comparator<SoundAlbum> soundAlbumComparator = new Comparator<SoundAlbum>(){

        @Override
        public int compare(SoundAlbum lhs, SoundAlbum rhs) {

            return lhs.title.toLowerCase().compareTo(rhs.title.toLowerCase());
        }};
    private Comparator<SoundArtist> soundArtistComparator = new Comparator<SoundArtist>(){

        @Override
        public int compare(SoundArtist lhs, SoundArtist rhs) {

            return lhs.title.toLowerCase().compareTo(rhs.title.toLowerCase());
        }};

    // アルバムのリストを取得
    private ListAdapter getAlbumAdpter() {
        // Keyed by album key, so an album that appears on both volumes ends up as one entry.
        Map<String, SoundAlbum> map = new HashMap<String, SoundAlbum>();
        ContentResolver cr = mContext.getContentResolver();

        Cursor c = cr.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Albums.ALBUM);
        if (c != null) {
            // Column indexes are looked up once per cursor rather than once per row.
            int album_key = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
            int album = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int number_of_songs = c.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            int album_art = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            while (c.moveToNext()) {
                SoundAlbum data = new SoundAlbum();
                data.key = c.getString(album_key);
                // Rows without an album key are skipped. Every remaining row costs one extra count
                // query through getDeviceSoundResourceCount.
                if (data.key == null) continue;
                data.title = c.getString(album);
                int count = getDeviceSoundResourceCount(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.ALBUM_KEY,
                    data.key);
                // Albums with no music rows left after the filter are dropped, for example an
                // album whose files all sit under the excluded DeepSleepAlarm folder.
                if (count == 0) continue;
                data.number = count;
                data.art_path = c.getString(album_art);
                map.put(data.key, data);
            }
            c.close();
        }
        c = cr.query(
                MediaStore.Audio.Albums.INTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Albums.ALBUM);
        if (c != null) {
            int album_key = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
            int album = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int number_of_songs = c.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            int album_art = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            while (c.moveToNext()) {
                SoundAlbum data = new SoundAlbum();
                data.key = c.getString(album_key);
                if (data.key == null) continue;
                data.title = c.getString(album);
                int count = getDeviceSoundResourceCount(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.ALBUM_KEY,
                    data.key);
                if (count == 0) continue;
                data.number = count;
                data.art_path = c.getString(album_art);
                // Merging keeps the external entry and its title, adds the internal count, and
                // takes the internal art path only when the external one is null. Example: 4
                // external tracks without art plus 2 internal tracks with art give 6 tracks and
                // the internal art.
                if (map.containsKey(data.key)) {
                    SoundAlbum org = map.get(data.key);
                    org.number += data.number;
                    if (org.art_path == null) {
                        if (data.art_path != null) {
                            org.art_path = data.art_path;
                        }
                    }
                } else {
                    map.put(data.key, data);
                }
            }
            c.close();
        }

        // The map's values are copied into a list and sorted by title, ignoring case.
        ArrayList<SoundAlbum> datalist = new ArrayList<SoundAlbum>(map.values());
        Collections.sort(datalist, soundAlbumComparator);

        return new AlbumListAdapter(mContext, datalist);
    }

    /**
     * Same two-volume scan and merge as the album list, keyed by artist key and without art.
     */
    private ListAdapter getArtistAdpter() {
        Map<String, SoundArtist> map = new HashMap<String, SoundArtist>();
        ContentResolver cr = mContext.getContentResolver();

        Cursor c = cr.query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Artists.ARTIST);
        if (c != null) {
            int artist_key = c.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
            int artist = c.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            int number_of_songs = c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            while (c.moveToNext()) {
                SoundArtist data = new SoundArtist();
                data.key = c.getString(artist_key);
                if (data.key == null) continue;
                data.title = c.getString(artist);

                int count = getDeviceSoundResourceCount(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.ARTIST_KEY,
                    data.key);
                if (count == 0) continue;
                data.number = count;

                map.put(data.key, data);
            }
            c.close();
        }
        c = cr.query(
                MediaStore.Audio.Artists.INTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Artists.ARTIST);
        if (c != null) {
            int artist_key = c.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
            int artist = c.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            int number_of_songs = c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            while (c.moveToNext()) {
                SoundArtist data = new SoundArtist();
                data.key = c.getString(artist_key);
                if (data.key == null) continue;
                data.title = c.getString(artist);

                int count = getDeviceSoundResourceCount(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.ARTIST_KEY,
                    data.key);
                if (count == 0) continue;
                data.number = count;

                // An artist found on both volumes keeps its external title, and its track counts
                // are added together.
                if (map.containsKey(data.key)) {
                    SoundArtist org = map.get(data.key);
                    org.number += data.number;
                } else {
                    map.put(data.key, data);
                }
            }
            c.close();
        }

        ArrayList<SoundArtist> datalist = new ArrayList<SoundArtist>(map.values());
        Collections.sort(datalist, soundArtistComparator);

        return new ArtistListAdapter(mContext, datalist);
    }


    /**
     * Draws album rows. RGB_565 decoding uses 2 bytes per pixel instead of the 4 of ARGB_8888,
     * which halves bitmap memory for album art.
     */
    class AlbumListAdapter extends ArrayAdapter<SoundAlbum> {
        LayoutInflater mInflater;
        private BitmapFactory.Options opts;

        public AlbumListAdapter(Context context, List<SoundAlbum> objects) {
            super(context, R.layout.sound_album_item, objects);
            mInflater = LayoutInflater.from(context);
            opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AlbumListAdapter.ViewHolder holder;
            View view;
            // Rows are inflated once and reused; the ViewHolder stored in the view's tag saves
            // repeated findViewById calls on recycled rows.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.sound_album_item, null);
                holder = new AlbumListAdapter.ViewHolder();
                holder.albumArt = (ImageView)view.findViewById(R.id.sound_album_item_art);
                holder.title = (TextView)view.findViewById(R.id.sound_album_item_title);
                holder.number = (TextView)view.findViewById(R.id.sound_album_item_number);
                holder.bottom_layout = view.findViewById(R.id.sound_item_bottm_layout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }

            // 最下部の項目先ボーダーを表示しない
            if(position == this.getCount()-1) {
                holder.bottom_layout.setVisibility(View.INVISIBLE);
            } else {
                holder.bottom_layout.setVisibility(View.VISIBLE);
            }

            final SoundAlbum data = this.getItem(position);
            holder.title.setText(data.title);
            // The count is shown with the track label appended, for example 12 followed by the
            // label_track string.
            holder.number.setText(data.number + mContext.getString(R.string.label_track));

            // The ImageView's tag is set to the album it now shows before any art is chosen. A
            // cached bitmap is shown directly; otherwise the placeholder is shown and, when a path
            // exists, a new GetArtTask starts each time this row is drawn without a cached bitmap.
            synchronized(mContext) {
                holder.albumArt.setTag(data);
                Bitmap art = null;
                if(data.art != null) {
                    art = data.art.get();
                }
                if(art != null) {
                    holder.albumArt.setImageBitmap(art);
                } else {
                    holder.albumArt.setImageResource(R.drawable.album_no_art);
                    if (data.art_path != null) {
                        SoundResourceActivity.GetArtTask task = 
                            new SoundResourceActivity.GetArtTask(mContext, holder.albumArt, opts);
                        task.execute(data.art_path);
                    }
                }
            }
            return view;
        }

        class ViewHolder {
            ImageView albumArt;
            TextView title;
            TextView number;
            View deleteButton;
            View bottom_layout;
        }
    }

    /**
     * Draws artist rows with the album row layout and its art view hidden.
     */
    class ArtistListAdapter extends ArrayAdapter<SoundArtist> {
        LayoutInflater mInflater;

        public ArtistListAdapter(Context context, List<SoundArtist> objects) {
            super(context, R.layout.sound_album_item, objects);
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ArtistListAdapter.ViewHolder holder;
            View view;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.sound_album_item, null);
                holder = new ArtistListAdapter.ViewHolder();
                holder.albumArt = (ImageView)view.findViewById(R.id.sound_album_item_art);
                // GONE is set only when a row is inflated; recycled rows come from this same
                // adapter, so their art view is already hidden.
                holder.albumArt.setVisibility(View.GONE);
                holder.title = (TextView)view.findViewById(R.id.sound_album_item_title);
                holder.number = (TextView)view.findViewById(R.id.sound_album_item_number);
                holder.bottom_layout = view.findViewById(R.id.sound_item_bottm_layout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }

            // 最下部の項目先ボーダーを表示しない
            if(position == this.getCount()-1) {
                holder.bottom_layout.setVisibility(View.INVISIBLE);
            } else {
                holder.bottom_layout.setVisibility(View.VISIBLE);
            }

            final SoundArtist data = this.getItem(position);
            holder.title.setText(data.title);
            holder.number.setText(data.number + mContext.getString(R.string.label_track));
            return view;
        }

        class ViewHolder {
            ImageView albumArt;
            TextView title;
            TextView number;
            View bottom_layout;
        }
    }
}
