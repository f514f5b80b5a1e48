/*
 * Turns sound-library data into objects the app can play or show. It loads the catalogue JSON,
 * using a copy cached in preferences or else one fetched by HTTP GET, and resolves a stored sound
 * path string to a SoundResource. Path resolution tries, in order, fixed sentinel paths, bundled
 * assets, downloaded files in the app's internal or external sound folder, MediaStore by file
 * path, and finally a content URI. Downloaded originals share one layout: filesDir + "/" +
 * type.path internally and the external mount + "/DeepSleepAlarm/" + type.path outside. Sound-gift
 * counters live in their own preference file, and syncing them inserts earned presents into
 * GrowthHackDatabase.
 */
package jp.co.evrerio.sleep.util

import android.content.ContentUris
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashSet
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.db.GrowthHackDatabase
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.setting.SoundResource
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.soundlibrary.SoundGiftList
import jp.co.evrerio.sleep.soundlibrary.SoundLibraryCategoryModel
import jp.co.evrerio.sleep.soundlibrary.SoundLibraryDetailDataModel
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Holds only a companion object, so every member is called as SoundLibraryUtil.name without
 * creating an instance.
 */
class SoundLibraryUtil {
    companion object {
        /**
         * Builds a new OriginalSoundData from a catalogue entry. The sound type comes from the
         * caller, not from the model. new and paid arrive as strings, and only an exact "1" sets
         * them, so "0", "" or "true" all give false.
         */
        fun soundLibraryDetailDataModel2OriginalSoundData(model: SoundLibraryDetailDataModel, type: OriginalSoundData.SoundType): OriginalSoundData {
            return OriginalSoundData().apply {
                songId = model.id
                songName = model.title
                description = model.credit
                fileName = model.filename
                setType(type)
                setDownload(model.download)
                setNew(model.new == "1")
                setPaid(model.paid == "1")
                setPurchased(model.purchased)
                setPresent(model.present)
                setChecked(model.inPlaylist)
            }
        }

        /**
         * Returns the parsed catalogue, or null when there is no cached copy and the fetch fails.
         * Once a fetch succeeds, the update flag makes every later call read the cached string
         * instead of the network. This method sets the flag only to true. sendByGet does blocking
         * network I/O on the calling thread, so callers must not use the Android main thread.
         */
        @ExperimentalSerializationApi
        fun getSoundLibraryJson(context: Context): SoundLibraryCategoryModel? {

            val preferences: SharedPreferences = CommonUtil.getDefaultSharedPreferences(context)

            var soundLibraryJson: String? = null
            if (preferences.getBoolean("sound_list_update_key", false)) {
                //保持されたファイルがある場合
                //jsonファイルはStringとして保存するのでString型
                soundLibraryJson = preferences.getString("sound_list_json_key", "") as String
            }else{
                //URLより取得
                val urlString = "config/soundlibrary.json"
                // The URL is plain concatenation of the sound_url resource and a relative path, so
                // that resource has to end with "/" for the path to be well formed.
                val baseUrlString = context.getString(R.string.sound_url)
                val urlStringValue = baseUrlString + urlString
                val tmpSoundLibraryJson = sendByGet(urlStringValue)
                //保存しておく
                if(tmpSoundLibraryJson != null) {
                    soundLibraryJson = tmpSoundLibraryJson
                    preferences.edit().putString("sound_list_json_key", tmpSoundLibraryJson).apply()
                    preferences.edit().putBoolean("sound_list_update_key", true).apply()
                }
            }
            if(soundLibraryJson != null){
                // decodeFromString throws on malformed or mismatched JSON. Nothing here catches
                // it, so the exception reaches the caller.
                return Json.decodeFromString<SoundLibraryCategoryModel>(soundLibraryJson)
            }else{
                return null
            }
        }


        // GETでデータ取得
        private fun sendByGet(url: String): String? {
            // Returns the whole response body, or null for any non-200 status or any IOException.
            // Connect and read each time out after 3000 ms.
            var https: HttpURLConnection? = null

            return try {
                https = URL(url).openConnection() as HttpURLConnection
                https.readTimeout = 3000
                https.connectTimeout = 3000
                https.requestMethod = "GET"
                https.doInput = true
                https.connect()

                // Only HTTP 200 counts as success. Any other code, including other 2xx codes such
                // as 204, yields null.
                if (https.responseCode == HttpURLConnection.HTTP_OK) {
                    val stringBuilder = StringBuilder()
                    val inputStream: InputStream = https.inputStream
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

                    var line:String?
                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }
                    inputStream.close()
                    stringBuilder.toString()
                } else null

            } catch (ex: IOException) {
                ex.printStackTrace()
                null
            } finally {
                // The finally block runs after the try's value is computed, so the connection is
                // disconnected on success, on a non-200 status and on IOException alike.
                https?.disconnect()
            }
        }

