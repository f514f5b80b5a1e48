/*
 * Copies the HTTP response body into a file in bufferSize chunks, and after each read reports the
 * running total on the main thread.
 */
package jp.co.evrerio.sleep.soundlibrary

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SoundLibraryListFragment.transferSoundData(
    bufInputStream: Ref.ObjectRef<BufferedInputStream>,
    urlConnection: Ref.ObjectRef<HttpURLConnection>,
    bufOutputStream: Ref.ObjectRef<BufferedOutputStream>,
    file: Ref.ObjectRef<File>,
    dlFileSize: Long
) {
    // The streams are stored in the Ref holders, so the caller can still reach and close them
    // after a failure partway through the copy.
    bufInputStream.element = BufferedInputStream(urlConnection.element!!.inputStream, bufferSize)
    // Passing false for append truncates any existing file.
    bufOutputStream.element = BufferedOutputStream(FileOutputStream(file.element, false), bufferSize)
    val data = ByteArray(bufferSize)
    var readBytes: Int
    val readSumBytes = Ref.IntRef()
    // A read returns -1 at end of stream and may fill only part of the buffer, so just readBytes
    // bytes are written, for example 300 bytes from a larger buffer.
    while (bufInputStream.element!!.read(data).also { readBytes = it } != -1) {
        readSumBytes.element += readBytes
        // Report progress on the main thread before writing the chunk
        withContext(Dispatchers.Main) {
            updateDownloadProgress(readSumBytes, dlFileSize)
        }
        bufOutputStream.element!!.write(data, 0, readBytes)
    }
}
