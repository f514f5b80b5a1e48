/*
 * Lists the sounds of one category and lets the user preview them, download them over HTTP into
 * the app's files directory, and record them in the local database. onViewCreated reads the
 * fragment arguments, and setListData fills listData from the activity-scoped view model. listData
 * always gets a dummy header row at index 0, and also a dummy premium-footer row at the end when
 * the user is not premium. The adapter and the fragment share the same listData instance, so
 * rebuilding it and calling notifyDataSetChanged updates the screen. Row buttons open a confirm
 * dialog that launches soundDownloadTask on scope; when it finishes, the task marks the row
 * downloaded and refreshes the list. A billing-complete broadcast rebuilds the list so the footer
 * and row icons match the new premium state.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSoundLibraryListBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.ListSoundLibraryListItemBinding
import jp.co.evrerio.sleep.PremiumIntroductionActivity
import jp.co.evrerio.sleep.common.BaseApplication
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData.SoundType
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.DialogUtil
import jp.co.evrerio.sleep.util.SoundLibraryUtil
import jp.co.evrerio.sleep.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoundLibraryListFragment : Fragment() {

    private var _binding: FragmentSoundLibraryListBinding? = null
    /**
     * The binding is valid only between onCreateView and onDestroyView; the scroll listener, the
     * receiver and the adapter all read it, so they must only run while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * activityViewModels returns the instance owned by the hosting activity, so category lists
     * loaded by other screens of that activity are available here without reloading.
     */
    private val activityViewModel: SoundLibraryViewModel by activityViewModels()

    /**
     * Both values are set by setListData. The header row loads imageFileName, and categoryName is
     * shown in the header row and in the header text while the list is scrolled.
     */
    private var imageFileName: String? = null
    private var categoryName: String? = null

    /**
     * Stays null unless the fragment was opened from SoundGiftInfoFragment. When set, the list
     * scrolls to that song, and getView opens its download dialog once.
     */
    private var soundGiftId: String? = null

    /**
     * ArrayAdapter keeps a reference to this list rather than a copy, so setListData must edit it
     * in place (clear/add) and never reassign it, or the adapter would keep showing the old list.
     */
    var listData: ArrayList<OriginalSoundData> = arrayListOf()

    /**
     * The scope is not tied to the fragment lifecycle. Its children are cancelled in onDestroyView
     * and when the download dialog is cancelled. cancelChildren leaves the scope's own job active,
     * so later downloads can still be launched.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Both are assigned in onViewCreated; the receiver and the adapter read them, so neither may
     * run before that.
     */
    lateinit var soundType: SoundType
    lateinit var categoryId: String

    // 課金完了時にリストを再構築
    private val billingCompleteReceiver = object : BroadcastReceiver() {
        // Re-running setListData after a purchase recomputes the footer row, and
        // notifyDataSetChanged makes getView pick the icons again for the new premium state.
        override fun onReceive(context: Context?, intent: Intent?) {
            setListData(
                if (soundType == SoundType.ALARM) activityViewModel.categoryAlarmList else activityViewModel.categoryLullList,
                categoryId
            )
            (binding.listView.adapter as? SoundLibraryListAdapter)?.notifyDataSetChanged()
        }
    }

    /**
     * Created in createProgressDialog, so it is null before onViewCreated. Its progress runs from
     * 0 to 100 because the download loop reports a percentage.
     */
    var downloadProgressDialog: ProgressDialog? = null
    private var toast: Toast? = null
    private var waitDialog: ProgressDialog? = null

    /**
     * When position 0 (the header row) is visible, the top header text is cleared; once it scrolls
     * away, the category name appears. The isEmpty/isNotEmpty checks avoid setting the text on
     * every scroll event.
     */
    private val scrollChangedListener = View.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
        if (binding.listView.firstVisiblePosition == 0) {
            if (binding.headerText.text.isNotEmpty()) {
                binding.headerText.text = ""
            }
        } else if (binding.headerText.text.isEmpty()) {
            binding.headerText.text = categoryName
        }
    }

    /**
     * Chunk size of the copy loop in soundDownloadTask; the progress bar is updated once per chunk
     * read.
     */
    internal val bufferSize: Int = 1024

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSoundLibraryListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no argument the type defaults to ALARM. SoundType.valueOf throws
        // IllegalArgumentException for a name that is not an enum constant.
        val soundTypeFromArg = arguments?.getString("sound_type") ?: SoundType.ALARM.name
        soundType = SoundType.valueOf(soundTypeFromArg)
        categoryId = arguments?.getString("category_id") ?: ""

        val rawList = activityViewModel.let {
            if (soundType == SoundType.ALARM) it.categoryAlarmList else it.categoryLullList
        }
        // listData must be filled before the adapter is created and before scrollToTargetSound
        // searches it for the gift song.
        setListData(rawList, categoryId)

        if (arguments?.getString("from") == SoundGiftInfoFragment::class.simpleName) {
            soundGiftId = arguments?.getString("id")
        }

        binding.listView.adapter = SoundLibraryListAdapter(requireContext(), listData)
        binding.listView.setOnScrollChangeListener(scrollChangedListener)
        // Called after the adapter is attached because it moves the selection of the ListView.
        scrollToTargetSound(soundGiftId)

        // The player stays hidden until the first row tap; showSoundController then makes it
        // visible and slides it in.
        binding.soundController.visibility = View.GONE
        binding.soundController.initialize()
        binding.btnBack.setOnClickListener {
            activity?.onBackPressed()
        }
        // The dialogs need the activity, so they are built here rather than at construction;
        // downloads started later rely on downloadProgressDialog being set.
        createProgressDialog()

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. It must be
        // matched by the unregisterReceiver in onDestroyView, or the receiver would outlive the
        // view it updates.
        requireActivity().registerReceiver(
            billingCompleteReceiver,
            IntentFilter("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE"),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroyView() {
        // Cancelling the downloads first lets their cancellation handlers run cleanup while the
        // activity is still attached; the binding is nulled last.
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
        requireActivity().unregisterReceiver(billingCompleteReceiver)
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the fragment leaves the foreground, not only when the view is
        // destroyed.
        binding.soundController.stop()
    }

    /**
     * Uses the first category whose c_id matches; the return after it skips any later duplicates.
     * If that category's c_list is null, only imageFileName changes and listData keeps its old
     * contents. The language preference defaults to true, which selects the Japanese title; a null
     * title leaves the previous categoryName in place.
     */
    internal fun setListData(categoryList: ArrayList<SoundLibraryCategoryDataModel>, categoryId: String) {
        categoryList.forEach { category ->
            if (category.c_id != categoryId) return@forEach

            // カテゴリ画像指定
            imageFileName = category.c_image

            // リスト設定
            category.c_list?.let { rawList ->
                // カテゴリ名表示設定
                if (CommonUtil.getDefaultSharedPreferences(context).getBoolean("prev_language_key", true)) {
                    category.c_title_ja?.let { categoryName = it }
                } else {
                    category.c_title_en?.let { categoryName = it }
                }

                listData.clear()
                rawList.forEach {
                    listData.add(SoundLibraryUtil.soundLibraryDetailDataModel2OriginalSoundData(it, soundType))
                }

                // The sort is stable and true ranks above false, so new items move to the top and
                // keep their relative order. Example: [A(old), B(new), C(old)] becomes [B, A, C].
                listData.sortByDescending { it.isNew }

                // ヘッダーとプレミアム誘導分のダミーデータ追加
                listData.add(0, OriginalSoundData())
                if (!CommonUtil.isBillingPremium(requireContext())) {
                    listData.add(OriginalSoundData())
                }
            }

            return
        }
    }

    /**
     * Cancelling the previous toast stops repeated taps from queueing messages. If building or
     * showing the toast throws, ToastUtil is used instead.
     */
    private fun showToast(res: Int) {
        try {
            toast?.cancel()
            toast = Toast.makeText(requireContext(), res, Toast.LENGTH_LONG).apply { show() }
        } catch (e: Exception) {
            ToastUtil.cancelToast()
            ToastUtil.showToast(requireContext(), res)
        }
    }

    /**
     * Runs on scope (Dispatchers.Default) and switches to Main for the dialog and IO for the
     * network and file work. The order is: connect, check the status and free space, show the
     * progress dialog, copy in chunks, close, write the database, then mark the row. The inner
     * catch handles download and cancellation failures; the outer catch handles anything thrown
     * outside it, such as database errors.
     */
    internal suspend fun soundDownloadTask(position: Int) {
        var conn: HttpURLConnection? = null
        var localPath: String? = null
        val data = listData[position]
        val debugTag = "soundDownloadTask"

        try {
            withContext(Dispatchers.Main) {
                downloadProgressDialog?.setTitle(data.songName)
            }

            var input: InputStream? = null
            var output: OutputStream? = null
            var playFile: File? = null

            try {
                withContext(Dispatchers.IO) {
                    // The URL is the sound_url resource, then "alarm" or "sound", then "/" and the
                    // file name. For an ALARM item named x.mp3 that gives base + "alarm/x.mp3".
                    val url = getString(R.string.sound_url) +
                            "${if (soundType == SoundType.ALARM) "alarm" else "sound"}/${data.fileName}"
                    conn = (URL(url).openConnection() as HttpURLConnection).apply { connect() }
                }

                // Any status of 400 or more takes the else branch. A return inside this try still
                // runs the finally block, which disconnects the connection.
                if (conn != null && conn!!.responseCode < 400) {
                    // The file goes to filesDir/<soundType.path>/<fileName>, the same location the
                    // adapter's internalDir checks later when it plays or adds the sound.
                    playFile = File(requireContext().filesDir, soundType.path)
                    CommonUtil.checkDirectory(playFile!!.absolutePath)
                    playFile = File(playFile, data.fileName)
                    localPath = playFile!!.absolutePath
                    // HttpURLConnection reports -1 when the length is unknown. In that case the
                    // free-space check cannot fail and the progress bar stays at 0, because of the
                    // conLength > 0 guard.
                    val conLength = conn!!.contentLength.toLong()

                    // 容量が無ければエラー表示して終了
                    if (CommonUtil.getExteranlStorageAvailableSize() < conLength) {
                        ToastUtil.showToast(requireContext(), R.string.dialog_download_library_error_msg2)
                        // This return comes before setWindowFlag and the dialog are shown, so
                        // nothing needs to be undone here.
                        return
                    }
                    withContext(Dispatchers.Main) {
                        // Keeps the screen on and shows the window over the lock screen for the
                        // length of the download. Every later exit path calls clearWindowFlag.
                        setWindowFlag()
                        downloadProgressDialog?.progress = 0
                        downloadProgressDialog?.show()
                    }
                    withContext(Dispatchers.IO) {
                        val inputStream = conn!!.inputStream.also { input = it }
                        val outputStream = FileOutputStream(playFile).also { output = it }
                        val buffer = ByteArray(bufferSize)
                        var total = 0L
                        while (true) {
                            // Throws CancellationException after the dialog is cancelled or the
                            // view is destroyed. The inner catch then deletes the partial file and
                            // dismisses the dialog, so a cancelled download leaves no half-written
                            // sound.
                            ensureActive()
                            val len = inputStream.read(buffer)
                            if (len == -1) break
                            outputStream.write(buffer, 0, len)
                            total += len
                            if (conLength > 0) {
                                // The percentage is computed on Long so that large files do not
                                // overflow Int. Example: 512000 of 2048000 bytes gives 25.
                                downloadProgressDialog?.progress = (total * 100 / conLength).toInt()
                            }
                        }
                        outputStream.flush()
                    }
                } else {
                    Log.e(debugTag, "error ${conn!!.responseCode}")
                    ToastUtil.showToast(requireContext(), R.string.dialog_download_library_error_msg2)
                    return
                }
            } catch (e: Exception) {
                Log.e(debugTag, "${e.javaClass.name} message: ${e.message}")
                playFile?.let {
                    if (it.exists()) {
                        it.delete()
                    }
                }
                // In a cancelled coroutine, withContext would throw at once; NonCancellable lets
                // the dialog dismissal and flag clearing still run.
                withContext(NonCancellable + Dispatchers.Main) {
                    downloadProgressDialog?.dismiss()
                    clearWindowFlag()
                }
                return
            } finally {
                try {
                    // Closing and disconnecting run under NonCancellable so they still happen
                    // after cancellation. Close failures are only logged.
                    withContext(NonCancellable + Dispatchers.IO) {
                        input?.close()
                        output?.close()
                        conn?.disconnect()
                    }
                } catch (e: IOException) {
                    Log.e(debugTag, "${e.javaClass.name} message: ${e.message}")
                }
            }

            // Reached only after a completed copy. Locking on lock_obj keeps this in order with
            // the add-to-playlist handler, which uses the same lock. The download record is always
            // inserted. The path is added to the alarm list or the playlist only if it is not
            // already there, and only then is the matching view-model list refreshed.
            synchronized(SleepDataDatabase.lock_obj) {
                SleepDataDatabase(requireContext()).apply {
                    insertDownloadSound(data)

                    localPath?.let {
                        if (soundType == SoundType.ALARM) {
                            if (!isExistAvailableAlarmSound(it)) {
                                insertAvailableAlarmSound(it)
                                activityViewModel.updateAlarmList()
                            }
                        } else {
                            if (!isAddPlayList(it)) {
                                insertPlayList(it)
                                activityViewModel.updatePlayList()
                            }
                        }
                    }
                    close()
                }
            }

            withContext(Dispatchers.Main) {
                downloadProgressDialog?.dismiss()
                clearWindowFlag()
                // With isDownload and isChecked both true, getView shows the check icon instead of
                // get or add for this row.
                listData[position].isDownload = true
                data.isChecked = true
                (binding.listView.adapter as SoundLibraryListAdapter).notifyDataSetChanged()
            }
        } catch (e: Exception) {
            // If the fragment is already detached, the failure is dropped silently, because the
            // steps below need a context.
            context ?: return

            CommonUtil.DLog(requireContext(), this::class.simpleName, "DL_ERR:" + e.javaClass.name + " " + e.message)
            withContext(Dispatchers.Main) {
                downloadProgressDialog?.dismiss()
                clearWindowFlag()
                showToast(R.string.dialog_download_library_error_msg2)
            }
            // Disconnects the connection here too, for failures that happen outside the inner try.
            synchronized(this) {
                if (conn != null) {
                    conn!!.disconnect()
                    conn = null
                }
            }
        }
    }

    /**
     * Counterpart of clearWindowFlag. The flags stay set from the moment the download dialog
     * appears until the download ends.
     */
    internal fun setWindowFlag() {
        val window = requireActivity().window
        requireActivity().setTurnScreenOn(true)
        val flag = (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED

                // 常時点灯
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(flag)
    }

    internal fun clearWindowFlag() {
        val window = requireActivity().window
        requireActivity().setTurnScreenOn(false)
        // Clears the same flags as setWindowFlag, plus FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, and turns
        // off turn-screen-on.
        val flag = (WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                // 常時点灯
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.clearFlags(flag)
    }

    private fun createProgressDialog() {
        waitDialog = ProgressDialog(activity).apply {
            setTitle(R.string.wait_library_dialog_title)
            setMessage(resources.getString(R.string.wait_library_dialog_msg))
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }

        // max = 100 matches the percentage computed in the copy loop. The dialog is cancelable, so
        // Back or an outside tap fires the cancel listener.
        downloadProgressDialog = ProgressDialog(activity).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setMessage(getString(R.string.download_sound_dialog_msg))
            max = 100
            setCancelable(true)
            setOnCancelListener {
                // Cancels every coroutine launched on scope, not just the one for this dialog; the
                // copy loop's ensureActive then aborts the download.
                scope.coroutineContext.cancelChildren(CancellationException())
                Toast.makeText(activity, R.string.you_have_canceled, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs a linear search by songId. If nothing matches, targetIndex stays 0, which is the header
     * row. The 200 ms delay gives the ListView time to lay out before setSelection. A null id does
     * nothing.
     */
    private fun scrollToTargetSound(id: String?) {
        id?.let {
            var targetIndex = 0
            for (index in 0..(listData.size - 1)) {
                if (listData[index].songId == id) {
                    targetIndex = index
                    break
                }
            }
            binding.listView.postDelayed(object : Runnable {
                override fun run() {
                    binding.listView.setSelection(targetIndex)
                }
            }, 200)
        }

    }

    /**
     * Inner class so it can reach the fragment's soundType, categoryName, binding, scope and
     * showToast. The layout resource is 0 because getView inflates its own binding.
     */
    inner class SoundLibraryListAdapter(context: Context, listData: ArrayList<OriginalSoundData>)
        : ArrayAdapter<OriginalSoundData>(context, 0, listData) {

        /**
         * getView runs again on every scroll and refresh, so this flag keeps the gift dialog from
         * opening more than once for this adapter.
         */
        private var isSoundGiftCompleted: Boolean = false
        private val internalDir = File(requireContext().filesDir, soundType.path)
        /**
         * A second place to look for files already downloaded. It is null when external storage
         * cannot be used, and both lookups below then use internalDir only.
         */
        private val externalDirPath = if (CommonUtil.canUseExternalStorage()) {
            CommonUtil.getExternalStorageMountedPath().path + "/DeepSleepAlarm/${OriginalSoundData.SoundType.ALARM.path}"
        } else null

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled convertView is rebound instead of re-inflated. All listeners are set
            // again on each call because they capture the current position.
            val itemBinding = if (convertView == null) {
                ListSoundLibraryListItemBinding.inflate(LayoutInflater.from(context), parent, false)
            } else {
                ListSoundLibraryListItemBinding.bind(convertView)
            }

            // oneClickEvent gates the tap; the same check guards the get, gift, free, add and
            // premium buttons.
            itemBinding.main.setOnClickListener {
                if (CommonUtil.oneClickEvent()) {
                    getItem(position)?.let {
                        showSoundController(it)
                    }
                }
            }

            // チェックマーク
            itemBinding.btnCheck.setOnClickListener {
                if (soundType == SoundType.ALARM) {
                    showToast(R.string.alredy_added_alarm_sound)
                } else {
                    showToast(R.string.alredy_added_lull_sound)
                }
            }

            // PREMIUM会員のみ利用可能
            itemBinding.btnLock.setOnClickListener {
                showNoBillingDialog()
            }

            // 取得ボタン
            itemBinding.btnGet.setOnClickListener {
                if (CommonUtil.oneClickEvent()) {
                    getItem(position)?.let {
                        showDownloadDialog(it.songName, position)
                    }
                }
            }

            // プレゼントボタン
            itemBinding.btnGift.setOnClickListener {
                if (CommonUtil.oneClickEvent()) {
                    getItem(position)?.let {
                        showDownloadDialog(it.songName, position)
                    }
                }
            }

            // 無料ボタン
            itemBinding.btnFree.setOnClickListener {
                if (CommonUtil.oneClickEvent()) {
                    getItem(position)?.let {
                        showDownloadDialog(it.songName, position)
                    }
                }
            }

            // お気に入りに追加
            itemBinding.btnAdd.setOnClickListener {
                // Looks for the file in internalDir first, then in the external path. If it is
                // found in neither, the tap does nothing. Otherwise the path goes into the
                // playlist under the shared database lock, and the row is marked checked so the
                // add icon becomes a check.
                if (CommonUtil.oneClickEvent()) {
                    var lullFilePath: String? = null
                    val internalLullFile = File(internalDir, listData[position].fileName)
                    if (internalLullFile.exists()) {
                        lullFilePath = internalLullFile.absolutePath
                    } else {
                        if (externalDirPath != null) {
                            File(externalDirPath, listData[position].fileName).let {
                                if (it.exists()) {
                                    lullFilePath = it.absolutePath
                                }
                            }
                        }
                    }

                    if (!lullFilePath.isNullOrBlank()) {
                        synchronized(SleepDataDatabase.lock_obj) {
                            SleepDataDatabase(context).apply {
                                lullFilePath?.let {
                                    insertPlayList(it)
                                }
                            }
                        }
                        listData[position].isChecked = true
                        showToast(R.string.added_lull_sound)

                        val adapter = binding.listView.adapter as SoundLibraryListAdapter
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            // PREMIUM会員登録促進画面へ遷移
            itemBinding.btnPremium.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) return@setOnClickListener

                val app = requireActivity().application as BaseApplication
                // サウンドライブラリからの課金導線
                app.analyticsBillingRoteType = 27
                startActivity(Intent(activity, PremiumIntroductionActivity::class.java))
            }

            // Position 0 is the header. The last position is the premium footer only when the user
            // is not premium; count includes both dummy rows. Every other position is a sound row.
            if (position == 0) {
                itemBinding.header.visibility = View.VISIBLE
                itemBinding.main.visibility = View.GONE
                itemBinding.divider.visibility = View.GONE
                itemBinding.btnPremium.visibility = View.GONE
                itemBinding.tvCategory.text = categoryName

                // The image URL is sound_url + "category/" + "alarm" or "sound" + "/" + the image
                // name. Without an image the drawable is cleared, so a recycled view does not keep
                // an old background.
                imageFileName?.let {
                    BaseApplication.getInstance().picasso.load(
                            context.getString(R.string.sound_url) + "category/${if (soundType == SoundType.ALARM) "alarm" else "sound"}/$it"
                    ).into(itemBinding.ivBackground)
                } ?: itemBinding.ivBackground.setImageDrawable(null)
            } else if (position == count - 1 && !CommonUtil.isBillingPremium(context)) {
                // PREMIUM会員登録促進ボタン
                itemBinding.header.visibility = View.GONE
                itemBinding.main.visibility = View.GONE
                itemBinding.divider.visibility = View.GONE
                itemBinding.btnPremium.visibility = View.VISIBLE
            } else {
                itemBinding.header.visibility = View.GONE
                itemBinding.main.visibility = View.VISIBLE
                itemBinding.divider.visibility = View.VISIBLE
                itemBinding.btnPremium.visibility = View.GONE

                getItem(position)?.let {
                    // The first time the gift song's row is bound, its download dialog opens if it
                    // is not yet downloaded and can be obtained (a present, free, or the user is
                    // premium). The player is shown either way.
                    if (it.songId == soundGiftId && isSoundGiftCompleted.not()) {
                        isSoundGiftCompleted = true
                        if (it.isDownload.not() && (it.isPresent || !it.isPaid || CommonUtil.isBillingPremium(requireContext()))) {
                            showDownloadDialog(it.songName, position)
                        }
                        showSoundController(it)
                    }

                    itemBinding.tvNew.visibility = if (it.isNew) View.VISIBLE else View.GONE
                    itemBinding.tvTitle.text = it.songName
                    itemBinding.tvCredit.text = it.description

                    // Picks exactly one button per row. Premium users see get until the sound is
                    // downloaded. Free users see lock for paid sounds that are neither a present
                    // nor purchased, even once downloaded. For lullabies, downloaded rows show
                    // check or add depending on isChecked. Example: a free user, paid, not a
                    // present, not purchased, not downloaded shows lock.
                    if (soundType == SoundType.ALARM) {
                        if (CommonUtil.isBillingPremium(context)) {
                            //Premium会員
                            if (it.isDownload) {
                                setIcon(itemBinding, itemBinding.btnCheck)
                            } else {
                                setIcon(itemBinding, itemBinding.btnGet)
                            }
                        } else {
                            //Free会員
                            if (it.isDownload) {
                                if (it.isPaid && !it.isPresent && !it.isPurchased) {
                                    // DL済み、有料だがプレゼントでも購入済みでもないので、Premium限定
                                    setIcon(itemBinding, itemBinding.btnLock)
                                } else {
                                    setIcon(itemBinding, itemBinding.btnCheck)
                                }
                            } else {
                                if (it.isPurchased) {
                                    setIcon(itemBinding, itemBinding.btnGet)
                                } else {
                                    if (!it.isPaid) {
                                        setIcon(itemBinding, itemBinding.btnFree)
                                    } else {
                                        if (it.isPresent) {
                                            setIcon(itemBinding, itemBinding.btnGift)
                                        } else {
                                            setIcon(itemBinding, itemBinding.btnLock)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (CommonUtil.isBillingPremium(context)) {
                            //Premium会員
                            if (it.isDownload) {
                                if (it.isChecked) {
                                    setIcon(itemBinding, itemBinding.btnCheck)
                                } else {
                                    setIcon(itemBinding, itemBinding.btnAdd)
                                }
                            } else {
                                setIcon(itemBinding, itemBinding.btnGet)
                            }
                        } else {
                            //Free会員
                            if (it.isDownload) {
                                if (it.isPaid && !it.isPresent && !it.isPurchased) {
                                    // DL済み、有料だがプレゼントでも購入済みでもないので、Premium限定
                                    setIcon(itemBinding, itemBinding.btnLock)
                                } else {
                                    // Download済みの場合
                                    if (it.isChecked) {
                                        setIcon(itemBinding, itemBinding.btnCheck)
                                    } else {
                                        setIcon(itemBinding, itemBinding.btnAdd)
                                    }
                                }
                            } else {
                                if (it.isPurchased) {
                                    setIcon(itemBinding, itemBinding.btnGet)
                                } else {
                                    if (!it.isPaid) {
                                        setIcon(itemBinding, itemBinding.btnFree)
                                    } else {
                                        if (it.isPresent) {
                                            setIcon(itemBinding, itemBinding.btnGift)
                                        } else {
                                            setIcon(itemBinding, itemBinding.btnLock)
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

            return itemBinding.root
        }

        /**
         * Shows exactly the one target button among the seven and hides the rest, so a recycled
         * row never keeps a stale icon. The views are matched by reference equality.
         */
        private fun setIcon(itemBinding: ListSoundLibraryListItemBinding, target: View) {
            itemBinding.btnAdd.visibility = if (itemBinding.btnAdd == target) View.VISIBLE else View.GONE
            itemBinding.btnCheck.visibility = if (itemBinding.btnCheck == target) View.VISIBLE else View.GONE
            itemBinding.btnFree.visibility = if (itemBinding.btnFree == target) View.VISIBLE else View.GONE
            itemBinding.btnGet.visibility = if (itemBinding.btnGet == target) View.VISIBLE else View.GONE
            itemBinding.btnGift.visibility = if (itemBinding.btnGift == target) View.VISIBLE else View.GONE
            itemBinding.btnLock.visibility = if (itemBinding.btnLock == target) View.VISIBLE else View.GONE
            itemBinding.btnPremium.visibility = if (itemBinding.btnPremium == target) View.VISIBLE else View.GONE
        }

        /**
         * Each OK press launches a new download coroutine for the position captured when the row
         * was bound. Cancel only closes the dialog.
         */
        private fun showDownloadDialog(title: String, position: Int) {
            AlertDialog.Builder(requireContext())
                    .setTitle(title)
                    .setMessage(R.string.confirm_sound_download)
                    .setPositiveButton(R.string.label_ok) { _, _ -> scope.launch { soundDownloadTask(position) } }
                    .setNegativeButton(R.string.label_cancel) { _, _ -> }
                    .show()
        }

        private fun showNoBillingDialog() {
            // Premium users get no dialog. showNow adds the promotion dialog to the child fragment
            // manager right away rather than waiting for the next transaction commit.
            if (CommonUtil.isBillingPremium(requireContext())) return

            val dialog = DialogUtil.LockPremiumPromotionFragment().apply {
                arguments = Bundle().apply {
                    putString("msg", this@SoundLibraryListFragment.getString(R.string.sound_for_premium_only))
                }
            }
            dialog.showNow(childFragmentManager, DialogUtil.LockPremiumPromotionFragment::class.java.name)

        }

        private fun showSoundController(itemData: OriginalSoundData) {
            // dataPath starts as the bare file name. For downloaded items it becomes the absolute
            // internal path, or the external one if only that exists. a001.mp4 is special-cased to
            // an assets path. Items not yet downloaded pass the bare name to setData.
            var dataPath = itemData.fileName

            if (itemData.isDownload) {
                File(internalDir, itemData.fileName).apply {
                    if (exists()) {
                        dataPath = absolutePath
                    } else {
                        if (externalDirPath != null) {
                            File(externalDirPath, itemData.fileName).apply {
                                if (exists()) {
                                    dataPath = absolutePath
                                }
                            }
                        }
                    }
                }

                if (itemData.fileName == "a001.mp4") {
                    dataPath = "assets:alarm/a001.mp4"
                }
            }

            // The slide-in animation plays only when the player is first shown; later taps just
            // replace its data.
            if (binding.soundController.visibility != View.VISIBLE) {
                binding.soundController.visibility = View.VISIBLE
                binding.soundController.slideIn()
            }

            binding.soundController.setData(dataPath, itemData.songName)
        }
    }
}