        /**
         * Builds a SoundResource from the cursor's current row, so the caller must already have
         * positioned the cursor. Any column whose index is -1 is absent and is skipped. uri must
         * be non-null, because it is dereferenced with !! when the path is built.
         */
        fun getSoundResourceFromCursor(cursor: Cursor?, uri: Uri?): SoundResource? {
            if (cursor == null) return null
            var type = SoundResource.SoundResouceType.DEVICE

            val col_is_alarm = cursor.getColumnIndex("is_alarm")
            val col_is_ringtone = cursor.getColumnIndex("is_ringtone")
            val col_is_notification = cursor.getColumnIndex("is_notification")

            // Flags are checked in a fixed order: alarm, then ringtone, then notification, with
            // DEVICE when none is set. For example, is_alarm=0, is_ringtone=1, is_notification=1
            // gives RINGTONE.
            if (col_is_alarm != -1 && cursor.getInt(col_is_alarm) != 0) {
                type = SoundResource.SoundResouceType.ALARM
            } else if (col_is_ringtone != -1 && cursor.getInt(col_is_ringtone) != 0) {
                type = SoundResource.SoundResouceType.RINGTONE
            } else if (col_is_notification != -1 && cursor.getInt(col_is_notification) != 0) {
                type = SoundResource.SoundResouceType.NOTIFICATION
            }

            val id_index=cursor.getColumnIndex(MediaStore.Audio.Media._ID)
            // The path is the query URI with the row's _ID appended, so id 42 on the external
            // audio URI gives that URI + "/42".
            val path = ContentUris.withAppendedId(uri!!, cursor.getLong(id_index)).toString()
            val col_title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
            var name = if (col_title != -1) {
                cursor.getString(col_title)
            }else{
                null
            }
            // Name fallback runs in order: TITLE, then DISPLAY_NAME when the title is null or
            // empty, then the content path. The name is therefore non-null by the time name!! is
            // evaluated.
            if (name.isNullOrEmpty()) {
                val col_display_name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                if (col_display_name != -1) {
                    name = cursor.getString(col_display_name)
                }
            }
            if (name.isNullOrEmpty()) name = path

            val col_artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
            val col_album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)

            val result=SoundResource(
                name!!,
                type,
                path,
                if (col_artist!=-1) { cursor.getString(col_artist) } else { null }, //artist
                if (col_album!=-1) { cursor.getString(col_album) } else { null }) //album

