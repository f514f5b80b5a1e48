package jp.co.evrerio.sleep.util;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * While paused, messages are copied into a buffer and replayed in arrival order on resume. Every
 * message must carry a Runnable in obj, as pausePost does.
 */
public class PauseHandler extends Handler {
	private boolean paused;

	final Vector<Message> messageQueueBuffer = new Vector<Message>();

	/**
	 * Resume the handler.
	 */
	public final void resume() {
		paused = false;

		// Replayed messages are re-sent rather than run inline, so pausing again before they are
		// handled buffers them again.
		while (messageQueueBuffer.size() > 0) {
			Message msg = messageQueueBuffer.elementAt(0);
			messageQueueBuffer.removeElementAt(0);
			sendMessage(msg);
		}
	}

	/**
	 * Pause the handler. Messages will be saved.
	 */
	public final void pause() {
		paused = true;
	}

	/**
	 * Stop the handler. All unsent messages will be lost.
	 */
	public final void destory() {
		messageQueueBuffer.clear();
	}

	@Override
	public final void handleMessage(Message msg) {
		if (paused) {
			// A copy is kept because the original Message is recycled once handleMessage returns.
			Message copy = new Message();
			copy.copyFrom(msg);

			messageQueueBuffer.add(copy);
		} else {
			Runnable task = (Runnable)msg.obj;
			task.run();
		}
	}


	/**
	 * Use this instead of regular post to queue the runnable.
	 * 
	 * @param r - the runnable to execute
	 */
	public final void pausePost(Runnable r) {
		Message msg = obtainMessage();
		msg.obj = r;
		sendMessage(msg);
	}
}
