/*
 * Shows a dialog that lets the user share the app's SNS message, a fixed URL and an image with an
 * app of their choice. onCreateDialog asks PackageManager for every activity that accepts an
 * image/png send, wraps each as a CustomData row drawn by CustomAdapter, and on a tap builds a
 * share intent tailored to the chosen app. The message comes from the growth-hack database with a
 * string resource as fallback, and the image is share.jpg in the files directory, passed as a
 * FileProvider content URI.
 */
package jp.co.evrerio.sleep.pokemedi.growthhack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.GrowthHackDatabase.MessageType;

public class Share {
	/**
	 * List adapter that draws each share target as its icon and label from the share_app_list
	 * layout.
	 */
	public static class CustomAdapter extends ArrayAdapter<CustomData>{
		private LayoutInflater layoutInflater_;
		
		public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects){
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			CustomData item = this.getItem(position);
			// A recycled row view is reused; only a null convertView inflates a new one.
			if(convertView == null) convertView = layoutInflater_.inflate(R.layout.share_app_list, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.app_share_img);
			imageView.setImageDrawable(item.getImage());
			TextView textView = (TextView) convertView.findViewById(R.id.app_share_name);
			textView.setText(item.getName());
			return convertView;
		}
	}
	
	/**
	 * One share target: icon, visible label, package name, and in posting the activity class name
	 * used to address that exact activity.
	 */
	public static class CustomData {
		private Drawable image;
		private String name;
		private String pkg;
		private String posting;
		
		public void setImage(Drawable img){
			image = img;
		}
		
		public Drawable getImage(){
			return image;
		}
		
		public void setName(String text){
			name = text;
		}
		
		public String getName(){
			return name;
		}
		
		public void setPkg(String text){
			pkg = text;
		}
		
		public String getPkg(){
			return pkg;
		}
		
		public void setPosting(String text){
			posting = text;
		}
		
		public String getPosting(){
			return posting;
		}
	}
	
	public static class ShareSelectDialogFragment extends DialogFragment {
		/**
		 * Any dialog already added under this class name is removed in the same transaction as the
		 * add, so at most one copy is attached at a time.
		 */
		public static void showDialog(FragmentActivity activity){
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ShareSelectDialogFragment dialog = (ShareSelectDialogFragment) fm.findFragmentByTag(ShareSelectDialogFragment.class.getName());
			if(dialog != null){
				ft.remove(dialog);
			}
			dialog = new ShareSelectDialogFragment();
			ft.add(dialog, ShareSelectDialogFragment.class.getName());
			ft.commit();
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			GrowthHackDatabase db = new GrowthHackDatabase(getActivity());
			String message = db.getMessage(MessageType.SNS);
			// A missing SNS message falls back to the default string, so postSubject is not null.
			if(message == null){
				message = getString(R.string.default_sns_message);
			}
			final String postSubject = message;
			
			final String postURL = getString(R.string.sns_url);
			
			// The file is only referenced here; it must already exist in the files directory for
			// an image to be attached. Receiving apps get a content URI, never the file path.
			final Uri imageUri = FileProvider.getUriForFile(getActivity(), "jp.co.evrerio.deepsleep.pokemedi.fileprovider", new File(getActivity().getFilesDir(), "share.jpg"));
			
			// This intent only serves the activity query below; the intents actually launched are
			// built per choice.
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_SUBJECT, postSubject);
			intent.putExtra(Intent.EXTRA_TEXT, postURL);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
									.setTitle(R.string.sns_app_select);
			final List<CustomData> objects = new ArrayList<CustomData>();
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
			for(int i = 0, len = activityList.size(); i < len; i++){
				ResolveInfo app = activityList.get(i);
				try {
					//	app Data
					CustomData app_item = new CustomData();
					String pkg = app.activityInfo.packageName;
					// Throws for a package that cannot be found, and the catch then skips that
					// row.
					pm.getApplicationInfo(pkg, 0);
					String app_name = app.activityInfo.loadLabel(pm).toString();
					app_item.setName(app_name);
					app_item.setPkg(pkg);
					app_item.setPosting(app.activityInfo.name);
					app_item.setImage(app.activityInfo.loadIcon(pm));
					objects.add(app_item);
				}catch(PackageManager.NameNotFoundException e){
				}
			}
			// The adapter wraps objects, the same list the click handler indexes, so which maps
			// straight to the chosen row.
			CustomAdapter customAdapater = new CustomAdapter(getActivity(), 0, objects);
			builder.setAdapter(customAdapater, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String app_pkg = objects.get(which).getPkg();
					// Facebook packages go to FaceBookShare2 with subject, URL and image file name
					// instead of a send intent.
					if(app_pkg.startsWith("com.facebook")){
						Intent intent = new Intent(getActivity(), FaceBookShare2.class);
						intent.putExtra("content", postSubject);
						intent.putExtra("url", postURL);
						intent.putExtra("imagePath", "share.jpg");
						getActivity().startActivity(intent);
					}else if(objects.get(which).getPosting().indexOf("ail") >= 0){
						//	メール遷移時
						final Intent i = new Intent(Intent.ACTION_SENDTO);
						// Reached when the activity class name contains "ail", as in a name like
						// ComposeMailActivity; the mailto data addresses mail apps, with the URL
						// appended to the body text.
						i.setType("image/png");
						i.putExtra(Intent.EXTRA_STREAM, imageUri);
						// SENDTO does not grant the stream extra, so the image is also given as clip data.
						i.setClipData(ClipData.newRawUri("", imageUri));
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						i.setData(Uri.parse("mailto:"));
						i.putExtra(Intent.EXTRA_SUBJECT, postSubject);
						i.putExtra(Intent.EXTRA_TEXT, postSubject + "\n" + postURL);
						getActivity().startActivity(i);
					}else{
						//	それ以外
						final Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("image/png");
						i.putExtra(Intent.EXTRA_STREAM, imageUri);
						i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// Twitter gets subject and URL joined in one text with no separate
						// subject; other apps get them apart.
						if(app_pkg.equals("com.twitter.android")){
							//	Twitter
							i.setClassName(app_pkg, objects.get(which).getPosting());
							i.putExtra(Intent.EXTRA_TEXT, postSubject + "\n" + postURL);
						}else{
							//	その他のアプリ
							i.setClassName(app_pkg, objects.get(which).getPosting());
							i.putExtra(Intent.EXTRA_SUBJECT, postSubject);
							i.putExtra(Intent.EXTRA_TEXT, postURL);
						}
						startActivity(i);
					}
				}
			});
			return builder.create();
		}
	}
}
