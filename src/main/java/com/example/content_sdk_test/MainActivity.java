/*
 * Builds a test screen for a content SDK. onCreate sets static CARController values, reports the
 * app launch, and fills the input fields with default connection and content-launch values. It
 * then runs a series of synchronous diagnostic calls and shows their combined output in textLog.
 * Those diagnostics read the timeout, app key, owner id, user id and platform id from the fields
 * just filled, so the fields must be set before the checks run. The click listener on btnContent
 * later reads whatever the fields hold at that moment and passes it to CARMIntent as extras.
 */
package com.example.content_sdk_test;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jp.co.CAReward_Ack.CARController;
import jp.co.CAReward_Common.CARCheck;
import jp.co.CAReward_Media.CARMCommon;
import jp.co.CAReward_Media.CARMIntent;

import net.simonvt.datepicker.R;

public class MainActivity extends Activity  {

	// テスト接続
	public EditText edtPlatformId;
	public EditText edtOwnerId;
	public EditText edtMid;
	public EditText edtUserId;
	public EditText edtUrl;
	public EditText edtApiKey;

	// コンテンツ起動
	public EditText edtAppKey;
	public EditText edtLoadingMsg;
	public EditText edtTimeout;

	// コンテンツ起動ボタン
	public Button btnContent;

	// ログ表示
	public TextView textLog;


	@TargetApi(10)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout holds
		// several EditText fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_samples);

		// インプレ用
		CARController.appkey = "ack_appkey";
		CARController.cid = "cid";
		CARController.pid = "1";
		CARController.mcwait = false;
		CARController.nor = 1;
		CARController.cpi = "1";
		CARController.analytics = false;

		// インプレ通知
        CARController.notifyAppLaunch(getApplicationContext(), getIntent());

		// メインスレッドでの通信を許可
		if (Build.VERSION.SDK_INT >= 10) {
	        // Replaces the current thread's policy with one that permits every operation; the
	        // diagnostic HTTP calls below run synchronously inside onCreate, on the main thread.
	        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}

		// テスト接続
		edtPlatformId = (EditText) this.findViewById(R.id.edt_platform_id);
		edtOwnerId = (EditText) this.findViewById(R.id.edt_owner_id);
		edtMid = (EditText) this.findViewById(R.id.edt_mid);
		edtUserId = (EditText) this.findViewById(R.id.edt_user_id);
		edtUrl = (EditText) this.findViewById(R.id.edt_url);
		edtApiKey = (EditText) this.findViewById(R.id.edt_api_key);
		// コンテンツ起動
		edtAppKey = (EditText) this.findViewById(R.id.edt_app_key);
		edtLoadingMsg = (EditText) this.findViewById(R.id.edt_loading_msg);
		edtTimeout = (EditText) this.findViewById(R.id.edt_timeout);
		// コンテンツ起動ボタン
		btnContent = (Button) this.findViewById(R.id.btn_content);

		// ログ表示
		textLog = (TextView) this.findViewById(R.id.text_log);

		// テスト接続
		edtPlatformId.setText("0");
		// Several fields are set more than once in this block and only the last setText counts:
		// the owner id ends as "51", the mid as "282", the user id as "TESTUSER002", the API key
		// as "YOUR_API_KEY_2" and the URL as the last address assigned.
		edtOwnerId.setText("10");
		edtOwnerId.setText("328");
		edtMid.setText("1805");

		 //テストアカウント
		 edtUserId.setText("TESTUSER001");
		 edtApiKey.setText("YOUR_API_KEY_1");
		 edtUrl.setText("http://sdk.content-host.example/spg/sp/328/1805/index.php");

		// テストアカウント(Amebaアプリ)
		edtOwnerId.setText("51");
		edtMid.setText("282");
		edtUserId.setText("TESTUSER002");
		edtApiKey.setText("YOUR_API_KEY_2");
		edtUrl.setText("http://media.partner-host.example/apl/android/ameba/index.php");
		edtUrl.setText("http://sdk.content-host.example:8001/spg/sp/ad/_test/beeline_smurf/index.php");

		// コンテンツ起動
		edtAppKey.setText("YOUR_APP_KEY");
		edtLoadingMsg.setText("Now Loading...");
		edtTimeout.setText("30000");
		edtAppKey.setText("YOUR_APP_KEY");
		edtLoadingMsg.setText("Now Loading...");
		edtTimeout.setText("30000");


		// Diagnostic output builds up in this string and is written to textLog once, after every
		// check has finished, so nothing appears on screen until all the calls below have
		// returned.
		String log = "";

		// デバッグ
		// ジェイルブレイク
		CARCheck car_check = new CARCheck(getApplicationContext());
		if (car_check.isSuperUserCustomized()) {
			log += "Root化:true¥n";
		} else {
			log += "Root化:false¥n";
		}

		// サーバ時刻試験
		log += "--- サーバ日時 -----¥n";

		// Parses the text just set to "30000", giving 30000; the same int is passed as the timeout
		// to each network call below.
		int int_timeout = Integer.parseInt(edtTimeout.getText().toString());

		CARMCommon mcomm = new CARMCommon();
		String http_date = mcomm.getHttpDate(int_timeout);
		log += http_date + "¥n";

		// サーバ接続試験
		log += "--- partner-hostテスト接続 -----¥n";
		String http_result = mcomm.getHttpResult("http://media.partner-host.example:8001/apl/android/ameba_test/aaa.html", int_timeout);
		log += http_result + "¥n";

