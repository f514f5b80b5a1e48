/*
 * Previews one sound in a bottom controller that slides in and out, playing it once through a
 * single MediaPlayer. The sound can come from an asset, a stored original sound file, a content
 * URI, a locally saved copy, or a URL fetched through ApiManager. initialize() must run first: it
 * builds the player, the animations, the Lottie listener and a 20-second timer, then sets
 * isInitEnd, and every public method returns early until then. setData stores the path and title
 * and classifies the sound as streaming. play() prepares the player asynchronously; for streaming
 * sounds the timer or the one-shot countdown animation stops playback after the preview.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.animation.Animator
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import com.airbnb.lottie.LottieDrawable
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.ListenSoundControllerBinding
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.util.ApiManager
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.SoundLibraryUtil
import jp.co.evrerio.sleep.util.SoundUtil
import retrofit2.Call
import retrofit2.Response

class ListenSoundControllerView
	@JvmOverloads
	constructor(
		context: Context,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = 0,
		defStyleRes: Int = 0,
	) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
		private var slideInAnim: TranslateAnimation? = null
		private var slideInAnimRev: TranslateAnimation? = null
		// Created in initialize and also used as the lock for stop/reset from the listeners;
		// touching it earlier throws, which is why callers check isInitEnd first.
		private lateinit var mediaPlayer: MediaPlayer
		private var currentSoundTitle: String? = null
		private var currentSoundPath: String? = null
		// True only for paths that match none of the local cases in setIsStreaming; chooses the
		// countdown versus the looping Lottie animation and whether the timer runs.
		private var isStreaming = false
		private lateinit var binding: ListenSoundControllerBinding
		private var isInitEnd = false
		// Cleared by setData and clear, so a URL fetched for one path is never reused for another.
		private var soundUrl: String? = null
		// The request in flight; the callback acts only when the call it receives is still this
		// one, so responses to replaced or dropped requests are ignored.
		private var requestSoundUrlApiCall: Call<Map<String, Map<String, Any>>>? = null
		private lateinit var timer: CountDownTimer

		init {
			binding = ListenSoundControllerBinding.inflate(LayoutInflater.from(context), this, true)
			isInitEnd = false
			// Runs before initialize; setIcons touches only the binding, and with isStreaming
			// false and no title it shows the idle offline icon.
			setIcons(false)
		}

		override fun onDetachedFromWindow() {
			super.onDetachedFromWindow()
			try {
				binding.lottie.cancelAnimation()
				// Without initialize, timer and mediaPlayer are unassigned and would throw, so
				// only the animation is cancelled.
				if (!isInitEnd) {
					return
				}
				timer.cancel()
				synchronized(mediaPlayer) {
					if (mediaPlayer.isPlaying) {
						mediaPlayer.stop()
					}
					// After release this player cannot be used again, and nothing here creates a
					// new one.
					mediaPlayer.release()
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}

		override fun onVisibilityAggregated(isVisible: Boolean) {
			super.onVisibilityAggregated(isVisible)
			// Hiding this view or any ancestor stops playback and drops a pending URL request.
			if (isInitEnd && !isVisible) {
				stop()
			}
		}

		fun initialize() {
			setMediaPlayer()
			createAnimation()

			binding.btnPlay.setOnClickListener {
				synchronized(mediaPlayer) {
					if (mediaPlayer.isPlaying) {
						// Stops without reset; play() resets the player itself before loading
						// again.
						mediaPlayer.stop()
						setIcons(false)
						timer.cancel()
					} else {
						play()
					}
				}
			}

			binding.btnClose.setOnClickListener {
				synchronized(mediaPlayer) {
					hideView()
				}
			}

			binding.lottie.addAnimatorListener(
				object : Animator.AnimatorListener {
					override fun onAnimationStart(animation: Animator) {}

					// The countdown animation runs once (repeatCount 0), so for streaming sounds
					// its end marks the end of the preview.
					override fun onAnimationEnd(animation: Animator) {
						if (isStreaming) {
							synchronized(mediaPlayer) {
								if (mediaPlayer.isPlaying) {
									mediaPlayer.stop()
								}
								// Icons are redrawn only while the view is visible.
								if (visibility == View.VISIBLE) {
									setIcons(false)
								}
							}
							timer.cancel()
						}
					}

					override fun onAnimationCancel(animation: Animator) {}

					override fun onAnimationRepeat(animation: Animator) {}
				},
			)

			timer =
				object : CountDownTimer(20000, 1000) {
					override fun onTick(millisUntilFinished: Long) {}

					override fun onFinish() {
						synchronized(mediaPlayer) {
							if (mediaPlayer.isPlaying) {
								mediaPlayer.stop()
							}
							if (visibility == View.VISIBLE) {
								setIcons(false)
							}
						}
					}
				}

			isInitEnd = true
		}

		private fun setMediaPlayer() {
			mediaPlayer = MediaPlayer()
			// Default error handling; play() replaces this listener with one that shows the load
			// error message.
			mediaPlayer.setOnErrorListener { mp, _, _ ->
				synchronized(mediaPlayer) {
					if (mp.isPlaying) {
						mp.stop()
					}
					setIcons(false)
					timer.cancel()
				}
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				true //error処理してるのでtrue
			}
			mediaPlayer.setOnCompletionListener {
				synchronized(mediaPlayer) {
					setIcons(false)
					timer.cancel()
				}
			}
		}

		fun setData(
			path: String,
			title: String?,
			autoStart: Boolean = false,
		) {
			if (!isInitEnd) {
				return
			}
			// Dropping the reference makes a late response fail the identity check in
			// requestSoundUrlApi.
			if (requestSoundUrlApiCall != null) {
				if (requestSoundUrlApiCall?.isCanceled == false) {
					requestSoundUrlApiCall?.cancel()
				}
				requestSoundUrlApiCall = null
			}
			synchronized(mediaPlayer) {
				if (mediaPlayer.isPlaying) {
					mediaPlayer.stop()
				}
				mediaPlayer.reset()
			}
			currentSoundPath = path
			currentSoundTitle = title
			// Must follow the path assignment and come before setIcons, so the icons match the new
			// kind of sound.
			setIsStreaming()
			setIcons(false)
			timer.cancel()
			soundUrl = null
			if (autoStart) {
				play()
			}
		}

		fun play() {
			if (!isInitEnd) {
				return
			}
			if (currentSoundPath == null) {
				return
			}
			try {
				// Returns the player to the idle state so setDataSource is allowed after an
				// earlier play or stop.
				mediaPlayer.reset()
				// This path has nothing to play: the title is cleared and the controller stays
				// idle.
				if (currentSoundPath == "random:") {
					binding.tvTitle.text = null
					setIcons(false)
					timer.cancel()
					return
				} else if (currentSoundPath!!.startsWith("assets:")) {
					// The prefix is stripped, e.g. "assets:rain.mp3" opens "rain.mp3"; the
					// descriptor is closed right after setDataSource.
					val assetFileDescriptor =
						context.assets.openFd(
							currentSoundPath!!.replace("assets:", ""),
						)
					mediaPlayer.setDataSource(
						assetFileDescriptor.fileDescriptor,
						assetFileDescriptor.startOffset,
						assetFileDescriptor.length,
					)
					assetFileDescriptor.close()
				} else if (SoundLibraryUtil.isOriginalSoundPath(context, currentSoundPath!!, OriginalSoundData.SoundType.ALARM) ||
					SoundLibraryUtil.isOriginalSoundPath(context, currentSoundPath!!, OriginalSoundData.SoundType.SLEEP_INC)
				) {
					mediaPlayer.setDataSource(currentSoundPath)
				} else if (currentSoundPath!!.startsWith("content://")) {
					mediaPlayer.setDataSource(context, Uri.parse(currentSoundPath))
				} else {
					// With no connection the play button is hidden and the error message shown,
					// leaving the player reset.
					if (!CommonUtil.isConnected(context)) {
						binding.btnPlay.visibility = View.GONE
						binding.tvTitle.text = context.getString(R.string.sound_load_error_msg)
						return
					}
					// Shows the spinner while loading; setIcons restores the play and close
					// buttons once the sound is prepared.
					binding.btnPlay.visibility = View.GONE
					binding.soundLoadProgressBar.visibility = View.VISIBLE
					binding.btnClose.visibility = View.INVISIBLE
					val soundUri = SoundUtil.getSoundUriForPath(context, currentSoundPath!!)
					if (soundUri != null) {
						// Local保存済みのmedia再生
						mediaPlayer.setDataSource(context, soundUri)
					} else {
						// soundIdのSoundUrl再生
						if (soundUrl == null) {
							requestSoundUrlApi(currentSoundPath!!)
							return
						}
						// 有効期限が切れる場合はURL再取得
						val expires = Uri.parse(soundUrl).getQueryParameter("Expires")
						// Expires is read as epoch seconds and scaled to milliseconds. The URL is
						// fetched again once it expires within the next 10 s, e.g. Expires=1000
						// is 1,000,000 ms, so a refetch starts after 990,000 ms. A non-numeric
						// value throws here and ends in the catch below.
						if (expires != null && (expires.toLong() * 1000) < System.currentTimeMillis() + 10 * 1000) {
							requestSoundUrlApi((currentSoundPath)!!)
							return
						}
						mediaPlayer.setDataSource(soundUrl)
					}
				}

				// Attributes and looping are set on every play because reset clears them.
				mediaPlayer.setAudioAttributes(
					AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build(),
				)
				mediaPlayer.isLooping = false

				mediaPlayer.setOnPreparedListener {
					if (isStreaming) {
						timer.start()
					}
					setIcons(true)
					mediaPlayer.start()
				}

				// Replaces the listener from setMediaPlayer for the rest of this player's life,
				// since setMediaPlayer runs only once.
				mediaPlayer.setOnErrorListener { _, _, _ ->
					setIcons(false)
					binding.btnPlay.visibility = View.GONE
					binding.soundLoadProgressBar.visibility = View.GONE
					binding.btnClose.visibility = View.VISIBLE
					binding.tvTitle.text = context.getString(R.string.sound_load_error_msg)
					true //error処理してるのでtrue
				}
				// Returns at once; playback begins in the prepared listener, or the error listener
				// runs.
				mediaPlayer.prepareAsync()
			} catch (e: Exception) {
				e.printStackTrace()
				setIcons(false)
				timer.cancel()
			}
		}

		fun stop() {
			if (!isInitEnd) {
				return
			}
			synchronized(mediaPlayer) {
				if (mediaPlayer.isPlaying) {
					mediaPlayer.stop()
				}
				mediaPlayer.reset()
			}
			if (requestSoundUrlApiCall != null) {
				// A call that has already run is not cancelled, but clearing the reference still
				// makes its response be ignored.
				if (requestSoundUrlApiCall?.isCanceled == false && requestSoundUrlApiCall?.isExecuted == false) {
					requestSoundUrlApiCall?.cancel()
				}
				requestSoundUrlApiCall = null
			}
			setIcons(false)
			timer.cancel()
		}

		fun clear() {
			if (!isInitEnd) {
				return
			}
			// hideView stops first; forgetting the path then makes play() a no-op until setData
			// runs again.
			hideView()
			currentSoundPath = null
			currentSoundTitle = null
			binding.tvTitle.text = null
			soundUrl = null
		}

		fun hideView() {
			if (!isInitEnd) {
				return
			}
			stop()
			// Slides out only when visible; the reverse animation's end listener sets GONE.
			if (visibility == View.VISIBLE) {
				if (slideInAnimRev != null) {
					startAnimation(slideInAnimRev)
				} else {
					visibility = View.GONE
				}
			}
		}

		fun slideIn() {
			if (!isInitEnd) {
				return
			}
			if (slideInAnim != null) {
				// The animation's start listener makes the view visible, so the view can be GONE
				// beforehand.
				startAnimation(slideInAnim)
			}
		}

		// Draws one of four states from isStreaming and isStart. Playing shows the countdown once
		// for streaming sounds or the looping playing_offline animation otherwise. Idle shows
		// ivOnline for streaming and ivOffline for local sounds. Title, play button, spinner and
		// close button are always reset.
		private fun setIcons(isStart: Boolean) {
			if (binding.lottie.isAnimating) {
				binding.lottie.cancelAnimation()
			}
			binding.tvTitle.text = currentSoundTitle
			binding.btnPlay.visibility = View.VISIBLE
			binding.soundLoadProgressBar.visibility = View.GONE
			binding.btnClose.visibility = View.VISIBLE
			if (isStreaming) {
				if (isStart) {
					binding.ivOnline.visibility = View.GONE
					binding.ivOffline.visibility = View.GONE
					binding.lottie.visibility = View.VISIBLE
					binding.lottie.setAnimation(R.raw.countdown)
					binding.lottie.repeatCount = 0
					binding.lottie.playAnimation()
					binding.btnPlay.setImageResource(R.drawable.sound_library_stop)
				} else {
					binding.ivOnline.visibility = View.VISIBLE
					binding.ivOffline.visibility = View.GONE
					binding.lottie.visibility = View.GONE
					binding.btnPlay.setImageResource(R.drawable.sound_library_play)
				}
			} else {
				if (isStart) {
					binding.ivOnline.visibility = View.GONE
					binding.ivOffline.visibility = View.GONE
					binding.lottie.visibility = View.VISIBLE
					binding.lottie.setAnimation(R.raw.playing_offline)
					binding.lottie.repeatCount = LottieDrawable.INFINITE
					binding.lottie.playAnimation()
					binding.btnPlay.setImageResource(R.drawable.sound_library_stop)
				} else {
					binding.ivOnline.visibility = View.GONE
					binding.ivOffline.visibility = View.VISIBLE
					binding.lottie.visibility = View.GONE
					binding.btnPlay.setImageResource(R.drawable.sound_library_play)
				}
			}
		}

		private fun setIsStreaming() {
			isStreaming = false
			// A null path leaves isStreaming false; the checks run in the same order as the
			// branches in play().
			currentSoundPath?.let {
				isStreaming = when {
					it.startsWith("assets:") -> {
						false
					}
					SoundLibraryUtil.isOriginalSoundPath(context, (it), OriginalSoundData.SoundType.ALARM) -> {
						false
					}
					SoundLibraryUtil.isOriginalSoundPath(context, (it), OriginalSoundData.SoundType.SLEEP_INC) -> {
						false
					}
					it.startsWith("content://") -> {
						false
					}
					SoundUtil.getSoundUriForPath(context, (it)) != null -> {
						false
					}
					else -> {
						true
					}
				}
			}
			CommonUtil.DLog(context, "debug!", "$currentSoundPath : $isStreaming")
		}

		private fun createAnimation() {
			// Both animations move the view vertically by sound_controller_height pixels, in from
			// below to 0 and out from 0 downward, over the platform's medium animation time.
			val slideDistancePixelOffset = resources.getDimensionPixelOffset(R.dimen.sound_controller_height)
			slideInAnim =
				TranslateAnimation(
					0f, 0f,
					slideDistancePixelOffset.toFloat(), 0f,
				)
			slideInAnim?.fillAfter = true
			slideInAnim?.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
			slideInAnim?.setAnimationListener(
				object : Animation.AnimationListener {
					override fun onAnimationStart(animation: Animation) {
						visibility = View.VISIBLE
					}

					override fun onAnimationEnd(animation: Animation) {
						// Clearing the finished animation leaves the view at its laid-out
						// position.
						clearAnimation()
					}

					override fun onAnimationRepeat(animation: Animation) {}
				},
			)
			slideInAnimRev =
				TranslateAnimation(
					0f, 0f,
					0f, slideDistancePixelOffset.toFloat(),
				)
			slideInAnimRev?.fillAfter = true
			slideInAnimRev?.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
			slideInAnimRev?.setAnimationListener(
				object : Animation.AnimationListener {
					override fun onAnimationStart(animation: Animation) {}

					override fun onAnimationEnd(animation: Animation) {
						visibility = View.GONE
						clearAnimation()
					}

					override fun onAnimationRepeat(animation: Animation) {}
				},
			)
		}

		private fun requestSoundUrlApi(soundId: String) {
			requestSoundUrlApiCall =
				ApiManager.getInstance().getSoundUrl(
					context,
					soundId,
					object : ApiManager.ResponseCallback<Map<String, Map<String, Any>>> {
						override fun onResponse(
							call: Call<Map<String, Map<String, Any>>>,
							response: Response<Map<String, Map<String, Any>>>,
						) {
							// Expects a body like {"json_param":{"result_code":0,"url":"…"}};
							// result_code is compared against the Double 0.0, and a match stores
							// the URL and starts playback.
							if (requestSoundUrlApiCall != null && requestSoundUrlApiCall == call && response.isSuccessful) {
								val responseHashMap = response.body()
								val jsonParam = responseHashMap!!["json_param"]
								val resultCode = jsonParam?.get("result_code")
								if (resultCode != null && resultCode == 0.0) {
									soundUrl = jsonParam["url"] as String
									playUrl()
								} else {
									onFailure()
								}
							} else if (requestSoundUrlApiCall != null && requestSoundUrlApiCall == call) {
								onFailure()
							}
						}

						override fun onFailure() {
							// Hides the spinner and play button and shows the error message,
							// leaving only the close button active.
							binding.btnPlay.visibility = View.GONE
							binding.soundLoadProgressBar.visibility = View.GONE
							binding.btnClose.visibility = View.VISIBLE
							binding.tvTitle.text = context.getString(R.string.sound_load_error_msg)
						}
					},
				)
		}

		private fun playUrl() {
			try {
				// Relies on play() having reset the player to idle before the request; the error
				// listener set in play() stays in place.
				mediaPlayer.setDataSource(soundUrl)
				mediaPlayer.setAudioAttributes(
					AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build(),
				)
				mediaPlayer.isLooping = false

				mediaPlayer.setOnPreparedListener {
					if (isStreaming) {
						timer.start()
					}
					setIcons(true)
					mediaPlayer.start()
				}

				mediaPlayer.prepareAsync()
			} catch (e: Exception) {
				e.printStackTrace()
				setIcons(false)
				timer.cancel()
			}
		}
	}
