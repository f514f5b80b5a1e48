/*
 * Builds, on a background thread, the list adapter for a sound picker, and chooses the source from
 * the Bundle it was given. loadInBackground reads "sound_type" and "sound_res_type" and then calls
 * one builder. One builder reads the app's own sounds from SleepDataDatabase, one reads MediaStore
 * alarm, ringtone or notification sounds, and one reads device music, optionally limited to one
 * album or artist. When a group type is given without a group id, a builder instead lists the
 * albums or artists themselves, merging external and internal storage and counting tracks with a
 * separate count query. The finished adapter is cached in mResult and delivered again on each
 * onStartLoading, and track lists stay reachable through getSoundList.
 */
package jp.co.evrerio.sleep.pokemedi.setting.sound;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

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
import jp.co.evrerio.sleep.pokemedi.setting.SoundResource;
import jp.co.evrerio.sleep.pokemedi.util.CommonUtil;

/**
 * Loader whose result is a ready-made ListAdapter, so the caller can attach it directly;
 * onStartLoading only re-delivers a cached adapter and does not start a load itself, so the first
 * load has to be triggered by the caller, for example with forceLoad.
 */
public class InitSoundListLoader extends AsyncTaskLoader<ListAdapter> {

    protected static final String TAG = InitSoundListLoader.class
            .getSimpleName();

    /**
     * Set from "sound_type" on each load and passed into every track adapter built here.
     */
    private OriginalSoundData.SoundType mSoundType;

    /**
     * Which standard sound category to query; only read by getDefaultSoundResourceAdapter and set
     * just before it runs.
     */
    private SoundResource.SoundResouceType mDefaultType;

    /**
     * 0 lists all device music, 1 groups by album and 2 groups by artist, as the branches in
     * loadInBackground and the selection in getDeviceSoundResourceAdapter use it.
     */
    private int mGroupType;

    /**
     * Album or artist key bound as the query argument when a group type is set; stays at its
     * previous value when the group type is 0.
     */
    private String mGroupKey;

    private Context mContext;

    private FragmentActivity mActivity;

    private List<String> mPlayListPathList;

    private Bundle mBundle;

    /**
     * Last adapter produced, kept so a restarted loader can hand it back without querying again.
     */
    private ListAdapter mResult;

    private static Object threadObjct = new Object();

    /**
     * The context must be a FragmentActivity, otherwise the cast throws ClassCastException; the
     * application context is used for queries and album/artist adapters, the activity for track
     * adapters.
     */
    public InitSoundListLoader(Context context, List<String> playListPathList,
            Bundle bundle) {
        super(context.getApplicationContext());
        this.mContext = context.getApplicationContext();
        this.mActivity = (FragmentActivity) context;
        this.mPlayListPathList = playListPathList;
        this.mBundle = bundle;
    }

    @Override
    protected void onStartLoading() {
        // Only a cached result is delivered here; with nothing cached the loader stays idle until
        // a load is forced.
        if (mResult != null) {
            deliverResult(mResult);
        }
    }

    @Override
    protected void onStopLoading() {
    }

