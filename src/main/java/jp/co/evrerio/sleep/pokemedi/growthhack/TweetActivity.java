/*
 * Shows a compose screen for a Twitter post. It takes the message from the launching intent's
 * EXTRA_TEXT and an optional image file name under the app's files directory, previews the image,
 * and loads the linked account's name, screen name and icon. Until that account load succeeds, the
 * post button only opens TwitterLinkActivity. After it succeeds, the button posts the edited text,
 * with the image if one was given, then finishes. TwitterLinkActivity reports back by relaunching
 * this activity with a "result" extra, handled in onNewIntent, and three flags decide in onResume
 * whether a return to this screen means the user gave up.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.pokemedi.util.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.media.ImageUpload;

public class TweetActivity extends FragmentActivity {
	
	/**
	 * Set once getTwitterData starts and never cleared here, so from then on onResume no longer
	 * finishes the screen.
	 */
	private boolean	isGetData;
	private	ImageButton	mImage;
	private Button mPostButton;
	private ImageView mIcon;
	private TextView	mUserName;
	private TextView	mScreenName;
	/**
	 * Image to post, resolved against getFilesDir(); stays null when the intent has no imagePath,
	 * which hides the preview and makes the post text-only.
	 */
	private File	mImageFile;
	private EditText	messageEditText;
	/**
	 * Set when onNewIntent runs; read only by onResume.
	 */
	private boolean	newIntent;
	/**
	 * True only between onCreate and the first onResume, so the initial resume is not taken as a
	 * return from TwitterLinkActivity.
	 */
	private boolean	onCreateFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tweet_layout);

		String message = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		// Without a message there is nothing to post, so the activity closes before any view is
		// bound.
		if (message == null) {
			finish();
		} else {
			String path = getIntent().getStringExtra("imagePath");
			if (path != null) {
				mImageFile = new File(getFilesDir(), path);
			}
			
			mUserName = (TextView) findViewById(R.id.twitterUserName);
			mScreenName = (TextView) findViewById(R.id.twitterScreenName);
			mIcon = (ImageView) findViewById(R.id.twitterIcon);
			mPostButton = (Button) findViewById(R.id.post_button);
			messageEditText = (EditText) findViewById(R.id.message);
			messageEditText.setText(message);
			mImage = (ImageButton) findViewById(R.id.image);
			if (mImageFile != null) {
				// The preview drawable is a LayerDrawable; only the layer with id bottom is
				// swapped for the decoded file, so any other layers stay drawn over it.
				LayerDrawable	layer = (LayerDrawable)mImage.getDrawable();
				layer.setDrawableByLayerId(
						R.id.bottom,
						new BitmapDrawable(getResources(),
								getImage(mImageFile.getPath())));
				mImage.invalidate();
				
				mImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ImageScaleUp fragment = new ImageScaleUp();
						Bundle bundle = new Bundle();
						bundle.putString("path", mImageFile.getPath());
						fragment.setArguments(bundle);
						// Adding to the back stack lets back or the fragment's close button remove
						// the enlarged view instead of leaving the activity.
						ft.addToBackStack(null);
						ft.replace(R.id.imageScaleUpLayout, fragment,
								ImageScaleUp.class.getName());
						ft.commit();
					}
				});
				
			} else {
				mImage.setVisibility(View.GONE);
			}
			
			// Labels start blank and are filled only when the account load succeeds.
			mUserName.setText("");
			mScreenName.setText("");
			// While no account data is loaded, pressing post opens the link flow; getTwitterData
			// replaces this listener on success.
			mPostButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TweetActivity.this, TwitterLinkActivity.class);
					startActivity(intent);
				}
			});
			
			
	    	// With a stored token the account is loaded at once; otherwise the link flow starts
	    	// immediately, and its outcome comes back through onNewIntent.
	    	if (TwitterUtil.hasAccessToken(this) == true) {
	    		getTwitterData();
	    	} else {
	    		Intent intent = new Intent(this, TwitterLinkActivity.class);
		    	startActivity(intent);
	    	}
	    	
	    	onCreateFlag = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Finishes when resumed without a fresh onCreate, a delivered onNewIntent or a started
		// account load, such as when the user leaves TwitterLinkActivity with back. Once
		// onNewIntent has run, this check never finishes the screen.
		if (!onCreateFlag && !newIntent && !isGetData) {
			setResult(RESULT_CANCELED);
			finish();
		}
		onCreateFlag = false;
	}

	private void getTwitterData() {
		isGetData = true;
		// Verifies credentials and downloads the profile icon off the main thread; a
		// TwitterException, a bad icon URL or an I/O error makes the task return false.
		new TwitterUtil.AsyncTaskWithProgressDialog(this, "wait...") {
			
			private Twitter twitter;
			private Bitmap icon;
			private User user;
			
			protected Boolean doInBackground(Object... params) {
				
				twitter = TwitterUtil.getTwitterInstance(getActivity());

				InputStream	istream = null;
				try {
					user = twitter.verifyCredentials();
					{
						URL url = new URL(user.getProfileImageURL());
						istream = url.openStream();
						icon = BitmapFactory.decodeStream(istream);
					}
				} catch (TwitterException e) {
					e.printStackTrace();
					return false;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} finally {
					// The stream is still null if verifyCredentials or the URL failed, so only an
					// opened stream is closed.
					if (istream != null) {
						try {
							istream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				return true;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				// On success the account fields and the real post action are set up; the twitter
				// instance from this task is reused for text-only posts.
				if (result == true) {
					mUserName.setText(user.getName());
					mScreenName.setText("@" + user.getScreenName());
					mIcon.setImageBitmap(icon);
					
					mPostButton.setText(R.string.label_post);
					mPostButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new TwitterUtil.AsyncTaskWithProgressDialog(TweetActivity.this, "wait...") {

								protected Boolean doInBackground(Object... params) {
									try {
										// With an image, the text goes as the upload message
										// through ImageUpload; without one, a plain status update
										// is sent.
										if (mImageFile != null) {
											ImageUpload imageUpload =  TwitterUtil.getImageUploadInstance(getActivity());
											imageUpload.upload(mImageFile, messageEditText.getText().toString());
										} else {
											twitter.updateStatus(messageEditText.getText().toString());
										}
									} catch (TwitterException e) {
										e.printStackTrace();
										// The activity result is RESULT_OK only when the post call
										// did not throw.
										setResult(RESULT_CANCELED);
										return false;
									}
									
									setResult(RESULT_OK);
									return true;
								}

								protected void onPostExecute(Boolean result) {
									super.onPostExecute(result);
									if (result == true) {
										ToastUtil.showToast(getActivity(), R.string.post_complete);
									} else {
										ToastUtil.showToast(getActivity(), R.string.post_faild);
									}
									// Finishes after either outcome, so a failed post is not
									// retried from this screen.
									finish();
								}
								
							}.execute();
						}
					});
				} else {
					// If the account cannot be loaded, the screen ends with RESULT_CANCELED.
					ToastUtil.showToast(getActivity(), R.string.twitter_link_error);
					setResult(RESULT_CANCELED);
					finish();
				}
				
			}
			
		}.execute();
		
		
		
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager	fm = getSupportFragmentManager();
		// A fragment in imageScaleUpLayout means the enlarged image is open; then back only pops
		// it off the back stack, and no cancel toast or result is set.
		Fragment	fragment = fm.findFragmentById(R.id.imageScaleUpLayout);
		if (fragment == null) {
			Toast.makeText(this, R.string.post_cancel, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
		}
		
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		newIntent = true;
		// A missing extra defaults to RESULT_CANCELED, so only an explicit RESULT_OK from
		// TwitterLinkActivity loads the account.
		if (intent.getIntExtra("result", RESULT_CANCELED) == RESULT_OK) {
			getTwitterData();
		} else {
			ToastUtil.showToast(this, R.string.twitter_link_error);
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Decodes the file as RGB_565, two bytes per pixel instead of four for ARGB_8888; for example,
	 * a 1000x1000 image takes about 2 MB rather than 4 MB. It returns null when decoding fails or
	 * memory runs out, so callers never see an exception.
	 */
	public static Bitmap getImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		Bitmap image = null;
		try {
			image = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return image;
	}
	
	
	/**
	 * Full-size view of the attached image, placed in imageScaleUpLayout; it expects a "path"
	 * argument holding the file path, as set by the preview click handler.
	 */
	public static class ImageScaleUp extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			
			View view = inflater.inflate(R.layout.sns_image_scale_up, container, false);
			
			String path = getArguments().getString("path");
			
			ImageView	imageView = (ImageView) view.findViewById(R.id.image);
			imageView.setImageBitmap(getImage(path));
			
			Button	closeButton = (Button) view.findViewById(R.id.close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Popping the back stack removes this fragment, the same as pressing back
					// while it is shown.
					getFragmentManager().popBackStack();
				}
			});
			
			return view;
		}

	}
	
	
}
