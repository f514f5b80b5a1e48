/*
 * Binds chat messages to list rows, each row showing either a received or a sent bubble that holds
 * text or an image. getView reuses a cached ViewHolder, resets every child's visibility, then
 * fills in the side and content kind chosen by sender_type and content_type. URLs found in text
 * become tappable spans through findLink and createMoveSpannableString, and a long press on text
 * offers a copy to the clipboard. Images come from the BaseApplication bitmap cache or are fetched
 * through ApiManager by loadImage, which keeps one in-flight call per row position in views and
 * uses ViewHolder.position to drop results for rows that were recycled meanwhile.
 */
package jp.co.evrerio.sleep.setting;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.WebViewActivity;
import jp.co.evrerio.sleep.util.jsonbean.Chat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ChatMessageAdapter extends ArrayAdapter<Chat>  {
	    private LayoutInflater layout = null;
	    /**
	     * The same list handed to the superclass; getView indexes it directly and reads the
	     * previous element to decide on date headers.
	     */
	    private ArrayList<Chat> list = null;
	    private int resourceId = 0;
	    
	    /**
	     * Child views of one inflated row, stored as the row's tag so findViewById runs only when
	     * a row is first inflated; position holds the row index last bound to this holder.
	     */
	    static class ViewHolder{
	    	TextView date;
	    	LinearLayout receiveLayout;
	    	LinearLayout sendLayout;
	    	TextView receiveMessage;
	    	TextView sendMessage;
	    	TextView receiveDate;
	    	TextView sendDate;
	    	View receiveMessageFrame;
	    	View sendMessageFrame;
	    	ImageButton receiveImage;
	    	ImageButton sendImage;
	    	ProgressBar receiveProgressBar;
	    	ProgressBar sendProgressBar;
	    	Space sendSpace;
	    	int position;
	    }

	    private final Pattern pattern1;
	    /**
	     * In-flight image requests keyed by row position, so a rebind of the same position can
	     * reuse or cancel the pending call instead of starting another.
	     */
	    private final HashMap<Integer, Call<ResponseBody>> views;
	    
	    public ChatMessageAdapter(MessageChatActivity context, int resource, ArrayList<Chat> objects) {
	        super(context, resource, objects);
	        layout = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.resourceId = resource;
	        this.list = objects;
	        pattern1 = Pattern.compile("https?://[\\w/:%#\\$&\\?\\(\\)~\\.=\\+\\-]+");
	        views = new HashMap<>();
	    }
	    
	    /**
	     * Recycled views keep the state of the row they last showed, so every visibility and
	     * listener this method depends on is set again on each call.
	     */
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	
	        final Chat data = list.get(position);
	        ViewHolder holder = null;
	        
	        if (convertView == null) {
	        	
	            convertView = layout.inflate(resourceId, null);
	            holder = new ViewHolder();
	            holder.date = (TextView)convertView.findViewById(R.id.date);
	            holder.receiveLayout = (LinearLayout)convertView.findViewById(R.id.receiveLayout);
	            holder.sendLayout = (LinearLayout)convertView.findViewById(R.id.sendLayout);
	            holder.receiveMessage = (TextView)convertView.findViewById(R.id.receiveMessage);
	            holder.sendMessage = (TextView)convertView.findViewById(R.id.sendMessage);
	            holder.receiveDate = (TextView)convertView.findViewById(R.id.receiveDate);
	            holder.sendDate = (TextView)convertView.findViewById(R.id.sendDate);
	            holder.receiveMessageFrame = convertView.findViewById(R.id.receiveMessageFrame);
	            holder.sendMessageFrame = convertView.findViewById(R.id.sendMessageFrame);
	            holder.receiveImage = (ImageButton)convertView.findViewById(R.id.receiveImage);
	            holder.sendImage = (ImageButton)convertView.findViewById(R.id.sendImage);
	            holder.receiveProgressBar = (ProgressBar)convertView.findViewById(R.id.receiveImageProgressBar);
	            holder.sendProgressBar = (ProgressBar)convertView.findViewById(R.id.sendImageProgressBar);
	            holder.sendSpace = (Space)convertView.findViewById(R.id.sendSpace);
				// Both bubbles use the simple line-break strategy, set once per inflated row
				// because the holder is reused afterwards.
				holder.sendMessage.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
				holder.receiveMessage.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
	            
				convertView.setTag(holder);
	        }
	        else{
	        	holder = (ViewHolder)convertView.getTag();
	        }
	        
	        // A date header appears only where the date changes: for rows dated A, A, B it shows
	        // on the third row only. Row 0 has no predecessor and gets a header only when the
	        // activity's isLastPage() is true.
	        holder.date.setVisibility(View.GONE);
	        if (position > 0) {
	        	Chat prevData = list.get(position-1);
	        	if (!prevData.date_string.equals(data.date_string)) {
			        holder.date.setVisibility(View.VISIBLE);
			        holder.date.setText(data.date_string);
	        	}
		    } else {
		    	if (((MessageChatActivity)getContext()).isLastPage()) {
			        holder.date.setVisibility(View.VISIBLE);
			        holder.date.setText(data.date_string);
		    	}
		    }
	        
	        // Reset everything that either branch below may show, so nothing from a recycled row's
	        // earlier message stays visible.
	        holder.receiveLayout.setVisibility(View.GONE);
	        holder.sendLayout.setVisibility(View.GONE);
	        holder.sendProgressBar.setVisibility(View.GONE);
	        holder.receiveProgressBar.setVisibility(View.GONE);
	        holder.sendSpace.setVisibility(View.VISIBLE);
	        holder.receiveMessageFrame.setVisibility(View.GONE);
	        holder.sendMessageFrame.setVisibility(View.GONE);
	        
	        // 受信側
	        if (data.sender_type == 1) {
		        // sender_type 1 uses the receive layout; any other value falls to the send branch.
		        holder.receiveLayout.setVisibility(View.VISIBLE);
		        holder.receiveDate.setText(data.time_string);
		        // メッセージ
		        if (data.content_type == 1) {
			        holder.receiveMessageFrame.setVisibility(View.VISIBLE);
			        holder.receiveImage.setVisibility(View.GONE);
			        holder.receiveMessage.setVisibility(View.VISIBLE);
			        // findLink sets spanned text itself when it finds a URL and returns false
			        // otherwise, so plain text is set only in that case.
			        if (!findLink(data.content, holder.receiveMessage)) {
				        holder.receiveMessage.setText(data.content);
			        }
			        
			        holder.receiveMessage.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(final View view) {
							PopupMenu popup = new PopupMenu(getContext(), view);
							popup.setGravity(Gravity.RIGHT);
							popup.getMenu().add(0, 0, 0, "Copy");
							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									// Copies whatever text the view shows at the moment of the
									// tap; for linked text this is the plain string without its
									// spans.
									String message = ((TextView)view).getText().toString();
									ClipData.Item cData = new ClipData.Item(message);
									ClipData clipData = new ClipData(new ClipDescription("text_data", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}),cData);
									((ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
									ToastUtil.showToast(getContext(), R.string.clipboard_copy_complete);
									return false;
								}
							});
							popup.show();
							// Returning true consumes the long press, so it does not also register
							// as a click on the text.
							return true;
						}
					});
		        }
		        else {
			        holder.receiveImage.setVisibility(View.VISIBLE);
			        holder.receiveMessageFrame.setVisibility(View.GONE);
			        holder.receiveMessage.setVisibility(View.GONE);
			        // Non-text content is treated as an image and loaded by message id.
			        loadImage(holder,data.sender_type,data.id,position);
		        }
	        }
	        // 送信側
	        else {
		        holder.sendLayout.setVisibility(View.VISIBLE);
		        holder.sendDate.setText(data.time_string);
		        // メッセージ
		        if (data.content_type == 1) {
			        holder.sendMessageFrame.setVisibility(View.VISIBLE);
			        holder.sendImage.setVisibility(View.GONE);
			        holder.sendSpace.setVisibility(View.VISIBLE);
			        holder.sendMessage.setVisibility(View.VISIBLE);
			        if (!findLink(data.content, holder.sendMessage)) {
				        holder.sendMessage.setText(data.content);
			        }
			        // Same copy menu as on the receive side, attached to the send bubble.
			        holder.sendMessage.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(final View view) {
							PopupMenu popup = new PopupMenu(getContext(), view);
							popup.setGravity(Gravity.RIGHT);
							popup.getMenu().add(0, 0, 0, "Copy");
							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									String message = ((TextView)view).getText().toString();
									ClipData.Item cData = new ClipData.Item(message);
									ClipData clipData = new ClipData(new ClipDescription("text_data", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}),cData);
									((ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
									ToastUtil.showToast(getContext(), R.string.clipboard_copy_complete);
									return false;
								}
							});
							popup.show();
							return true;
						}
					});
		        }
		        else {
			        holder.sendImage.setVisibility(View.VISIBLE);
			        holder.sendMessage.setVisibility(View.GONE);
			        holder.sendSpace.setVisibility(View.GONE);
			        // A sent image with an empty id shows a spinner and a blank image, and no
			        // request is made.
			        if (data.id.equals("")){
			        	holder.sendImage.setImageBitmap(null);
			        	holder.sendProgressBar.setVisibility(View.VISIBLE);
			        }
			        else {
			        	loadImage(holder,data.sender_type,data.id,position);
			        }
		        }
	        }
	        
	        // Set only after loadImage has run, so during that call holder.position still holds
	        // the row this view showed before.
	        holder.position = position;
	        return convertView;
	    }

	    /**
	     * Shows the image for image_id on the receive or send button of holder, taking it from the
	     * cache or starting a request whose callbacks update the holder only if it still shows the
	     * same position. A failed decode or an unsuccessful response shows an error image whose
	     * tap calls this method again.
	     */
	    private void loadImage(final ViewHolder holder, final int user_type, final String image_id, final int position) {
	    	// Locks on the holder so reading holder.position and rearranging its views happen as
	    	// one step.
	    	synchronized (holder) {
	    		final int holderPosition = holder.position;
	    		ImageButton imageView;
	    		if (user_type == 1) {
		    		imageView = holder.receiveImage;
		    	}
		    	else {
		    		imageView = holder.sendImage;
		    	}
		    	// Clear the old bitmap and click handler first, so a recycled row never shows or
		    	// opens another message's image while loading.
		    	imageView.setImageBitmap(null);
		    	imageView.setOnClickListener(null);
		    	
	            Bitmap bitmap = BaseApplication.getCacheBitmap(image_id);
	    		if (bitmap == null) {
	    			// A pending call for this position is kept only when the holder was already
	    			// bound to this same position. Otherwise it is cancelled and dropped, and a
	    			// new one is started below so the current holder gets the result.
	    			Call call = views.get(position);
		    		if (call != null) {
		    			if (position != holderPosition) {
			    			call.cancel();
			    			call = null;
			    			views.remove(position);
		    			}
		    		}
		    		if (call == null) {
		    	    	if (user_type == 1) {
				    		holder.receiveProgressBar.setVisibility(View.VISIBLE);
				    	}
				    	else {
				    		holder.sendProgressBar.setVisibility(View.VISIBLE);
				    	}
			    		
		    			// The progress bar is shown before the request, and both callbacks hide it
		    			// again.
		    			call =  ApiManager.getInstance().getChatImage(getContext(), CommonUtil.getUserId(getContext()), image_id, new ApiManager.ResponseCallback<ResponseBody>(){
			    			@Override
			    			public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
			    				// The map entry is removed before the staleness check, so the
			    				// position can request again even when this result is discarded.
			    				views.remove(position);
			    				// The holder was rebound to another row while the request ran, so
			    				// this result must not touch its views.
			    				if (holder.position != position) {
			    					return;
			    				}
			    				
			    				ImageButton imageView;
			    				if (user_type == 1) {
						    		holder.receiveProgressBar.setVisibility(View.GONE);
						    		imageView = holder.receiveImage;
						    	}
						    	else {
						    		holder.sendProgressBar.setVisibility(View.GONE);
						    		imageView = holder.sendImage;
						    	}
			    				
			    				if (response.isSuccessful()) {
				    				if (response.body() != null) {
				    		            // decodeStream returns null for data it cannot decode,
				    		            // which is handled below as an error image with
				    		            // tap-to-retry.
				    		            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
				    		            if (bitmap != null) {
				    		            	// Cached under image_id so later binds and rebinds
				    		            	// skip the network.
				    		            	BaseApplication.setCacheBitmap(image_id, bitmap);
											imageView.setImageBitmap(bitmap);
											imageView.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(View v) {
	        										Intent intent = new Intent(getContext(), PhotoViewerActivity.class);
	        										intent.putExtra("image_id", image_id);
	        										getContext().startActivity(intent);
												}
											});
				    		            }
				    		            else {
				    		            	imageView.setImageResource(R.drawable.image_error);
				    		            	imageView.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(View v) {
													// Tapping the error image retries with the same
													// arguments, going through the cache and call checks
													// again.
													loadImage(holder, user_type, image_id, position);
												}
				    		            	});
				    		            }
				    				}
				    				else {
				    					imageView.setImageResource(R.drawable.image_error);
				    					imageView.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
												loadImage(holder, user_type, image_id, position);
											}
			    		            	});
				    				}
			    				}
			    				else {
			    					imageView.setImageResource(R.drawable.image_error);
			    					imageView.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
											loadImage(holder, user_type, image_id, position);
										}
		    		            	});
			    				}
			    			}
			
			    			@Override
			    			public void onFailure() {
			    				// On failure only the placeholder image is set; no click handler
			    				// is attached here.
			    				views.remove(position);
			    				if (holder.position != position) {
			    					return;
			    				}
			    				ImageButton imageView;
			    				if (user_type == 1) {
						    		holder.receiveProgressBar.setVisibility(View.GONE);
						    		imageView = holder.receiveImage;
						    	}
						    	else {
						    		holder.sendProgressBar.setVisibility(View.GONE);
						    		imageView = holder.sendImage;
						    	}
			    		        imageView.setImageResource(R.drawable.nophoto);
			    			}
			    		});
		    			// Stored after the call is created so the next bind of this position can
		    			// find it.
		    			views.put(position, call);
		    		}
	    		}
	    		else {
	    			// Cache hit: shown at once, and a tap opens PhotoViewerActivity with the image
	    			// id.
	    			imageView.setImageBitmap(bitmap);
	    			imageView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
	    					Intent intent = new Intent(getContext(), PhotoViewerActivity.class);
	    					intent.putExtra("image_id", image_id);
	    					getContext().startActivity(intent);
						}
	    			});
	    		}
	    	}
	    }

        /**
         * Returns true after putting a spanned, tappable version of text into textView, or false
         * without touching the view when text has no URL. Each distinct URL is mapped to a
         * regex-escaped copy of itself, and createMoveSpannableString uses those escaped copies to
         * find every occurrence.
         */
        private boolean findLink(String text,TextView textView){
        	
            Matcher matcher1 = pattern1.matcher(text);
            Map<String, String> map = new HashMap<>();
            
            boolean isMatch = false;
            while (matcher1.find()) {
            	String pattern = matcher1.group();
            	
            	pattern = pattern.replaceAll("\\$", "\\\\\\$");
    			pattern = pattern.replaceAll("\\(", "\\\\(");
    			pattern = pattern.replaceAll("\\)", "\\\\)");
    			pattern = pattern.replaceAll("\\?", "\\\\?");
    			pattern = pattern.replaceAll("\\\\", "\\\\");
    			pattern = pattern.replaceAll("\\+", "\\\\+");
    			pattern = pattern.replaceAll("\\.", "\\\\.");
    			
            	// Keying by the raw URL collapses repeated URLs into one entry;
            	// createMoveSpannableString still marks each of their occurrences.
            	map.put(matcher1.group(), pattern);
            	isMatch = true;
            }
            
            if (!isMatch) {
        		return false;
            }
        	else {
        		textView.setText(createMoveSpannableString(text, map));
        	}
        	
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
    	    
    	    return true;
        }
        
        /**
         * Wraps text in a SpannableString and adds one ClickableSpan over every match of each
         * escaped pattern in map, with each span opening the map key, the raw URL.
         */
        private SpannableString createMoveSpannableString(String text, Map<String, String> map) {
            SpannableString spannableString = new SpannableString(text);
            for(final Map.Entry<String, String> entry : map.entrySet()){
                // The value is the escaped form, so it matches the URL literally rather than as a
                // pattern.
                Pattern pattern = Pattern.compile(entry.getValue());
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    ClickableSpan clickableSpan = new ClickableSpan() {
                		public void onClick(View textView) {
                			String url = entry.getKey().toString();
                			Uri uriurl = Uri.parse(url);
                			// URLs starting with api_url followed by help_url or hint_url open
                			// inside WebViewActivity; all other URLs go to ACTION_VIEW for the
                			// system to handle.
                			if (url.startsWith(getContext().getString(R.string.api_url) + getContext().getString(R.string.help_url)) || url.startsWith(getContext().getString(R.string.api_url) + getContext().getString(R.string.hint_url)) ) {
        						Intent intent = new Intent(getContext(), WebViewActivity.class);
	        			        intent.putExtra("url", url);
	        			        getContext().startActivity(intent);
                			}
                			else {
	                			Intent intent = new Intent(Intent.ACTION_VIEW,uriurl);
	                		    getContext().startActivity(intent);
                			}
                        }
                    };
                    // The span covers exactly one occurrence, from start to end.
                    spannableString.setSpan(clickableSpan,start,end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        return spannableString;
        }
        
        /**
         * 文字列のそれぞれの文字の後ろにゼロ幅スペースを付与する
         */
        public static String appendZWidthSpaceToString(String originStr) {
            // Output is twice the input length, e.g. "ab" gives four chars. An empty string gives
            // an empty string, and toCharArray throws on null.
            char[] charArray = originStr.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (char c : charArray) {
                sb.append(c);
                sb.append((char) 0xfeff);
            }
            return sb.toString();
        }
        
        /**
         * No row is enabled, so the list shows no selection or item clicks; taps and long presses
         * still reach the child views' own listeners.
         */
        @Override
        public boolean isEnabled(int position){
        	return false;
        }
}