            // album_key and track are set after construction. A missing TRACK column leaves track
            // at 0.
            val col_album_key = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY)
            result.album_key = if (col_album_key!=-1) { cursor.getString(col_album_key) } else { null }
            val col_track = cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)
            result.track = if (col_track!=-1) { cursor.getInt(col_track) } else { 0 }
            return result
        }

        /**
         * Resolves a stored path string to a SoundResource, returning the first match in the order
         * of the branches below, or null. The asset branch and the downloaded-file branch return
         * without falling through once the database has a row.
         */
        fun getSoundResourceFromPath(context: Context, basePath: String, type: OriginalSoundData.SoundType): SoundResource? {
            var resource: SoundResource? = null

            // "random:" is a sentinel that gets a synthetic ORIGINAL resource with the random
            // title and description and no album.
            if (basePath == "random:") {
                resource = SoundResource(context.getString(R.string.sound_random_title),
                    SoundResource.SoundResouceType.ORIGINAL,
                    basePath,
                    context.getString(R.string.sound_random_description), null)
                return resource
            }

            // The bundled default alarm gets its own titles and does not touch the database.
            if (basePath == "assets:alarm/a001.mp4") {
                resource = SoundResource(context.getString(R.string.defalut_alarm_sound_title),
                    SoundResource.SoundResouceType.ORIGINAL,
                    basePath,
                    context.getString(R.string.jukusui_original),
                    context.getString(R.string.jukusui_original)
                )
                return resource
            }

            if (basePath.startsWith("assets:")) {
                // Strips the asset prefix for this type to get the key stored in the database. For
                // basePath "assets:" + type.path + "x.mp4", file is "x.mp4". replace removes every
                // occurrence of that text, not only a leading one.
                val file = basePath.replace("assets:" + type.path, "")

                // The database is opened, queried and closed while holding
                // SleepDataDatabase.lock_obj, so callers that use the same lock never touch it at
                // the same time. A null result is returned as is, with no MediaStore fallback.
                resource = synchronized(SleepDataDatabase.lock_obj) {
                    val db = SleepDataDatabase(context)
                    val soundResouce = db.getAssetsSoundResouce(file, type)
                    db.close()

                    return@synchronized soundResouce
                }

                return resource
            } else if(isOriginalSoundPath(context, basePath, type)) {
                // The relative name is found by stripping whichever root matched, internal first.
                // The external root is built from the mount path and the type folder.
                val file = if (basePath.startsWith(context.filesDir.absolutePath + "/" + type.path)) {
                    basePath.replace(context.filesDir.absolutePath + "/" + type.path, "")
                } else {
                    //sdcard/DeepSleepAlarm
                    val root_path = CommonUtil.getExternalStorageMountedPath().path + "/DeepSleepAlarm/" + type.path
                    basePath.replace(root_path, "")
                }

                resource = synchronized(SleepDataDatabase.lock_obj) {
                    val db = SleepDataDatabase(context)
                    val soundResource = db.getDownloadSoundResouce(file, type)
                    db.close()

                    return@synchronized soundResource
                }

                // When the download table has a row, that row decides the result. If the recorded
                // file no longer exists, resource becomes null and null is returned without trying
                // the later lookups.
                if (resource != null) {
                    val editfile = File(resource.path)

                    if (!editfile.exists()) resource = null

                    var listFlg = false

                    val growthHackDatabase = GrowthHackDatabase(context)
                    val presentList: List<String> = growthHackDatabase.getPresentList(type)

                    val defaultSettingSharedPreferences = CommonUtil.getDefaultSharedPreferences(context)
                    // getStringSet returns null when the key was never written. That case is
                    // replaced by an empty set, so every contains check is simply false.
                    val purchaseSoundSet: Set<String> = defaultSettingSharedPreferences.getStringSet("purchase_sound_key", null) ?: HashSet()

                    val alarmKey = "jp.co.evrerio.deepsleep.pokemedi.alarm_all"
                    val sleepIncKey = "jp.co.evrerio.deepsleep.pokemedi.lull_sound_all"

                    // 一括購入、個別購入、プレゼントのいずれかで利用可能か
                    if (purchaseSoundSet.contains(
                            if(type == OriginalSoundData.SoundType.ALARM) alarmKey else sleepIncKey
                        ) || purchaseSoundSet.contains(editfile.name)
                        || purchaseSoundSet.contains(CommonUtilKt.changeExtensionMp4AndMp3(editfile.name))
                        || presentList.contains(editfile.name)
                        || presentList.contains(CommonUtilKt.changeExtensionMp4AndMp3(editfile.name))) {
                        listFlg = true
                    }
                    resource?.isPurchased = listFlg
                    return resource
                }

                // With no database row, a file that exists on disk becomes an ORIGINAL resource.
                // Its title is the relative name, and its artist and album are empty. If the file
                // is missing, control falls through to the MediaStore lookups.
                val file2 = File(basePath)
                if (file2.exists()) {
                    resource = SoundResource(file, SoundResource.SoundResouceType.ORIGINAL, basePath, "", "")

                    var listFlg = false

                    val growthHackDatabase = GrowthHackDatabase(context)
                    val presentList: List<String> = growthHackDatabase.getPresentList(type)

                    val defaultSettingSharedPreferences = CommonUtil.getDefaultSharedPreferences(context)
                    val purchaseSoundSet: Set<String> = defaultSettingSharedPreferences.getStringSet("purchase_sound_key", null) ?: HashSet()

                    val alarmKey = "jp.co.evrerio.deepsleep.pokemedi.alarm_all"
                    val sleepIncKey = "jp.co.evrerio.deepsleep.pokemedi.lull_sound_all"

                    // 一括購入、個別購入、プレゼントのいずれかで利用可能か
                    if (purchaseSoundSet.contains(
                            if(type == OriginalSoundData.SoundType.ALARM) alarmKey else sleepIncKey
                        ) || purchaseSoundSet.contains(file2.name)
                        || purchaseSoundSet.contains(CommonUtilKt.changeExtensionMp4AndMp3(file2.name))
                        || presentList.contains(file2.name)
                        || presentList.contains(CommonUtilKt.changeExtensionMp4AndMp3(file2.name))) {
                        listFlg = true
                    }
                    resource?.isPurchased  = listFlg

                    return resource
                }
            }

            // Plain file paths are looked up in MediaStore by their DATA column, external volume
            // first. The internal volume's result is returned even when it is null.
            if (!basePath.startsWith("content://")) {
                resource = getSoundResourceFromContentResolver(
                    context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    basePath)
                if (resource!=null) return resource

                resource = getSoundResourceFromContentResolver(
                    context,
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    basePath)
                return resource
            }

            try {
                val uri = Uri.parse(basePath)
                val cursor = context.contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        var resourceType = SoundResource.SoundResouceType.DEVICE

                        val col_is_alarm = cursor.getColumnIndex("is_alarm")
                        val col_is_ringtone = cursor.getColumnIndex("is_ringtone")
                        val col_is_notification = cursor.getColumnIndex("is_notification")

                        if (col_is_alarm != -1 && cursor.getInt(col_is_alarm) != 0) {
                            resourceType = SoundResource.SoundResouceType.ALARM
                        } else if (col_is_ringtone != -1 && cursor.getInt(col_is_ringtone) != 0) {
                            resourceType = SoundResource.SoundResouceType.RINGTONE
                        } else if (col_is_notification != -1 && cursor.getInt(col_is_notification) != 0) {
                            resourceType = SoundResource.SoundResouceType.NOTIFICATION
                        }

                        val col_title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                        var name: String? = if (col_title != -1) {
                            cursor.getString(col_title)
                        }else{
                            null
                        }

                        if (name.isNullOrEmpty()) {
                            val col_display_name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                            if (col_display_name != -1) {
                                name = cursor.getString(col_display_name)
                            }
                        }
                        if (name.isNullOrEmpty()) name = basePath

                        val col_artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                        val col_album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)

                        resource = SoundResource(
                            name!!,
                            resourceType,
                            basePath,
                            if (col_artist!=-1) { cursor.getString(col_artist) } else { null }, //artist
                            if (col_album!=-1) { cursor.getString(col_album) } else { null }) //album

                        // album_key and track are read in their own try block, so a failure there
                        // still returns the resource already built.
                        try {
                            val col_album_key = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY)
                            resource.album_key = if (col_album_key!=-1) { cursor.getString(col_album_key) } else { null }
                            val col_track = cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)
                            resource.track = if (col_track!=-1) { cursor.getInt(col_track) } else { 0 }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The cursor is closed whether or not moveToFirst found a row.
                    try {
                        cursor.close()
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
            return resource
        }

        /**
         * Finds the first MediaStore row whose DATA column equals path. path is passed as a bound
         * selection argument, not spliced into the SQL. Any exception is logged and yields null.
         */
        private fun getSoundResourceFromContentResolver(
            context: Context,
            uri: Uri,
            path: String,
        ): SoundResource? {
            var resource: SoundResource? = null
            val cr = context.contentResolver
            try {
                // Only the first row is used, even if several rows share the same DATA value.
                val c: Cursor? = cr.query(uri, null, MediaStore.Audio.Media.DATA + " = ?", arrayOf(path), null)
                if (c != null && c.moveToFirst()) {
                    resource = getSoundResourceFromCursor(c, uri)
                }
                c?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return resource
        }

        /**
         * Takes a full path under either root and deletes the file with the same relative name in
         * the internal folder and, when external storage is usable, in the external folder too, so
         * copies in both places go. Paths outside both roots are ignored.
         */
        public fun deleteOriginalSoundFile(context: Context, fullPath: String, type: OriginalSoundData.SoundType) {
            if(isOriginalSoundPath(context, fullPath, type)) {
                val file = if (fullPath.startsWith(context.filesDir.absolutePath + "/" + type.path)) {
                    fullPath.replace(context.filesDir.absolutePath + "/" + type.path, "")
                } else {
                    //sdcard/DeepSleepAlarm
                    val root_path = CommonUtil.getExternalStorageMountedPath().path + "/DeepSleepAlarm/" + type.path
                    fullPath.replace(root_path, "")
                }

                val file2 = File(context.filesDir.absolutePath + "/" + type.path, file)
                if (file2.exists()) {
                    try {
                        // File.delete reports failure by returning false, not by throwing, and
                        // that result is not checked here.
                        file2.delete()
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }

                if (CommonUtil.canUseExternalStorage()) {
                    val file3 = File(CommonUtil.getExternalStorageMountedPath().path + "/DeepSleepAlarm/" + type.path, file)
                    if (file3.exists()) {
                        try {
                            file3.delete()
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }
            }
        }

        /**
         * This is a string prefix test only. Any path beginning with a root + type.path matches,
         * and the external root counts only while canUseExternalStorage() is true.
         */
        fun isOriginalSoundPath(context: Context, fullPath: String, type: OriginalSoundData.SoundType): Boolean {
            // 「sdcard/DeepSleepAlarm」、もしくは「内部ストレージ」のfullPathであればtrueを返す
            return ((CommonUtil.canUseExternalStorage() && fullPath.startsWith(CommonUtil.getExternalStorageMountedPath().path + "/DeepSleepAlarm/" + type.path))
                    || fullPath.startsWith(context.filesDir.absolutePath + "/" + type.path))
        }

        /**
         * The gift counters and the intro flag live in a separate preference file,
         * "sound_gift_direct_boot", not the default preferences. Both counters read back as 0
         * before they are first written.
         */
        fun setSoundGiftProgressCount(context: Context, count: Int) {
            CommonUtil.getSharedPreferences(context, "sound_gift_direct_boot")
                .edit()
                .putInt("sound_gift_progress_count", count)
                .apply()
        }

        fun getSoundGiftProgressCount(context: Context): Int {
            val sp = CommonUtil.getSharedPreferences(context, "sound_gift_direct_boot")
            return sp.getInt("sound_gift_progress_count", 0)
        }

        fun setSoundGiftReceivedCount(context: Context, count: Int) {
            CommonUtil.getSharedPreferences(context, "sound_gift_direct_boot")
                .edit()
                .putInt("sound_gift_received_count", count)
                .apply()
        }

        fun getSoundGiftReceivedCount(context: Context): Int {
            val sp = CommonUtil.getSharedPreferences(context, "sound_gift_direct_boot")
            return sp.getInt("sound_gift_received_count", 0)
        }

        /**
         * The intro flag only goes from false to true. Nothing in this class resets it.
         */
        fun setSoundGiftInitShowed(context: Context) {
            CommonUtil.getSharedPreferences(context, "sound_gift_direct_boot")
                .edit()
                .putBoolean("sound_gift_init_info_showed", true)
                .apply()
        }

        fun isSoundGiftInitShowed(context: Context): Boolean {
            val sp = CommonUtil.getSharedPreferences(context, "sound_gift_direct_boot")
            return sp.getBoolean("sound_gift_init_info_showed", false)
        }

        /**
         * Re-reads and parses the bundled gift list on every call. Opening the asset throws
         * IOException if the file is absent.
         */
        fun readSoundGiftList(context: Context): SoundGiftList {
            val inputStream  = context?.applicationContext?.resources?.assets?.open("sound_gift/sound_gift_list.json")
            val jsonString   = InputStreamReader(inputStream,"UTF-8").use { it.readText() }

            return Gson().fromJson(jsonString, SoundGiftList::class.java)
        }

        /**
         * プログレスとレシーブドのcountをSharedPrefに保存し、不足分のプレゼントを追加する
         * @return countが更新されたらtrue
         */
        fun syncSoundGiftCount(context: Context, progress: Int, received: Int): Boolean {
            // Incoming values are used only when received is at most the gift-list size and
            // progress is between 0 and 7. A higher received overwrites both counters and grants
            // the gifts it covers. An equal received lets progress only rise. A lower received is
            // ignored. Example with stored (received 2, progress 5): input (3, 1) stores 3 and 1,
            // grants orders 1 to 3 and returns true; input (2, 4) changes nothing and returns
            // false; input (2, 6) stores progress 6 and returns true.
            var added: Boolean = false
            val progressCount = getSoundGiftProgressCount(context)
            val receivedCount = getSoundGiftReceivedCount(context)

            val soundGiftList = readSoundGiftList(context)

            if ((received <= soundGiftList.list.size) &&
                (progress >= 0) && (progress <= 7)) {

                // レシーブドが増加した場合はそれを採用
                if (received > receivedCount) {
                    setSoundGiftReceivedCount(context, received)
                    setSoundGiftProgressCount(context, progress)
                    setSoundGiftBySync(context, received)
                    added = true
                } else if (received == receivedCount) {
                    if (progress > progressCount) {
                        setSoundGiftProgressCount(context, progress)
                        added = true
                    }
                }
            }

            return added
        }

        /**
         * Grants every gift whose order is at most cnt. A gift already recorded in
         * GrowthHackDatabase is skipped, so repeated syncs add no duplicates. Type "s" maps to
         * SLEEP_INC, and every other value maps to ALARM.
         */
        fun setSoundGiftBySync(context: Context, cnt: Int) {
            val soundGiftList = readSoundGiftList(context)
            val growthHackdb = GrowthHackDatabase(context)

            for (item in soundGiftList.list) {
                if (item.order <= cnt) {
                    val stype = if (item.type == "s") OriginalSoundData.SoundType.SLEEP_INC else OriginalSoundData.SoundType.ALARM
                    // GHDBにすでにインサートされているか
                    if (!growthHackdb.isAlreadyPresent(item.file, stype)) {
                        // GrowthHackDBにインサート
                        growthHackdb.insertPresent(item.file, stype)
                    }
                }
            }
        }
    }
}
