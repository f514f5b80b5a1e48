/*
 * Has no screen of its own: it translates an incoming action or deep-link URI into extras on the
 * app's launch intent, starts that intent, and finishes. Action checks come before URI checks, and
 * the first match wins. For one URI host it instead opens an external URL built from query
 * parameters, then returns without launching the app.
 */
package jp.co.evrerio.sleep.top;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.evrerio.sleep.setting.MessageChatActivity;
import jp.co.evrerio.sleep.util.CommonUtil;

public class RewardDummyActivity extends FragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = CommonUtil.getLaunchIntent(this);
		
		Uri uri = getIntent().getData();
		String action = getIntent().getAction();
		if(action != null && action.equals(CampaignListWebViewActivity.VIEW_ACTION_NAME)) {
			i.putExtra("campaign_list", "true");
		}else if(action != null && action.equals(MessageChatActivity.VIEW_ACTION_NAME)){
			i.putExtra("chat", "true");
		} else if(uri != null && uri.getScheme() != null && uri.getHost() != null && uri.getScheme().equals("jp.co.evrerio.sleep.daiwa") && uri.getHost().equals("auth")) {
			i.putExtra("daiwa_callback", "auth");
			i.setData(uri);
		} else if(uri != null && uri.getScheme() != null && uri.getHost() != null && (uri.getScheme().equals("jukusui") || uri.getScheme().equals("jp.co.evrerio.sleep"))) {
			// This is a separate if, outside the else-if chain below.
			if(uri.getHost().equals("daiwa")) {
				i.putExtra("daiwa_realm_id", uri.getQueryParameter("realm_id"));
				i.putExtra("daiwa", true);
			}
			if(uri.getHost().equals("premium")) {
				i.putExtra("premium", true);
			} else if(uri.getHost().equals("smartpass")) {
				i.putExtra("smartpass", true);
			} else if(uri.getHost().equals("ad2")) {
				// Example: ?url=U&frame=F&sc=S&rdurl=R opens U?id=<serial>&sc=S&frame=F&rdurl=<R
				// URL-encoded>.
				String url = uri.getQueryParameter("url");
				String frame = uri.getQueryParameter("frame");
				String sc = uri.getQueryParameter("sc");
				String rdurl = uri.getQueryParameter("rdurl");
			    String id = CommonUtil.getSerialKey(RewardDummyActivity.this);
			    // Without url or frame, the code falls through to launching the app normally.
			    if(url != null && frame != null){
		            try{
						String rdurl2 = rdurl != null ? URLEncoder.encode(rdurl, "UTF-8") : "";
		                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url+"?id="+id+"&sc="+sc+"&frame="+frame+"&rdurl="+rdurl2)));
		            }catch(ActivityNotFoundException | UnsupportedEncodingException e){
		            	// no app to open the link; just close
		            }
		            // Finishes whether or not an app could open the link.
		            finish();
		            return;
			    }
			}
		}
		// Copied whichever branch matched.
		if(getIntent().getStringExtra("campaign") != null){
			i.putExtra("campaign", getIntent().getStringExtra("campaign"));
		}
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance on top through onNewIntent instead
		// of creating a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

}
