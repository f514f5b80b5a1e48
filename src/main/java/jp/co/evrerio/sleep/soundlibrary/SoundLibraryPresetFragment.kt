/*
 * Lets the user browse audio on the device and import chosen tracks into the app's alarm sound
 * list or play list, both kept in SleepDataDatabase. The fragment reads its mode from its
 * arguments. Every radio change, album or artist tap, or back press sets fields on the nested view
 * model and calls setListData, which queries MediaStore on an IO coroutine and posts to one of
 * three LiveData streams. Each stream has its own observer that swaps the list adapter, so the
 * list shows songs, albums or artists according to the stream that fired last. A generation
 * counter lets only the most recent load post its result, and importing writes to the database and
 * then asks the activity-scoped view model to refresh.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.Locale
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSoundLibraryPresetBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.ListSoundLibraryPresetItemBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.SoundAlbumItemBinding
import jp.co.evrerio.sleep.common.BaseApplication
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.setting.SoundResource
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData.SoundType
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.SoundLibraryUtil
import jp.co.evrerio.sleep.util.ToastUtil
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.launch

/**
 * Reads the arguments "sound_type" (a SoundType name, ALARM when absent) and "is_preset". Preset
 * mode lists the system alarm, ringtone and notification sounds, and user mode lists music tracks,
 * albums or artists.
 */
class SoundLibraryPresetFragment : Fragment() {
    private var _binding: FragmentSoundLibraryPresetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because reading it while _binding is null
     * throws. The adapters' click handlers reach it through the outer fragment, so they rely on
     * the view still existing.
     */
    private val binding get() = _binding!!
    
    // ViewModelで状態を保持
    private val viewModel: SoundLibraryPresetViewModel by viewModels()
    
    // 上位のViewModelを取得（取り込み後のリスト更新用）
    private val activityViewModel: SoundLibraryViewModel by activityViewModels()

    // 独自のViewModelで状態管理
    class SoundLibraryPresetViewModel : ViewModel() {
        // Set from the fragment arguments in onViewCreated. ALARM selects the alarm sound table
        // for the checked state and for imports, and any other value selects the play list.
        var soundType : OriginalSoundData.SoundType? = null
        // In preset mode radioId picks ringtones (1), notifications (2) or alarms (anything else).
        // In user mode it picks all tracks (0), albums (1) or artists (2).
        var isPreset : Boolean = false
        var radioId : Int = 0
        // Album key or artist key of the group the user drilled into, and null while the group
        // list itself is shown. It is only read when radioId is 1 or 2.
        var groupKey : String? = null
        // Receives the track lists in both modes, while album and artist lists arrive on the other
        // two streams.
        var defaultListLiveData = MutableLiveData<ArrayList<SoundResource>>()
        var albumListLiveData = MutableLiveData<List<SoundAlbum>>()
        var artistListLiveData = MutableLiveData<List<SoundArtist>>()
        // Paths already imported for the current soundType, and a loaded track is marked checked
        // when its path is in this list. Refreshed on the caller's thread at the start of every
        // setListData.
        private var importedPathList : List<String>? = null
        // Holds the generation of the load running on the current thread. asContextElement in
        // setListData installs it whenever that coroutine runs, so postIfCurrent can tell which
        // request produced a result.
        private val loadGeneration = ThreadLocal<Int>()
        // Incremented by every setListData, and only a load whose generation still equals this
        // value may post.
        @Volatile private var currentGeneration = 0

        private fun <T> postIfCurrent(liveData: MutableLiveData<T>, value: T) {
            // The check and the post run under the same lock as the increment in setListData, so a
            // newer request cannot slip in between the comparison and postValue. Example: a tap on
            // Albums starts generation 2, and a tap on Artists starts generation 3 before 2
            // finishes. When generation 2 ends its album list is dropped, and only the artist list
            // reaches the UI.
            synchronized(this) {
                if (loadGeneration.get() == currentGeneration) liveData.postValue(value)
            }
        }

