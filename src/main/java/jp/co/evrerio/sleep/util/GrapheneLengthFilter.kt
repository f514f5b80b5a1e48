/*
 * Implements an InputFilter that limits text length by grapheme clusters found with BreakIterator,
 * rather than by UTF-16 chars. filter works out how many clusters the destination would keep after
 * the replaced range is removed. It then accepts, rejects or truncates the incoming text, using
 * grapheneLength to count and grapheneSubsequence to cut. The optional callback runs whenever
 * input is rejected or shortened.
 */
package jp.co.evrerio.sleep.util

import android.text.InputFilter
import android.text.Spanned
import java.text.BreakIterator

class GrapheneLengthFilter(
    private val maxGrapheneLength: Int,
    private val onTextClippedCallback: (() -> Unit)? = null
) : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val replaceTextLength = dest.subSequence(dstart, dend).grapheneLength()
        val insertTextLength = source.subSequence(start, end).grapheneLength()

        val destLength = dest.grapheneLength()
        // Room left for the insertion; for example, with a maximum of 10, a destination of 8
        // clusters and 2 being replaced, 10 - (8 - 2) = 4.
        val allowedLength = maxGrapheneLength - (destLength - replaceTextLength)

        return when {
            allowedLength <= 0 -> {
                this.onTextClippedCallback?.invoke()
                ""
            }
            // Returning null tells the framework to keep the source unchanged.
            allowedLength >= insertTextLength -> null // 入力してもよい
            else -> source.grapheneSubsequence(start, allowedLength).also {
                this.onTextClippedCallback?.invoke()
            }
        }
    }
}

/**
 * Each boundary after the first one ends a cluster, so an empty sequence counts 0, and an emoji
 * built from several code points counts 1.
 */
fun CharSequence.grapheneLength(): Int {
    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(toString())

    var graphemeCount = 0
    while (iterator.next() != BreakIterator.DONE) {
        graphemeCount += 1
    }

    return graphemeCount
}

private fun CharSequence.grapheneSubsequence(startIdx: Int, maxGrapheneCount: Int): CharSequence {
    val usingText = subSequence(startIdx, length).toString()

    val iterator = BreakIterator.getCharacterInstance()
    iterator.setText(usingText)

    // next は usingText 内の位置なので startIdx を加える
    val next = iterator.next(maxGrapheneCount)
    // When fewer clusters remain than requested, next returns DONE and the receiver is returned as
    // it is.
    return if (next == BreakIterator.DONE) this else subSequence(startIdx, startIdx + next)
}