		log += "--- new uuid -----¥n";
		// Each uuid lookup may return up to four strings. Every index is guarded by its own length
		// check, so a two-element array prints only the first two lines, and a null result prints
		// a single null line instead.
		String new_uuid[] = mcomm.getUuid(edtAppKey.getText().toString(), int_timeout);
		if (new_uuid!=null && new_uuid.length>0) log += "new_uuid:" + String.valueOf(new_uuid[0]) + "¥n";
		if (new_uuid!=null && new_uuid.length>1) log += "new_uuid_dec:" + String.valueOf(new_uuid[1]) + "¥n";
		if (new_uuid!=null && new_uuid.length>2) log += "new_uuid_uuid:" + String.valueOf(new_uuid[2]) + "¥n";
		if (new_uuid!=null && new_uuid.length>3) log += "new_uuid_date:" + String.valueOf(new_uuid[3]) + "¥n";
		if (new_uuid==null) log += "new_uuid:null¥n";

		log += "--- HTTP uuid -----¥n";
		// Uses the same four-entry pattern; the owner id, user id, platform id and app key come
		// from the fields, so this call gets the last values written to them ("51", "TESTUSER002",
		// "0").
		String http_uuid[] = mcomm.getUuidHttp(edtOwnerId.getText().toString(), edtUserId.getText().toString(), edtPlatformId.getText().toString(), edtAppKey.getText().toString(), int_timeout);
		if (http_uuid!=null && http_uuid.length>0) log += "http_uuid:" + String.valueOf(http_uuid[0]) + "¥n";
		if (http_uuid!=null && http_uuid.length>1) log += "http_uuid_dec:" + String.valueOf(http_uuid[1]) + "¥n";
		if (http_uuid!=null && http_uuid.length>2) log += "http_uuid_uuid:" + String.valueOf(http_uuid[2]) + "¥n";
		if (http_uuid!=null && http_uuid.length>3) log += "http_uuid_date:" + String.valueOf(http_uuid[3]) + "¥n";
		if (http_uuid==null) log += "http_uuid:null¥n";

		log += "--- SharedPreferences uuid -----¥n";
		// Unlike the two lookups above, this one takes a Context and the app key but no timeout.
		String spf_uuid[] = mcomm.getUuidSpf(getApplicationContext(), edtAppKey.getText().toString());
		if (spf_uuid!=null && spf_uuid.length>0) log += "spf_uuid:" + String.valueOf(spf_uuid[0]) + "¥n";
		if (spf_uuid!=null && spf_uuid.length>1) log += "spf_uuid_dec:" + String.valueOf(spf_uuid[1]) + "¥n";
		if (spf_uuid!=null && spf_uuid.length>2) log += "spf_uuid_uuid:" + String.valueOf(spf_uuid[2]) + "¥n";
		if (spf_uuid!=null && spf_uuid.length>3) log += "spf_uuid_date:" + String.valueOf(spf_uuid[3]) + "¥n";
		if (spf_uuid==null) log += "spf_uuid:null¥n";

		log += "--- インストール済パッケージ -----¥n";

		// GET_META_DATA asks for metadata with each entry, but only packageName is appended, one
		// per application, in the order the list returns them.
		List<ApplicationInfo> alist = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		ApplicationInfo[] apps = alist.toArray(new ApplicationInfo[0]);

		for (int i=0; i<apps.length; i++) {
			log += apps[i].packageName + "¥n";
		}

		textLog.setText(log);

		// コンテンツ起動ボタン処理
		btnContent.setOnClickListener(new View.OnClickListener() {
			// Reads every field at click time rather than reusing the defaults from onCreate, so
			// edits the user makes are what CARMIntent receives. All nine field values are sent as
			// strings, including timeout, which is not parsed here.
			@Override
			public void onClick(View v) {

				String m_id;
				String m_owner_id;
				String user_id;
				String platform_id;
				String url;
				String api_key;
				String app_key;
				String loading_msg;
				String timeout;

				// キー情報を取得
				m_id = edtMid.getText().toString();
				m_owner_id = edtOwnerId.getText().toString();
				user_id = edtUserId.getText().toString();
				platform_id = edtPlatformId.getText().toString();
				url = edtUrl.getText().toString();
				api_key = edtApiKey.getText().toString();
				app_key = edtAppKey.getText().toString();
				loading_msg = edtLoadingMsg.getText().toString();
				timeout = edtTimeout.getText().toString();

				// intent生成(CAR_CONTENT)
				Intent intent = new Intent(MainActivity.this, CARMIntent.class);
				intent.putExtra("m_id", m_id);
				intent.putExtra("m_owner_id", m_owner_id);
				intent.putExtra("user_id", user_id);
				intent.putExtra("platform_id", platform_id);
				intent.putExtra("url", url);
				intent.putExtra("api_key", api_key);
				intent.putExtra("app_key", app_key);

				intent.putExtra("loading_msg", loading_msg);
				intent.putExtra("timeout", timeout);
				// The remaining extras are fixed: a visible button labelled もどるボタン, Color.BLUE as
				// the background color int, and Gravity.RIGHT for the button.
				intent.putExtra("show_button", true);
				intent.putExtra("button_string", "もどるボタン");
				intent.putExtra("bk_color", Color.BLUE);
				intent.putExtra("button_gravity", Gravity.RIGHT);

				// コンテントアクティビティー呼び出し
				startActivity(intent);

			}
		});

	}


}