        fun setListData(context: Context) {
            // Runs synchronously on the calling thread, so the imported-path snapshot is ready
            // before the background queries read it.
            getImportedSoundPathList(context)

            val generation = synchronized(this) { ++currentGeneration }
            // The query methods block on ContentResolver, so they run on Dispatchers.IO inside
            // viewModelScope, which cancels them when the view model is cleared.
            viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO + loadGeneration.asContextElement(generation)) {
                // Branch order matters: preset mode ignores groupKey entirely. In user mode a
                // non-blank groupKey turns the album or artist choice into a filtered track list,
                // and a radioId outside 0 to 2 runs no query.
                when {
                    isPreset -> { getPresetSoundResource(context) }
                    radioId == 0 -> { getDeviceSoundResource(context) }
                    radioId == 1 -> { if (groupKey.isNullOrBlank()) getAlbumSoundResource(context) else getDeviceSoundResource(context) }
                    radioId == 2 -> { if (groupKey.isNullOrBlank()) getArtistSoundResource(context) else getDeviceSoundResource(context) }
                }
            }
        }

        /**
         * スマホ内に取り込まれた音声ファイルの一覧（アラーム用・眠りゅる用）
         */
        private fun getImportedSoundPathList(context: Context) {
            // The same lock guards the inserts made from the import dialog, so reads and writes of
            // the imported lists do not overlap.
            synchronized(SleepDataDatabase.lock_obj) {
                val db = SleepDataDatabase(context)
                importedPathList = if (soundType == SoundType.ALARM) db.availableAlarmSoundList else db.playList
            }
        }

        /**
         * デバイス内デフォルトサウンドを取得
         */
        private fun getPresetSoundResource(context: Context) {
            val soundList = ArrayList<SoundResource>()
            val cr = context.contentResolver
            var where: String
            when (radioId) {
                1 -> where = MediaStore.Audio.Media.IS_RINGTONE + " = 1 "
                2 -> where = MediaStore.Audio.Media.IS_NOTIFICATION + " = 1 "
                else -> where = MediaStore.Audio.Media.IS_ALARM + " = 1 "
            }
            // The external and internal volumes are queried separately, and their rows are
            // appended into one unsorted list, external rows first and each volume in the order
            // the provider returns. Rows for which getSoundResourceFromCursor returns null are
            // skipped. A failing query is logged and the other volume is still read.
            try {
                val cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val soundResource =
                            SoundLibraryUtil.getSoundResourceFromCursor(cursor, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                        if (soundResource != null) {
                            soundResource.isChecked =
                                importedPathList?.contains(soundResource.path) == true
                            soundList.add(soundResource)
                        }
                    }
                    cursor.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, where, null, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val soundResource =
                            SoundLibraryUtil.getSoundResourceFromCursor(cursor, MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
                        if (soundResource != null) {
                            soundResource.isChecked =
                                importedPathList?.contains(soundResource.path) == true
                            soundList.add(soundResource)
                        }
                    }
                    cursor.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // An empty list is still posted, so the progress overlay is hidden even when nothing
            // matched.
            postIfCurrent(defaultListLiveData, soundList)
        }

        /**
         * デバイス内ユーザーサウンド一覧を取得
         */
        private fun getDeviceSoundResource(context: Context) {
            val soundList = ArrayList<SoundResource>()
            val cr = context.contentResolver
            // Only rows flagged as music are listed. When an external storage path is known, files
            // under its "/DeepSleepAlarm/" folder are excluded through a NOT LIKE pattern bound as
            // the first argument.
            var where = MediaStore.Audio.Media.IS_MUSIC + " != 0"
            val selectionArgs = ArrayList<String>()
            if (CommonUtil.getExternalStorageMountedPath() != null) {
                where += " AND "
                selectionArgs.add(CommonUtil.getExternalStorageMountedPath().path + "/DeepSleepAlarm/%")
                where += MediaStore.Audio.Media.DATA + " NOT LIKE ?"
            }

            var args : Array<String>? = null
            val key = groupKey
            // When drilled into a group, adds an equality test on album key (radioId 1) or artist
            // key (radioId 2). Example with storage mounted and radioId 1: the selection becomes
            // IS_MUSIC != 0 AND DATA NOT LIKE ? AND ALBUM_KEY = ?, with arguments [storage path +
            // "/DeepSleepAlarm/%", key] filling the placeholders in that order.
            if(radioId != 0 && key != null){
                where += if(where.isEmpty()) "" else " AND "
                where += if(radioId == 1) MediaStore.Audio.Media.ALBUM_KEY else MediaStore.Audio.Media.ARTIST_KEY
                where += " = ?"
                args = arrayOf(key)
                selectionArgs.add(key)
            }

            var selection : Array<String>? = null
            // Each value added to selectionArgs matches one "?" in where, and with no placeholders
            // the arguments stay null.
            if (selectionArgs.size != 0) {
                selection = selectionArgs.toTypedArray()
            } else if(args != null) {
                selection = args
            }

            try {
                // Both volumes are read with the same selection. The merged list is sorted
                // afterwards, so the TITLE order of each query does not decide the final order.
                val cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, selection, MediaStore.Audio.Media.TITLE)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val soundResource =
                            SoundLibraryUtil.getSoundResourceFromCursor(cursor, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                        if (soundResource != null) {
                            soundResource.isChecked =
                                importedPathList?.contains(soundResource.path) == true
                            soundList.add(soundResource)
                        }
                    }
                    cursor.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, where, selection, MediaStore.Audio.Media.TITLE)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val soundResource =
                            SoundLibraryUtil.getSoundResourceFromCursor(cursor, MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
                        if (soundResource != null) {
                            soundResource.isChecked =
                                importedPathList?.contains(soundResource.path) == true
                            soundList.add(soundResource)
                        }
                    }
                    cursor.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // An album drill-down lists tracks by track number, and every other case lists them by
            // title.
            val comparator = when (radioId) {
                1 -> soundResourceTrackComparator
                else -> soundResourceTitleComparator
            }
            Collections.sort(soundList, comparator)

            postIfCurrent(defaultListLiveData, soundList)
        }

