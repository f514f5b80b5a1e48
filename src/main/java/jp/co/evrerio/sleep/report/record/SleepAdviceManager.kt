/*
 * Picks one sleep-advice sentence for display. getAdviceText maps an advice type and three option
 * flags to a CSV asset name, and getRandomTextFromCsv reads that asset and returns the second
 * column of one randomly drawn row. The asset comes from the ja or en folder, chosen by
 * CommonUtil.isJa. When no flag is set, a fixed A or C file is used; otherwise one B or D file is
 * drawn from those whose flags are set. Exceptions are caught and returned as message strings
 * instead of thrown. getAllTextFromCsv returns a whole file's trimmed, non-empty second-column
 * values.
 */
package jp.co.evrerio.sleep.report.record

import android.content.Context
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.lib.opencsv.CSVReader
import jp.co.evrerio.sleep.util.CommonUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.random.Random

/**
 * 睡眠アドバイス管理クラス
 * 
 * 使い方:
 * ```kotlin
 * val adviceManager = SleepAdviceManager(context)
 * 
 * // v1=0の場合
 * val text = adviceManager.getAdviceText(0, true, false, false)
 * 
 * // v1=1の場合（選択に応じたBシリーズCSV）
 * val text = adviceManager.getAdviceText(1, true, false, true)
 * 
 * // v1=2の場合（選択に応じたBシリーズCSV）
 * val text = adviceManager.getAdviceText(2, false, true, false)
 * 
 * // v1=3の場合（選択に応じたDシリーズCSV）
 * val text = adviceManager.getAdviceText(3, true, false, false)
 * 
 * // v1=4の場合
 * val text = adviceManager.getAdviceText(4, true, false, false)
 * 
 * // v1=5の場合
 * val text = adviceManager.getAdviceText(5, true, false, true)
 * ```
 */
class SleepAdviceManager(private val context: Context) {

    companion object {
        private const val BASE_PATH = "SleepAdvice"
        private const val LANG_JA = "ja"
        private const val LANG_EN = "en"
        private const val NO_DISPLAY = "表示なし"
        private const val NO_DISPLAY_EN = "No Display"
    }

    /**
     * 睡眠アドバイステキストを取得
     * 
     * @param adviceType アドバイスタイプ（0-5）
     *   - 0: デフォルトメッセージ
     *   - 1: 選択肢なしはAファイル、ありはB群からランダム（選択によってファイル決定）
     *   - 2: 選択肢なしはAファイル、ありはB群からランダム（選択によってファイル決定）
     *   - 3: 選択肢なしはCファイル、ありはD群からランダム（選択によってファイル決定）
     *   - 4: Eファイル
     *   - 5: Eファイル
     * @param hasOption1 選択肢1
     * @param hasOption2 選択肢2
     * @param hasOption3 選択肢3
     * @return 選択されたアドバイステキスト
     */
    fun getAdviceText(
        adviceType: Int,
        hasOption1: Boolean,
        hasOption2: Boolean,
        hasOption3: Boolean
    ): String {
        // The language is resolved once per call and passed to every CSV read, so one call never
        // mixes languages.
        val isJapanese = CommonUtil.isJa(context)
        
        // Any exception thrown here, including from getString, comes back as "Error loading
        // advice: ..." text, so callers always receive a String.
        return try {
            when (adviceType) {
                0 -> {
                    // デフォルトメッセージを取得
                    context.getString(R.string.sleep_advice_default_message)
                }
                // Types 1 and 2 are handled identically. For example, hasOption1 and hasOption3
                // set gives the candidates B1.csv and B3.csv, each with a 1 in 2 chance.
                1, 2 -> {
                    // B群の場合
                    if (!hasOption1 && !hasOption2 && !hasOption3) {
                        // 選択肢が全くない場合はAファイル
                        getRandomTextFromCsv("A.csv", isJapanese)
                    } else {
                        // 選択に対応した単一のB系ファイル
                        val fileName = selectRandomBSeriesCsv(hasOption1, hasOption2, hasOption3)
                        getRandomTextFromCsv(fileName, isJapanese)
                    }
                }
                // Same pattern as the B group, with C.csv used when no flag is set and D1 to D3 as
                // the candidates.
                3 -> {
                    // D群の場合
                    if (!hasOption1 && !hasOption2 && !hasOption3) {
                        getRandomTextFromCsv("C.csv", isJapanese)
                    } else {
                        val fileName = selectRandomDSeriesCsv(hasOption1, hasOption2, hasOption3)
                        getRandomTextFromCsv(fileName, isJapanese)
                    }
                }
                // Types 4 and 5 ignore all three option flags.
                4, 5 -> {
                    // Eファイル
                    getRandomTextFromCsv("E.csv", isJapanese)
                }
                else -> {
                    "Invalid value1: $adviceType"
                }
            }
        } catch (e: Exception) {
            "Error loading advice: ${e.message}"
        }
    }

