/*
 * Releases the output stream, input stream and HTTP connection held in shared Ref holders once a
 * download ends.
 */
package jp.co.evrerio.sleep.soundlibrary

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.net.HttpURLConnection

import kotlin.jvm.internal.Ref

fun cleanUpDownloadStreams(
    bufOutputStream: Ref.ObjectRef<BufferedOutputStream>,
    bufInputStream: Ref.ObjectRef<BufferedInputStream>,
    urlConnection: Ref.ObjectRef<HttpURLConnection>
) {
    // The finally block still closes the input and disconnects if flushing or closing the output
    // throws, and then clears the connection reference.
    try {
        if (bufOutputStream.element != null) {
            bufOutputStream.element!!.flush()
            bufOutputStream.element!!.close()
        }
    } finally {
        bufInputStream.element?.close()
        if (urlConnection.element != null) {
            urlConnection.element?.disconnect()
            urlConnection.element = null
        }
    }
}