    /**
     * Caches every result even while stopped, so a load that finishes in the stopped state is
     * handed over at the next onStartLoading.
     */
    @Override
    public void deliverResult(ListAdapter data) {
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    /**
     * Tracks from the most recent track load; null before any load, and album or artist group
     * loads leave it unchanged.
     */
    public List<SoundResource> getSoundList() {
        return mSoundList;
    }

    private List<SoundResource> mSoundList;

    @Override
    public ListAdapter loadInBackground() {
        // Missing keys fall back to 0 for both the sound type and the resource type.
        mSoundType = OriginalSoundData.SoundType.valueOf(mBundle.getInt(
                "sound_type", 0));
        SoundResource.SoundResouceType resource_type = SoundResource.SoundResouceType
                .valueOf(mBundle.getInt("sound_res_type", 0));
        ListAdapter mAdapter = null;
        if (resource_type == SoundResource.SoundResouceType.DEVICE) {
            // The group id is read only for a non-zero group type, so a group type of 0 always
            // lists all device music.
            mGroupType = mBundle.getInt("device_sound_group_type", 0);
            if (mGroupType != 0) {
                mGroupKey = mBundle.getString("device_sound_group_id");
            }

            // With a group id present the tracks of that album or artist are listed; without one
            // the groups themselves are listed. Example: group type 1 with no id gives the album
            // list, group type 1 with an id gives that album's tracks. A non-zero type other than
            // 1 or 2 without an id leaves the adapter null.
            if (mGroupType == 0 || mGroupKey != null) {
                mAdapter = getDeviceSoundResourceAdapter();
            } else {
                if (mGroupType == 1) {
                    mAdapter = getAlbumAdpter();
                } else if (mGroupType == 2) {
                    mAdapter = getArtistAdpter();
                }
            }
        } else if (resource_type == SoundResource.SoundResouceType.ORIGINAL) {
            mAdapter = getOriginalSoundResourceAdapter();
        } else {
            // Every resource type other than DEVICE and ORIGINAL is treated as a standard sound
            // category read from "default_sound_group_type".
            mDefaultType = SoundResource.SoundResouceType.valueOf(mBundle.getInt(
                    "default_sound_group_type", 0));
            mAdapter = getDefaultSoundResourceAdapter();
        }

        return mAdapter;
    }

    // アセット内の音源とダウンロード済み音源をDBから取得する
    // 外部ストレージが使える場合のみダウンロード済み音源を追加し、
    // ファイルが存在するものだけ残す。
    private ListAdapter getOriginalSoundResourceAdapter() {

        // Each database access opens its own SleepDataDatabase and closes it inside the shared
        // lock, so it does not interleave with other users of the same lock.
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(mContext);
            mSoundList = db.getAssetsSoundResouceList(mSoundType);
            db.close();
        }
        // Downloaded sounds are added, and the file-existence filter runs, only when external
        // storage is usable; otherwise the asset list is returned unchecked.
        if (CommonUtil.canUseExternalStorage()) {
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(mContext);
            mSoundList.addAll(db.getDownloadSoundResouceList(mSoundType));
            db.close();

        }
            SoundResource l_data;
            String fileName;
            // 存在を確認して、ファイルがない場合はリストから消す。
            for (int i = 0; i < mSoundList.size(); i++) {
                l_data = mSoundList.get(i);
                fileName = l_data.getPath();
                File file = new File(fileName);
                if (!file.exists()) {
                    mSoundList.remove(i);
                    i--;
                }
            }
        }
        return new SoundOriginalSingleChoiceAdapter(mContext,
                R.layout.sound_item, mSoundList, mSoundType);
    }

    // 端末の標準音源（アラーム・着信音・通知音）を取得する
    private ListAdapter getDefaultSoundResourceAdapter() {
        mSoundList = new ArrayList<SoundResource>();

        ContentResolver resolver = mContext.getContentResolver();
        // Each category sets the matching MediaStore flag column to 1; an unmatched category
        // leaves the selection as an empty string.
        String selection_sql = "";
        if (mDefaultType == SoundResource.SoundResouceType.ALARM) {
            selection_sql = MediaStore.Audio.Media.IS_ALARM + " = 1 ";
        } else if (mDefaultType == SoundResource.SoundResouceType.RINGTONE) {
            selection_sql = MediaStore.Audio.Media.IS_RINGTONE + " = 1 ";
        } else if (mDefaultType == SoundResource.SoundResouceType.NOTIFICATION) {
            selection_sql = MediaStore.Audio.Media.IS_NOTIFICATION + " = 1 ";
        }

        // External storage is queried first and internal second with no sort order, so the list
        // keeps cursor order with external entries ahead of internal ones.
        Cursor cursor = resolver.query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection_sql, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mSoundList
                        .add(SoundResourceActivity
                                .getSoundResourceFromCursor(cursor));
            }
            cursor.close();
        }

        cursor = resolver.query(
                android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                null, selection_sql, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mSoundList
                        .add(SoundResourceActivity
                                .getSoundResourceFromCursor(cursor));
            }
            cursor.close();
        }


        // Built with the activity rather than the application context, unlike the album and artist
        // adapters.
        return new SoundSingleChoiceAdapter(mActivity, R.layout.sound_item,
                mSoundList, mSoundType);

    }

    // 端末内の音楽を取得する
    // DeepSleepAlarm フォルダ内の音源は除外
    // アルバム指定時はトラック順、それ以外はタイトル順にソート
    private ListAdapter getDeviceSoundResourceAdapter() {
        mSoundList = new ArrayList<SoundResource>();

        ContentResolver resolver = mContext.getContentResolver();
        // 外部ストレージ内のその他の音源
        String selection_str = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        int type = mGroupType;
        // Excludes files under the DeepSleepAlarm folder of the mounted external storage with a
        // LIKE prefix pattern. Example: with a mounted path /sdcard the clause is _data NOT LIKE
        // "/sdcard/DeepSleepAlarm/%".
        if (CommonUtil.getExternalStorageMountedPath() != null) {
            selection_str += " AND " + MediaStore.Audio.Media.DATA
                    + " NOT LIKE \""
                    + CommonUtil.getExternalStorageMountedPath().getPath()
                    + "/" + "DeepSleepAlarm/" + "%\"";
        }
        String[] select_args = null;
        // The album or artist key is bound as a ? argument rather than pasted into the SQL, so any
        // quotes in the key cannot alter the query.
        if (type != 0) {
            selection_str += ((selection_str.length() == 0) ? ""
                    : " AND ")
                    + (type == 1 ? MediaStore.Audio.Media.ALBUM_KEY
                            : MediaStore.Audio.Media.ARTIST_KEY) + " = ?";
            select_args = new String[] { mGroupKey };
        }

        Cursor cursor = resolver.query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, selection_str, select_args, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mSoundList
                        .add(SoundResourceActivity
                                .getSoundResourceFromCursor(cursor));
            }
            cursor.close();
        }

        // 内部ストレージ内のその他の音源
        cursor = resolver.query(
                android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                null, selection_str, select_args, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mSoundList
                        .add(SoundResourceActivity
                                .getSoundResourceFromCursor(cursor));
            }
            cursor.close();
        }

        // Sorting after both queries interleaves external and internal entries; the album view
        // (type 1) sorts by track number, while all music and artist views sort by title.
        Collections.sort(mSoundList,
                type == 1 ? soundResourceTrackComparator
                        : soundResourceTitleComparator);

        return new SoundSingleChoiceAdapter(mActivity, R.layout.sound_item,
                mSoundList, mSoundType);
    }

    // 検索してカウントだけして返す
    private int getDeviceSoundResourceCount(Uri uri, String key,
            String group_key) {
        ContentResolver resolver = mContext.getContentResolver();

        String selection_str = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        if (CommonUtil.getExternalStorageMountedPath() != null) {
            selection_str += " AND " + MediaStore.Audio.Media.DATA
                    + " NOT LIKE \""
                    + CommonUtil.getExternalStorageMountedPath().getPath()
                    + "/" + "DeepSleepAlarm/" + "%\"";
        }
        selection_str += ((selection_str.length() == 0) ? "" : " AND ") + key
                + " = ?";
        String[] select_args = new String[] { group_key };

        int count = 0;
        // Only the data column is requested because just the row count is used.
        Cursor cursor = resolver.query(uri, new String[] { MediaStore.Audio.Media.DATA },
                selection_str, select_args, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Plain String.compareTo, so titles compare case-sensitively, unlike the album and artist
     * comparators.
     */
    private Comparator<SoundResource> soundResourceTitleComparator = new Comparator<SoundResource>() {

        @Override
        public int compare(SoundResource arg0, SoundResource arg1) {
            return arg0.getTitle().compareTo(arg1.getTitle());
        }
    };

    /**
     * Orders by track number, then title for equal tracks. Example: tracks 3 and 5 give -2, so
     * track 3 comes first; two tracks numbered 0 fall back to title order.
     */
    private Comparator<SoundResource> soundResourceTrackComparator = new Comparator<SoundResource>() {

        @Override
        public int compare(SoundResource arg0, SoundResource arg1) {
            int v = arg0.getTrack() - arg1.getTrack();
            if (v == 0) {
                v = arg0.getTitle().compareTo(arg1.getTitle());
            }
            return v;
        }
    };

    /**
     * One album row; number is the counted track total across storages, and art holds a decoded
     * bitmap softly so it can be reclaimed under memory pressure while art_path allows decoding
     * again.
     */
    class SoundAlbum {
        String key;

        String title;

        int number;

        SoftReference<Bitmap> art;

        String art_path;
    }

    /**
     * One artist row; number is the counted track total across storages.
     */
    class SoundArtist {
        String key;

        String title;

        int number;
    }

    /**
     * Groups music by album key, first from external then from internal storage. Rows with a null
     * key or zero counted tracks are dropped, and an album found on both storages becomes one
     * entry.
     */
    private ListAdapter getAlbumAdpter() {
        Map<String, SoundAlbum> album_map = new HashMap<String, SoundAlbum>();

        ContentResolver resolver = mContext.getContentResolver();
        // 外部ストレージ内のアルバム

        Cursor cursor = resolver
                .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null,
                        null, null, MediaStore.Audio.Albums.ALBUM);
        if (cursor != null) {
            int col_key = cursor
                    .getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
            int col_title = cursor
                    .getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int col_number = cursor
                    .getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            int col_art = cursor
                    .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

            // col_key and the other indexes are looked up once per cursor, before the loop, rather
            // than per row.
            while (cursor.moveToNext()) {
                SoundAlbum album = new SoundAlbum();
                album.key = cursor.getString(col_key);
                if (album.key == null) {
                    continue;
                }

                album.title = cursor.getString(col_title);
                // 数
                int count = getDeviceSoundResourceCount(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media.ALBUM_KEY, album.key);
                if (count == 0) {
                    continue;
                }
                album.number = count;
                album.art_path = cursor.getString(col_art);

                // A repeated key within the external cursor replaces the earlier entry instead of
                // adding to it.
                album_map.put(album.key, album);
            }
            cursor.close();
        }

        // 内部ストレージ内のアルバム
        cursor = resolver.query(MediaStore.Audio.Albums.INTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Albums.ALBUM);
        if (cursor != null) {
            int col_key = cursor
                    .getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
            int col_title = cursor
                    .getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int col_number = cursor
                    .getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            int col_art = cursor
                    .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

            while (cursor.moveToNext()) {
                SoundAlbum album = new SoundAlbum();
                album.key = cursor.getString(col_key);
                if (album.key == null) {
                    continue;
                }

                album.title = cursor.getString(col_title);
                // 数
                int count = getDeviceSoundResourceCount(
                        MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media.ALBUM_KEY, album.key);
                if (count == 0) {
                    continue;
                }
                album.number = count;
                album.art_path = cursor.getString(col_art);

                // 同じアルバムは曲数を合算する
                if (album_map.containsKey(album.key)) {
                    SoundAlbum sa = album_map.get(album.key);
                    sa.number += album.number;
                    if (sa.art_path == null && album.art_path != null) {
                        sa.art_path = album.art_path;
                    }

                } else {
                    album_map.put(album.key, album);
                }
            }
            cursor.close();
        }

        // HashMap order is arbitrary, so the values are copied into a list and sorted before
        // display.
        List<SoundAlbum> album_list = new ArrayList<SoundAlbum>(
                album_map.values());

        Collections.sort(album_list, soundAlbumComparator);

        return new AlbumListAdapter(mContext, album_list);
    }

    /**
     * Lowercasing gives case-insensitive order. Example: "apple" sorts before "Banana", whereas
     * plain compareTo would put "Banana" first because 'B' (66) is lower than 'a' (97).
     */
    private Comparator<SoundAlbum> soundAlbumComparator = new Comparator<SoundAlbum>() {

        @Override
        public int compare(SoundAlbum arg0, SoundAlbum arg1) {

            String s0 = arg0.title.toLowerCase();
            String s1 = arg1.title.toLowerCase();
            return s0.compareTo(s1);
        }
    };

    /**
     * Album list rows with title, track count and cover art loaded off the UI thread.
     */
    class AlbumListAdapter extends ArrayAdapter<SoundAlbum> {

        LayoutInflater mInflater;

        private BitmapFactory.Options opts;

        public AlbumListAdapter(Context context, List<SoundAlbum> a_list) {
            super(context, R.layout.sound_album_item, a_list);

            mInflater = LayoutInflater.from(context);
            opts = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of
            // each decoded cover.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
        }

        class ViewHolder {
            ImageView albumArt;

            TextView title;

            TextView number;

            View deleteButton;

            View bottom_layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up views only for new rows; recycled rows reuse the holder stored
            // in the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sound_album_item, null);

                holder = new ViewHolder();
                holder.albumArt = (ImageView) convertView
                        .findViewById(R.id.sound_album_item_art);

                holder.title = (TextView) convertView
                        .findViewById(R.id.sound_album_item_title);
                holder.number = (TextView) convertView
                        .findViewById(R.id.sound_album_item_number);

                holder.bottom_layout = convertView
                        .findViewById(R.id.sound_item_bottm_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The bottom layout is hidden on the last row only; both branches set visibility
            // because a recycled row may come from either position. INVISIBLE keeps the row height
            // unchanged.
            if (position == getCount() - 1) {
                holder.bottom_layout.setVisibility(View.INVISIBLE);
            } else {
                holder.bottom_layout.setVisibility(View.VISIBLE);
            }

            SoundAlbum album = getItem(position);
            holder.title.setText(album.title);
            // Shows the count followed by the track label string, e.g. 12 plus the label.
            holder.number.setText(album.number
                    + mContext.getString(R.string.label_track));

            // Locks the application context object, so this block does not run concurrently with
            // other code that synchronizes on the same object.
            synchronized (mContext) {
                // Records on the image view which album it now shows, since the view may be
                // recycled for another row.
                holder.albumArt.setTag(album);
                Bitmap art = null;
                if (album.art != null)
                    art = album.art.get();

                if (art != null) {
                    holder.albumArt.setImageBitmap(art);
                } else {
                    // アートワークは非同期で読み込む
                    holder.albumArt.setImageResource(R.drawable.album_no_art);
                    // Without an art path no task is started and the placeholder stays.
                    if (album.art_path != null) {
                        SoundResourceActivity.GetArtTask task = new SoundResourceActivity.GetArtTask(
                                mContext, holder.albumArt, opts);
                        task.execute(album.art_path);
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Same grouping as getAlbumAdpter but keyed by artist and without artwork: null keys and
     * artists with zero counted tracks are dropped, and artists on both storages are merged.
     */
    private ListAdapter getArtistAdpter() {
        Map<String, SoundArtist> artist_map = new HashMap<String, SoundArtist>();

        ContentResolver resolver = mContext.getContentResolver();
        // 外部ストレージ内のアーティスト

        Cursor cursor = resolver
                .query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null,
                        null, null, MediaStore.Audio.Artists.ARTIST);
        if (cursor != null) {

            int col_key = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
            int col_title = cursor
                    .getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            int col_number = cursor
                    .getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

            while (cursor.moveToNext()) {
                SoundArtist artist = new SoundArtist();
                artist.key = cursor.getString(col_key);
                if (artist.key == null) {
                    continue;
                }

                artist.title = cursor.getString(col_title);

                // 数
                int count = getDeviceSoundResourceCount(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media.ARTIST_KEY, artist.key);
                if (count == 0) {
                    continue;
                }
                artist.number = count;

                // A repeated key within the external cursor replaces the earlier entry.
                artist_map.put(artist.key, artist);
            }
            cursor.close();
        }

        // 内部ストレージ内のアーティスト
        cursor = resolver.query(
                MediaStore.Audio.Artists.INTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Audio.Artists.ARTIST);
        if (cursor != null) {
            int col_key = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
            int col_title = cursor
                    .getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            int col_number = cursor
                    .getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

            while (cursor.moveToNext()) {
                SoundArtist artist = new SoundArtist();
                artist.key = cursor.getString(col_key);
                if (artist.key == null) {
                    continue;
                }

                artist.title = cursor.getString(col_title);
                // 数
                int count = getDeviceSoundResourceCount(
                        MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media.ARTIST_KEY, artist.key);
                if (count == 0) {
                    continue;
                }
                artist.number = count;

                // 同じアーティストは曲数を合算する
                if (artist_map.containsKey(artist.key)) {
                    SoundArtist sa = artist_map.get(artist.key);
                    sa.number += artist.number;

                } else {
                    artist_map.put(artist.key, artist);
                }
            }
            cursor.close();
        }

        List<SoundArtist> artist_list = new ArrayList<SoundArtist>(
                artist_map.values());

        Collections.sort(artist_list, soundArtistComparator);

        return new ArtistListAdapter(mContext, artist_list);
    }

    /**
     * Case-insensitive title order, the same rule as the album comparator.
     */
    private Comparator<SoundArtist> soundArtistComparator = new Comparator<SoundArtist>() {

        @Override
        public int compare(SoundArtist arg0, SoundArtist arg1) {

            String s0 = arg0.title.toLowerCase();
            String s1 = arg1.title.toLowerCase();
            return s0.compareTo(s1);
        }
    };

    /**
     * Reuses the album row layout for artists, with the art view hidden.
     */
    class ArtistListAdapter extends ArrayAdapter<SoundArtist> {

        LayoutInflater mInflater;

        public ArtistListAdapter(Context context, List<SoundArtist> a_list) {
            super(context, R.layout.sound_album_item, a_list);

            mInflater = LayoutInflater.from(context);
        }

        class ViewHolder {
            ImageView albumArt;

            TextView title;

            TextView number;

            View bottom_layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sound_album_item, null);

                holder = new ViewHolder();
                holder.albumArt = (ImageView) convertView
                        .findViewById(R.id.sound_album_item_art);
                // Hidden once at inflation; recycled rows keep it hidden because nothing in this
                // adapter makes it visible again.
                holder.albumArt.setVisibility(View.GONE);

                holder.title = (TextView) convertView
                        .findViewById(R.id.sound_album_item_title);
                holder.number = (TextView) convertView
                        .findViewById(R.id.sound_album_item_number);

                holder.bottom_layout = convertView
                        .findViewById(R.id.sound_item_bottm_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Same last-row rule as the album list: only the final row hides its bottom layout.
            if (position == getCount() - 1) {
                holder.bottom_layout.setVisibility(View.INVISIBLE);
            } else {
                holder.bottom_layout.setVisibility(View.VISIBLE);
            }

            SoundArtist artist = getItem(position);
            holder.title.setText(artist.title);
            holder.number.setText(artist.number
                    + mContext.getString(R.string.label_track));

            return convertView;
        }

    }

}
