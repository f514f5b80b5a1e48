/*
 * Resolves where a sound file lives and compares or swaps file names. getStorageDirectoryPath
 * first looks in the app's private files directory for the exact name, then for the same name with
 * mp4 and mp3 swapped by changeExtensionMp4AndMp3. If neither exists, it falls back to a path
 * built from DOWNLOAD_FILE_PATH. compareEqualFileNameWithoutExtension stands alone and is not used
 * by the other two methods.
 */
package jp.co.evrerio.sleep.util

import android.content.Context
import android.os.Environment
import java.io.File
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData

class CommonUtilKt {

    companion object {

        /**
         * Fixed folder under the external storage root; getStorageDirectoryPath returns paths
         * inside it without checking that they exist.
         */
        private val DOWNLOAD_FILE_PATH =
            Environment.getExternalStorageDirectory().path + "/DeepSleepAlarm/"

        // 拡張子を除いたファイル名を比較
        fun compareEqualFileNameWithoutExtension(
            name1: String,
            name2: String
        ): Boolean {
            // ファイル名の拡張子を取り除いて、比較する
            return if (name1.lastIndexOf('.') != -1 && name2.lastIndexOf('.') != -1) {
                // The name is cut at its last dot, so "a.b.mp3" becomes "a.b" and compares equal
                // to "a.b.mp4".
                val file1WithoutExtension = name1.substring(0, name1.lastIndexOf('.'))
                val file2WithoutExtension = name2.substring(0, name2.lastIndexOf('.'))

                file1WithoutExtension == file2WithoutExtension
            } else {
                // A name with no dot never matches, even when both names are identical, such as
                // "readme" and "readme".
                false
            }
        }

        fun changeExtensionMp4AndMp3(name: String): String {
            // Only the two exact lowercase suffixes are swapped; for example "x.MP4" or "x.wav"
            // come back unchanged.
            if (!name.endsWith(".mp4") && !name.endsWith(".mp3")) {
                return name
            }
            return if (name.endsWith(".mp4")) {
                name.removeSuffix(".mp4") + ".mp3"
            } else {
                name.removeSuffix(".mp3") + ".mp4"
            }
        }

        /**
         * サウンドデータのフルファイルパスの取得
         */
        fun getStorageDirectoryPath(contxt: Context, sound_data: OriginalSoundData): String {
            val path = DOWNLOAD_FILE_PATH + sound_data.type.getPath() + sound_data.getFileName()
            val file = File(
                File(contxt.filesDir, sound_data.type.getPath()),
                sound_data.getFileName()
            )
            val mp4File = File(
                File(contxt.filesDir, sound_data.type.getPath()),
                changeExtensionMp4AndMp3(sound_data.getFileName())
            )
            // Prefers the exact private file, then the swapped-extension private file, then the
            // external path.
            return if (file.exists()) file.absolutePath else if (mp4File.exists()) mp4File.absolutePath else path
        }
    }
}