        // Counts music rows on the volume given by listType whose column key equals keyValue,
        // using the same music and folder filters as getDeviceSoundResource. Returns 0 when the
        // query fails or yields no cursor, which makes the callers drop that album or artist.
        private fun getDeviceSoundResourceCount(context: Context, listType: Uri, key: String, keyValue: String) : Int{

            val cr = context.contentResolver
            var where = MediaStore.Audio.Media.IS_MUSIC + " != 0"
            val selectionArgs = ArrayList<String>()
            if (CommonUtil.getExternalStorageMountedPath() != null) {
                where += " AND "
                selectionArgs.add(CommonUtil.getExternalStorageMountedPath().path + "/DeepSleepAlarm/%")
                where += MediaStore.Audio.Media.DATA + " NOT LIKE ?"
            }

            where += if(where.isEmpty()) "" else " AND "
            where += key
            where += " = ?"
            selectionArgs.add(keyValue)

            var selection : Array<String>? = null
            if (selectionArgs.size != 0) {
                selection = selectionArgs.toTypedArray()
            }

            var count = 0
            try {
                // Only the DATA column is projected because just the row count is used.
                val cursor = cr.query(listType, arrayOf(MediaStore.Audio.Media.DATA), where, selection, MediaStore.Audio.Media.TITLE)
                if (cursor != null) {
                    count = cursor.count
                    cursor.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return count
        }

        /**
         * デバイス内アルバム一覧を取得
         */
        private fun getAlbumSoundResource(context: Context) {
            // Keyed by album key, so the same album seen on both volumes becomes one entry.
            val soundAlbumHashMap = HashMap<String, SoundAlbum>()
            val cr = context.contentResolver
            val cursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Albums.ALBUM)
            if(cursor != null) {
                val keyIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY)
                val titleIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)
                val pathIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)
                while (cursor.moveToNext()) {
                    val soundAlbum = SoundAlbum()
                    // Rows without a key are skipped, since the key is needed both for the count
                    // query and for the map.
                    soundAlbum.key = cursor.getString(keyIndex) ?: continue
                    soundAlbum.title = cursor.getString(titleIndex)
                    // Runs one count query per album row. Albums with no matching music track, for
                    // example ones whose only files sit in the excluded folder, are skipped.
                    soundAlbum.number = getDeviceSoundResourceCount(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM_KEY, soundAlbum.key!!)
                    if(soundAlbum.number == 0) continue
                    soundAlbum.art_path = cursor.getString(pathIndex)
                    soundAlbumHashMap[soundAlbum.key!!] = soundAlbum
                }
                cursor.close()
            }

            val cursor2 = cr.query(MediaStore.Audio.Albums.INTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Albums.ALBUM)
            if(cursor2 != null) {
                val keyIndex = cursor2.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY)
                val titleIndex = cursor2.getColumnIndex(MediaStore.Audio.Albums.ALBUM)
                val pathIndex = cursor2.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)
                while (cursor2.moveToNext()) {
                    val soundAlbum = SoundAlbum()
                    soundAlbum.key = cursor2.getString(keyIndex) ?: continue
                    soundAlbum.title = cursor2.getString(titleIndex)
                    soundAlbum.number = getDeviceSoundResourceCount(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM_KEY, soundAlbum.key!!)
                    if(soundAlbum.number == 0) continue
                    soundAlbum.art_path = cursor2.getString(pathIndex)
                    // Merge rule: an album present on both volumes adds the internal count to the
                    // external one. The internal art path is used only when the external row had
                    // none. Example: external 4 tracks without art and internal 2 tracks with art
                    // give one album of 6 tracks that shows the internal art.
                    if(soundAlbumHashMap.containsKey(soundAlbum.key)){
                        val album = soundAlbumHashMap[soundAlbum.key]!!
                        album.number =  album.number + soundAlbum.number
                        if(album.art_path == null && soundAlbum.art_path != null){
                            album.art_path = soundAlbum.art_path
                        }
                    }else{
                        soundAlbumHashMap[soundAlbum.key!!] = soundAlbum
                    }
                }
                cursor2.close()
            }
            // HashMap order is arbitrary, so the list is sorted by title before posting.
            val soundAlbumList = ArrayList(soundAlbumHashMap.values)
            Collections.sort(soundAlbumList, soundAlbumComparator)

            postIfCurrent(albumListLiveData, soundAlbumList)
        }

        /**
         * デバイス内アーティスト一覧を取得
         */
        private fun getArtistSoundResource(context: Context) {
            // Follows the same two-volume gather-and-merge as getAlbumSoundResource, keyed by
            // artist key and without art paths.
            val soundArtistHashMap = HashMap<String, SoundArtist>()
            val cr = context.contentResolver
            val cursor = cr.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Artists.ARTIST)
            if(cursor != null) {
                val keyIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY)
                val titleIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)
                while (cursor.moveToNext()) {
                    val soundArtist = SoundArtist()
                    soundArtist.key = cursor.getString(keyIndex) ?: continue
                    soundArtist.title = cursor.getString(titleIndex)
                    soundArtist.number = getDeviceSoundResourceCount(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ARTIST_KEY, soundArtist.key!!)
                    if(soundArtist.number == 0) continue
                    soundArtistHashMap[soundArtist.key!!] = soundArtist
                }
                cursor.close()
            }

            val cursor2 = cr.query(MediaStore.Audio.Artists.INTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Artists.ARTIST)
            if(cursor2 != null) {
                val keyIndex = cursor2.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY)
                val titleIndex = cursor2.getColumnIndex(MediaStore.Audio.Artists.ARTIST)
                while (cursor2.moveToNext()) {
                    val soundArtist = SoundArtist()
                    soundArtist.key = cursor2.getString(keyIndex) ?: continue
                    soundArtist.title = cursor2.getString(titleIndex)
                    soundArtist.number = getDeviceSoundResourceCount(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.ARTIST_KEY, soundArtist.key!!)
                    if(soundArtist.number == 0) continue

                    if(soundArtistHashMap.containsKey(soundArtist.key)){
                        val artist = soundArtistHashMap[soundArtist.key]!!
                        // Counts from both volumes add up, so 3 external and 1 internal tracks
                        // give an artist entry of 4.
                        artist.number =  artist.number + soundArtist.number
                    }else{
                        soundArtistHashMap[soundArtist.key!!] = soundArtist
                    }
                }
                cursor2.close()
            }

            val soundArtistList = ArrayList(soundArtistHashMap.values)
            Collections.sort(soundArtistList, soundArtistComparator)

            postIfCurrent(artistListLiveData, soundArtistList)
        }

        /**
         * TITLEタイトルでソートするための比較メソッド
         */
        private val soundResourceTitleComparator = Comparator<SoundResource>{
            // Plain case-sensitive String comparison, unlike the album and artist comparators,
            // which lowercase first.
            v1, v2 -> (v1.title).compareTo(v2.title)
        }

        /**
         * TRACKでソートするための比較メソッド
         */
        private val soundResourceTrackComparator = Comparator<SoundResource>{
            // Sorts by track number ascending and breaks ties by title. Example: tracks 2 and 5
            // give -3, so track 2 comes first, and two tracks numbered 3 fall back to title order.
            v1, v2 -> if((v1.track - v2.track) == 0) (v1.title).compareTo(v2.title) else (v1.track - v2.track)
        }

        /**
         * アーティスト一覧でソートするための比較メソッド
         */
        private val soundArtistComparator = Comparator<SoundArtist>{
                // Null titles compare as the empty string, so they sort first. Lowercasing with
                // the default locale makes the order ignore case.
                v1, v2 -> (v1.title ?: "").lowercase(Locale.getDefault()).compareTo((v2.title ?: "").lowercase(Locale.getDefault()))
        }

        /**
         * アルバム一覧でソートするための比較メソッド
         */
        private val soundAlbumComparator = Comparator<SoundAlbum>{
                // Applies the same rule as the artist comparator to album titles.
                v1, v2 -> (v1.title ?: "").lowercase(Locale.getDefault()).compareTo((v2.title ?: "").lowercase(Locale.getDefault()))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 戻るボタン処理
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backKeyAction()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSoundLibraryPresetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 引数からサウンド種別とプリセットかどうかを設定
        viewModel.soundType = SoundType.valueOf(arguments?.getString("sound_type") ?: SoundType.ALARM.name)
        viewModel.isPreset = arguments?.getBoolean("is_preset") ?: true

        binding.radioGroup.check(0)

        if (viewModel.isPreset) {
            binding.headerText.text = getString(R.string.sound_library_preset_title)
            binding.radio0.text = getString(R.string.sound_res_label_default_alarm)
            binding.radio1.text = getString(R.string.sound_res_label_default_rington)
            binding.radio2.text = getString(R.string.sound_res_label_default_notification)
        } else {
            binding.headerText.text = getString(R.string.sound_library_user_title)
            binding.radio0.text = getString(R.string.sound_res_label_device_title)
            binding.radio1.text = getString(R.string.sound_res_label_device_album)
            binding.radio2.text = getString(R.string.sound_res_label_device_artist)
        }

        // 戻るボタン
        binding.btnBack.setOnClickListener { backKeyAction() }

        // ラジオボタン: リスナーの前にcheckを呼ぶ
        viewModel.radioId = 0
        // Checking radio0 before the listener is attached keeps it from starting a load, since the
        // initial load is started explicitly below.
        binding.radioGroup.check(R.id.radio0)

        // Any radio change clears the drill-down and reloads. The overlay stays visible until one
        // of the LiveData observers fires.
        binding.radioGroup.setOnCheckedChangeListener { _, id ->
            val listType = when (id) {
                R.id.radio1 -> 1
                R.id.radio2 -> 2
                else -> 0
            }
            viewModel.radioId = listType
            binding.progressLayout.visibility = View.VISIBLE
            viewModel.groupKey = null
            viewModel.setListData(requireContext())
        }

        binding.soundController.visibility = View.GONE
        // The controller stays hidden until a track row is tapped, and the tap slides it in.
        binding.soundController.initialize()

        // Loading表示してリストデータを取得
        binding.progressLayout.visibility = View.VISIBLE
        // The load starts before the observers are attached. LiveData delivers its latest value
        // when observation begins, so a fast result is not lost.
        viewModel.setListData(requireContext())

        // ViewModel LiveDataをObserveしてUIを更新
        viewModel.defaultListLiveData.observe(viewLifecycleOwner) { sounds ->
            binding.progressLayout.visibility = View.GONE
            binding.listView.adapter = SoundListAdapter(requireContext(), sounds)
        }
        viewModel.albumListLiveData.observe(viewLifecycleOwner) { albums ->
            binding.progressLayout.visibility = View.GONE
            binding.listView.adapter = AlbumListAdapter(requireContext(), albums)
        }
        viewModel.artistListLiveData.observe(viewLifecycleOwner) { artists ->
            binding.progressLayout.visibility = View.GONE
            binding.listView.adapter = ArtistListAdapter(requireContext(), artists)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing releases the view hierarchy, and binding must not be read after this.
        _binding = null
    }

    /**
     * 戻るボタンアクション
     */
    private fun backKeyAction() {
        // A non-null groupKey means a drill-down is open, so back returns to the album or artist
        // list instead of leaving. Otherwise the activity's fragment back stack is popped, and
        // nothing happens when the fragment is detached.
        if(viewModel.groupKey != null){
            viewModel.groupKey = null
            binding.progressLayout.visibility = View.VISIBLE
            viewModel.setListData(requireContext())
        }else{
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * サウンドリストアダプター
     */
    inner class SoundListAdapter(context: Context, listData: ArrayList<SoundResource>) :
        ArrayAdapter<SoundResource>(context, 0, listData) {

        /**
         * Rows are recycled through convertView. Listeners are set again on every call, so they
         * always act on the current position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val binding =
                if (convertView == null)
                    ListSoundLibraryPresetItemBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false
                    )
                else
                    ListSoundLibraryPresetItemBinding.bind(convertView)

            // リストクリックで音声の試聴
            binding.main.setOnClickListener {
                val item = getItem(position) ?: return@setOnClickListener

                // 試聴コントローラー表示
                if (this@SoundLibraryPresetFragment.binding.soundController.visibility != View.VISIBLE) {
                    this@SoundLibraryPresetFragment.binding.soundController.visibility = View.VISIBLE
                    this@SoundLibraryPresetFragment.binding.soundController.slideIn()
                }
                // 音声のセット
                this@SoundLibraryPresetFragment.binding.soundController.setData(item.path, item.title)
            }

            // 取り込みボタン
            binding.btnImport.setOnClickListener {
                val item = getItem(position) ?: return@setOnClickListener

                AlertDialog.Builder(requireActivity())
                    .setTitle(item.title)
                    .setMessage(
                        when (viewModel.soundType) {
                            SoundType.ALARM -> R.string.alarm_sound_list_item_add
                            else -> R.string.play_list_item_add
                        }
                    )
                    .setPositiveButton(R.string.label_yes) { _, _ ->
                        synchronized(SleepDataDatabase.lock_obj) {
                            val db = SleepDataDatabase(requireContext())
                            when (viewModel.soundType) {
                                SoundType.ALARM -> {
                                    db.insertAvailableAlarmSound(item.path)
                                    // 上位ActivityのViewModelも更新
                                    activityViewModel.updateAlarmList()
                                    ToastUtil.showToast(requireContext(), R.string.added_alarm_sound)
                                }
                                else -> {
                                    db.insertPlayList(item.path)
                                    activityViewModel.updatePlayList()
                                    ToastUtil.showToast(requireContext(), R.string.added_lull_sound)
                                }
                            }
                        }
                        // 追加後、アイテムのisCheckedを更新してUIを更新
                        item.isChecked = true
                        (this@SoundLibraryPresetFragment.binding.listView.adapter as? SoundListAdapter)?.notifyDataSetChanged()
                    }
                    .setNegativeButton(R.string.label_cancel, null)
                    .show()
            }

            // Visibility is set on every bind because recycled rows keep the previous row's state.
            getItem(position)?.let {
                binding.btnCheck.visibility = if(it.isChecked) View.VISIBLE else View.GONE
                binding.btnImport.visibility = if(it.isChecked) View.GONE else View.VISIBLE
                binding.tvTitle.text = it.title
            }

            return binding.root
        }
    }

    /**
     * アルバムリストアダプター
     */
    inner class AlbumListAdapter(context: Context, listData: List<SoundAlbum>) :
        ArrayAdapter<SoundAlbum>(context, 0, listData) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val binding =
                if (convertView == null)
                    SoundAlbumItemBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false
                    )
                else
                    SoundAlbumItemBinding.bind(convertView)

            // アルバムクリックで中の音声一覧を表示
            binding.LinearLayout1.setOnClickListener {
                val item = getItem(position) ?: return@setOnClickListener

                // Setting groupKey and reloading turns album mode into a track list filtered by
                // this album key, and back clears the key again.
                this@SoundLibraryPresetFragment.viewModel.groupKey = item.key
                this@SoundLibraryPresetFragment.binding.progressLayout.visibility = View.VISIBLE
                this@SoundLibraryPresetFragment.viewModel.setListData(context)
            }

            getItem(position)?.let {
                binding.soundAlbumItemTitle.text = it.title
                binding.soundAlbumItemNumber.text = it.number.toString() + context.getString(R.string.label_track)
                // The placeholder is set first on every bind, so a recycled row does not keep the
                // previous album's art while Picasso loads. Without an art path the placeholder
                // stays.
                binding.soundAlbumItemArt.setImageResource(R.drawable.album_no_art)
                it.art_path?.let {path->
                    BaseApplication.getInstance().getPicasso().load(path).into(binding.soundAlbumItemArt)
                }

            }

            return binding.root
        }
    }

    /**
     * アーティストリストアダプター
     */
    inner class ArtistListAdapter(context: Context, listData: List<SoundArtist>) :
        ArrayAdapter<SoundArtist>(context, 0, listData) {

        /**
         * Reuses the album row layout and hides the art view.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val binding =
                if (convertView == null)
                    SoundAlbumItemBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false
                    )
                else
                    SoundAlbumItemBinding.bind(convertView)

            // アーティストクリッククリックで中の音声一覧を表示
            binding.LinearLayout1.setOnClickListener {
                val item = getItem(position) ?: return@setOnClickListener

                // Follows the same drill-down as the album adapter, filtering by artist key
                // because radioId is 2.
                this@SoundLibraryPresetFragment.viewModel.groupKey =
                    item.key
                this@SoundLibraryPresetFragment.binding.progressLayout.visibility = View.VISIBLE
                this@SoundLibraryPresetFragment.viewModel.setListData(context)
            }

            getItem(position)?.let {
                binding.soundAlbumItemArt.visibility = View.GONE
                binding.soundAlbumItemTitle.text = it.title
                binding.soundAlbumItemNumber.text = it.number.toString() + context.getString(R.string.label_track)
            }

            return binding.root
        }
    }

    /**
     * number holds the merged track count from both volumes, and key holds the MediaStore album
     * key used for the drill-down.
     */
    data class SoundAlbum(var key:String? = null, var title:String? = null, var number:Int = 0, var art_path:String? = null, var art: SoftReference<Bitmap>? = null)
    /**
     * Matches SoundAlbum without art, and key holds the MediaStore artist key.
     */
    data class SoundArtist(var key:String? = null, var title:String? = null, var number:Int = 0)

}