    /**
     * B群のCSVファイルをランダムに選択
     */
    private fun selectRandomBSeriesCsv(
        option1: Boolean,
        option2: Boolean,
        option3: Boolean
    ): String {
        // Candidates are added in flag order, and the random index is uniform over them.
        // getAdviceText calls this only when at least one flag is true, so the B1.csv fallback is
        // not reached from there.
        val availableFiles = mutableListOf<String>()

        if (option1) availableFiles.add("B1.csv")
        if (option2) availableFiles.add("B2.csv")
        if (option3) availableFiles.add("B3.csv")
        
        // 該当ファイルがない場合のフォールバック（通常はあり得ない）
        return if (availableFiles.isNotEmpty()) {
            availableFiles[Random.nextInt(availableFiles.size)]
        } else {
            "B1.csv"
        }
    }

    /**
     * D群のCSVファイルをランダムに選択
     */
    private fun selectRandomDSeriesCsv(
        option1: Boolean,
        option2: Boolean,
        option3: Boolean
    ): String {
        // Mirrors selectRandomBSeriesCsv, with D1.csv as the fallback when the list is empty.
        val availableFiles = mutableListOf<String>()
        
        if (option1) availableFiles.add("D1.csv")
        if (option2) availableFiles.add("D2.csv")
        if (option3) availableFiles.add("D3.csv")
        
        return if (availableFiles.isNotEmpty()) {
            availableFiles[Random.nextInt(availableFiles.size)]
        } else {
            "D1.csv"
        }
    }

    /**
     * CSVファイルからランダムにテキストを取得
     */
    private fun getRandomTextFromCsv(fileName: String, isJapanese: Boolean): String {
        // For example, isJapanese false with "E.csv" gives the path "SleepAdvice/en/E.csv".
        val language = if (isJapanese) LANG_JA else LANG_EN
        val filePath = "$BASE_PATH/$language/$fileName"
        
        val texts = mutableListOf<String>()
        
        try {
            // A failure to open the asset is caught by the outer catch and returned as an "Error
            // reading file" string. use closes the stream, and the finally block closes the CSV
            // reader.
            context.assets.open(filePath).use { inputStream ->
                var csvReader: CSVReader? = null
                try {
                    val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                    csvReader = CSVReader(reader)
                    
                    var line: Array<String>?
                    while (csvReader.readNext().also { line = it } != null) {
                        // Rows with fewer than two columns are skipped. The second column is kept
                        // untrimmed and may be empty, unlike in getAllTextFromCsv.
                        val values = line ?: continue
                        if (values.size >= 2) {
                            texts.add(values[1])  // values[1]を取得
                        }
                    }
                } catch (e: IOException) {
                    // An IOException while reading is only printed, and rows collected before it
                    // are still used for the pick below.
                    e.printStackTrace()
                } finally {
                    csvReader?.close()
                }
            }
        } catch (e: Exception) {
            return "Error reading file $filePath: ${e.message}"
        }
        
        // Draws a uniform index and logs it as "file:index". A file with no usable rows yields a
        // "No data found" message instead.
        return if (texts.isNotEmpty()) {
            val rnd = Random.nextInt(texts.size)
            CommonUtil.DLog(context, "advice", "$fileName:${rnd}")
            texts[rnd]
        } else {
            "No data found in $fileName"
        }
    }
    
    /**
     * 指定されたファイルの全テキストを取得
     */
    fun getAllTextFromCsv(fileName: String, isJapanese: Boolean = true): List<String> {
        // Public entry point; the language defaults to Japanese and the same path scheme is used.
        val language = if (isJapanese) LANG_JA else LANG_EN
        val filePath = "$BASE_PATH/$language/$fileName"
        
        val texts = mutableListOf<String>()
        
        try {
            // The file is parsed as CSV. Only the non-empty text in the second column of each row
            // is collected.
            context.assets.open(filePath).use { inputStream ->
                BufferedReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                    val csvReader = CSVReader(reader)
                    var line: Array<String>?
                    while (csvReader.readNext().also { line = it } != null) {
                        val values = line ?: continue
                        if (values.size >= 2) {
                            // CSVの2列目の値を取得
                            val cleanValue = values[1].trim()
                            if (cleanValue.isNotEmpty()) {
                                texts.add(cleanValue)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // On failure, the error text is appended as a list element after any rows already
            // collected, so the result is never empty on error.
            texts.add("Error reading file $filePath: ${e.message}")
        }
        
        return texts
    }
}
