/*
 * Builds the sound library's alarm and lullaby category lists from a downloaded JSON catalog. Each
 * sound item is marked with purchase, present, download and playlist state, read from the local
 * databases, shared preferences and files on disk. getCategoryListFromServer fetches the catalog
 * on the IO dispatcher and stores it in downloadJson. It then runs updateCategoryList and posts
 * the result through isJsonDownloaded. updateCategoryList changes the catalog's items in place and
 * republishes them as categoryAlarmList and categoryLullList, so it does nothing until
 * downloadJson is set.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import jp.co.evrerio.sleep.db.GrowthHackDatabase
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.CommonUtilKt
import jp.co.evrerio.sleep.util.SoundLibraryUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi

class SoundLibraryViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Catalog last returned by the server; it is null until a download succeeds, and
     * updateCategoryList does nothing while it is null.
     */
    var downloadJson : SoundLibraryCategoryModel? = null
    /**
     * Sorted alarm categories for the UI; the whole list is replaced at the end of
     * updateCategoryList rather than edited, so holders of the old reference keep the previous
     * list object.
     */
    var categoryAlarmList = arrayListOf<SoundLibraryCategoryDataModel>()
    var categoryLullList = arrayListOf<SoundLibraryCategoryDataModel>()
    /**
     * Posted true once the catalog is fetched and marked up, false when the fetch returns null;
     * postValue is used because the work runs on a background thread.
     */
    var isJsonDownloaded = MutableLiveData<Boolean>()
    /**
     * Carries the isUpdateFile argument of updateAlarmList, so observers can tell a rebuilt list
     * (true) from a plain refresh signal (false).
     */
    var isUpdateAlarmList = MutableLiveData<Boolean>()
    var isUpdatePlayList = MutableLiveData<Boolean>()
    @ExperimentalSerializationApi
    fun getCategoryListFromServer() {
        viewModelScope.launch(Dispatchers.IO) {
            // Overwrites any earlier catalog, even with null when the fetch fails.
            downloadJson = SoundLibraryUtil.getSoundLibraryJson(getApplication())
            if (downloadJson == null) {
                isJsonDownloaded.postValue(false)
            } else {
                // The lists are rebuilt before true is posted, so observers of isJsonDownloaded
                // see finished lists.
                updateCategoryList()
                isJsonDownloaded.postValue(true)
            }
        }
    }

    /**
     * Sorts categories by c_position, then recomputes purchased and present for each item and
     * resolves its downloaded file path, plus the playlist flag for lullabies, before publishing
     * both lists. Reads two databases, preferences and the file system on the calling thread.
     */
    fun updateCategoryList() {
        downloadJson?.let { category ->
            val categoryAlarm = category.alarm
            // Lists of zero or one entry are not sorted; c_position is parsed with toInt, so a
            // non-numeric value throws, and items with a null position sort ahead of numbered
            // ones.
            if (categoryAlarm != null && categoryAlarm.size > 1) {
                categoryAlarm.sortBy { it.c_position?.toInt() }
            }

            val categoryLull = category.lull
            if (categoryLull != null && categoryLull.size > 1) {
                categoryLull.sortBy { it.c_position?.toInt() }
            }

            val db = SleepDataDatabase(getApplication())
            // DBに保存されているデータを取得
            val downloadAlarmList = db.getDownloadSoundDataList(OriginalSoundData.SoundType.ALARM)
            val downloadLullList = db.getDownloadSoundDataList(OriginalSoundData.SoundType.SLEEP_INC)
            // Playlist entries are compared against absolute file paths further down.
            val playList = db.getPlayList()

            // 賞与で取得したデータを取得
            val growthHackDB = GrowthHackDatabase(getApplication())
            val alarmPresentList = growthHackDB.getPresentList(OriginalSoundData.SoundType.ALARM)
            val lullPresentList = growthHackDB.getPresentList(OriginalSoundData.SoundType.SLEEP_INC)

            // 購入済みのファイル
            val purchaseList = CommonUtil.getDefaultSharedPreferences(getApplication()).getStringSet(
                "purchase_sound_key", null
            ) ?: HashSet()

            // Alarm files are looked for first under the app's private files directory, then under
            // DeepSleepAlarm on external storage; externalFile stays null when that storage is
            // unusable, and the second lookup is then skipped.
            val internalFile = File(
                getApplication<Application>().filesDir,
                OriginalSoundData.SoundType.ALARM.path
            )
            val externalFile: File? = if (CommonUtil.canUseExternalStorage()) {
                File(
                    CommonUtil.getExternalStorageMountedPath().path,
                    "/DeepSleepAlarm/${OriginalSoundData.SoundType.ALARM.path}"
                )
            } else {
                null
            }

            // Counts present items per category; it is written to c_present and reset after each
            // category. Example: a category of three items, two of them in alarmPresentList, gets
            // c_present "2".
            var presentCount = 0

            categoryAlarm?.forEach { alarmCategory ->
                alarmCategory.c_list?.let { categoryAlarmList ->
                    categoryAlarmList.forEach { alarm ->
                        // 購入済みか確認する
                      if (purchaseList.contains("jp.co.evrerio.deepsleep.pokemedi.alarm_all") || purchaseList.contains(alarm.filename)  || purchaseList.contains(CommonUtilKt.changeExtensionMp4AndMp3(alarm.filename))) {
                          // The alarm-wide key marks every alarm purchased; otherwise the filename
                          // matches either as stored or after changeExtensionMp4AndMp3, so a
                          // purchase recorded under the other extension still counts.
                          alarm.purchased = true
                      } else {
                          alarm.purchased = false
                      }
                        // 賞与利用可能か確認する
                        if (alarmPresentList.contains(alarm.filename) || alarmPresentList.contains(CommonUtilKt.changeExtensionMp4AndMp3(alarm.filename))) {
                            // present is only ever set to true here, never cleared, so an item
                            // already marked true stays true.
                            alarm.present = true
                            presentCount++
                        }

                        // ダウンロード済みのファイルがあるか確認する
                        var hasDownloadRecord = false

                        // Items are matched to database rows by id against songId, and the first
                        // match ends the search. If a row matches but the file is in neither
                        // location, path and download keep their earlier values.
                        for (soundData in downloadAlarmList) {
                            if (alarm.id == soundData.songId) {
                                var alarmFile = File(internalFile, soundData.fileName)
                                if (alarmFile.exists()) {
                                    alarm.path = alarmFile.absolutePath
                                    alarm.download = true
                                } else if (externalFile != null) {
                                    alarmFile = File(externalFile, soundData.fileName)
                                    if (alarmFile.exists()) {
                                        alarm.path = alarmFile.absolutePath
                                        alarm.download = true
                                    }
                                }
                                hasDownloadRecord = true
                                break
                            }
                        }

                        // a001.mp4 はアセットに同梱されている
                        if (alarm.filename == "a001.mp4") {
                            // This runs after the database search, so the bundled asset path
                            // overrides any file found on disk.
                            alarm.path = "assets:alarm/a001.mp4"
                            alarm.download = true
                        } else if (!hasDownloadRecord) {
                            // Without a matching row the item is reset to not downloaded with an
                            // empty path.
                            alarm.path = ""
                            alarm.download = false
                        }
                    }
                    alarmCategory.c_present = presentCount.toString()
                    presentCount = 0
                }
            }

            val internalFileLull = File(
                getApplication<Application>().filesDir,
                OriginalSoundData.SoundType.SLEEP_INC.path
            )
            val externalFileLull: File? = if (CommonUtil.canUseExternalStorage()) {
                File(
                    CommonUtil.getExternalStorageMountedPath().path,
                    "/DeepSleepAlarm/${OriginalSoundData.SoundType.SLEEP_INC.path}"
                )
            } else {
                null
            }

            // Lullabies follow the alarm rules with the lullaby-wide purchase key, but have no
            // bundled asset and also get an inPlaylist flag.
            categoryLull?.forEach { lullCategory ->
                lullCategory.c_list?.let { categoryList ->
                    categoryList.forEach { lull ->
                        if (purchaseList.contains("jp.co.evrerio.deepsleep.pokemedi.lull_sound_all") || purchaseList.contains(lull.filename)  || purchaseList.contains(CommonUtilKt.changeExtensionMp4AndMp3(lull.filename))) {
                            lull.purchased = true
                        } else {
                            lull.purchased = false
                        }

                        // 賞与で使える音声か判断する
                        if (lullPresentList.contains(lull.filename) || lullPresentList.contains(CommonUtilKt.changeExtensionMp4AndMp3(lull.filename))) {
                            lull.present = true
                            presentCount++
                        }

                        var hasDownloadRecord = false

                        for (soundData in downloadLullList) {
                            if (lull.id == soundData.songId) {
                                val lullFile = File(internalFileLull, soundData.fileName)
                                var externalLullFile: File? = null
                                if (lullFile.exists()) {
                                    lull.path = lullFile.absolutePath
                                    lull.download = true
                                } else if (externalFileLull != null) {
                                    externalLullFile = File(externalFileLull, soundData.fileName)
                                    if (externalLullFile.exists()) {
                                        lull.path = externalLullFile.absolutePath
                                        lull.download = true
                                    }
                                }

                                // The internal path is tested even when that file does not exist.
                                // The external path is tested only when it was built, that is when
                                // the internal file was missing and external storage was usable.
                                if (playList.contains(lullFile.absolutePath)) {
                                    lull.inPlaylist = true
                                } else if (externalLullFile != null && playList.contains(externalLullFile.absolutePath)) {
                                    lull.inPlaylist = true
                                } else {
                                    lull.inPlaylist = false
                                }
                                hasDownloadRecord = true
                                break
                            }
                        }

                        // Items with no database record get their path, download and playlist
                        // flags cleared.
                        if (!hasDownloadRecord) {
                            lull.path = ""
                            lull.download = false
                            lull.inPlaylist = false
                        }
                    }
                    lullCategory.c_present = presentCount.toString()
                    presentCount = 0
                }
            }

            category.alarm?.let {
                // Copies into new ArrayLists that hold the same item objects, so the flags set
                // above are visible through the published lists.
                categoryAlarmList = it.toCollection(ArrayList())
            }
            category.lull?.let {
                categoryLullList = it.toCollection(ArrayList())
            }
        }
    }

    /**
     * Rebuilds the lists only when isUpdateFile is true, on the calling thread, then posts the
     * flag. If the catalog was never downloaded the rebuild does nothing, but the flag is still
     * posted.
     */
    fun updateAlarmList(isUpdateFile: Boolean = true) {
        if (isUpdateFile) {
            updateCategoryList()
        }
        isUpdateAlarmList.postValue(isUpdateFile)
    }

    /**
     * Same pattern as updateAlarmList, signalling through isUpdatePlayList; the rebuild refreshes
     * both the alarm and the lullaby lists.
     */
    fun updatePlayList(isUpdateFile: Boolean = true) {
        if (isUpdateFile) {
            updateCategoryList()
        }
        isUpdatePlayList.postValue(isUpdateFile)
    }
}
