/*
 * Shows a support chat screen: a message list filled page by page from the server through
 * ApiManager, a text field with a send button, and an image picker whose chosen JPEG or PNG is
 * sent as Base64. getMessage loads pages keyed by start_key. It puts older pages in front of the
 * list when the user scrolls near the top, and restarts from the newest page after a send, a new
 * intent or a broadcast of the chat action. isListLoad is read and set under a lock on
 * mMessageList; it stops getMessage from starting while a load or a send is running, and
 * waitGetMessage holds back a refresh that arrives during a load. sendMessage shows a local
 * placeholder row with an empty id before its request, and removeSendDummy strips that row after a
 * failure. If no serial key is stored, onCreate first requests one and loads messages again once
 * the key is saved.
 */
package jp.co.evrerio.sleep.setting;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.Chat;
import jp.co.evrerio.sleep.util.jsonbean.ChatData;
import jp.co.evrerio.sleep.util.jsonbean.ChatListRespons;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessageChatActivity extends BaseActivity {
    public static String VIEW_ACTION_NAME = "jp.co.evrerio.jukusui.FCM";
    /**
     * Item count recorded by the scroll listener; -1 means nothing is recorded yet. The refreshes
     * in onNewIntent, mReceiver and the waitGetMessage restart reset it to -1, so the next scroll
     * callback records a fresh count.
     */
    int itemCount=-1;
    private Handler mHandler;
    private List<String> applist;
    private ArrayList<Chat> mMessageList;
    private ListView listView;
    private EditText mMessageSendEditText;
    private View sendButton;
    private Uri m_uri;
    private int mMaxPage = 1;
    private int mPage = 0;
    /**
     * Paging key from the last getChatList response, sent with the next request. Empty before a
     * request means fetch from the newest page and replace the list. Empty after a response means
     * no older pages exist, so scrolling stops loading.
     */
    private Map<String, Object> start_key;
    /**
     * True while a list load or a send is in progress. It is read and written under a lock on
     * mMessageList, so a second getMessage returns without sending a request.
     */
    private boolean isListLoad;
    /**
     * False until the first getMessage response or failure; that first outcome dismisses the
     * progress dialog shown by onCreate or getSerialKey.
     */
    private boolean isFirstGetMessage;
    /**
     * Set when a refresh is asked for while a load is running. The next successful response is
     * thrown away and loading restarts from the newest page.
     */
    private boolean waitGetMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the delayed refreshes posted to it run on the main thread's
        // looper.
        mHandler = new Handler();
        start_key = new HashMap();
        mMessageList = new ArrayList<Chat>();
        createDisplay();

        // Loading starts before the key check. If no serial key is stored, getSerialKey shows its
        // own dialog and calls getMessage again once a key is saved.
        getMessage();

        // The dialog in the else branch is dismissed by the first getMessage outcome, through
        // isFirstGetMessage.
        if (CommonUtil.getSerialKey(this).equals("")) {
            getSerialKey();
        }else{
            DialogUtil.ProgressDialogFragment.showDialog(this, getString(R.string.progress_dialog_message));
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.evrerio.deepsleep.pokemedi_ACTION_RECEVIE_CHAT");
        // Registered as not exported, so only broadcasts from this app reach mReceiver; onDestroy
        // unregisters it.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        ImageButton imageSelectButton = findViewById(R.id.imageSelectButton);
        imageSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap is ignored when CommonUtil.oneClickEvent returns false; the send button
                // uses the same guard.
                if(!CommonUtil.oneClickEvent())
                    return;
                showGallery();
            }
        });



    }


    @Override
    protected void setBackgroundEdge() {
        // Only on API 34 and above. The window is drawn edge to edge, and a white full-size
        // ImageView is inserted at index 0 of the decor view, so it sits behind all other content
        // as the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.enableEdgeToEdge(getWindow());
            ViewGroup content = (ViewGroup) getWindow().getDecorView();
            ImageView backgroundView = new ImageView(this);
            backgroundView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
            backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            backgroundView.setBackgroundColor(Color.WHITE);
            content.addView(backgroundView, 0);

        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After one second, restarts loading from the newest page unless the activity is
        // finishing. If a load is still running, it only sets waitGetMessage, and that load's
        // successful response triggers the reload.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MessageChatActivity.this.isFinishing()) {
                    return;
                }
                if (isListLoad) {
                    waitGetMessage = true;
                    return;
                }
                mPage = 0;
                start_key = new HashMap();
                mMaxPage = 1;
                itemCount=-1;
                getMessage();
            }
        }, 1000);
    }

    /**
     * Requests a serial key while a progress dialog is shown. On result_code "0" it stores the
     * login data, starts settings sync, arms a new dialog and loads messages. Every other outcome,
     * including an unsuccessful HTTP response, ends at the server-error dialog, and a network
     * failure ends at the no-network dialog.
     */
    private void getSerialKey() {
        DialogUtil.ProgressDialogFragment.showDialog(this, getString(R.string.progress_dialog_message));
        ApiManager.getInstance().getSerialKey(this, new ApiManager.ResponseCallback<UserKeyWrapper>() {
            @Override
            public void onResponse(Call<UserKeyWrapper> call, Response<UserKeyWrapper> response) {
                DialogUtil.ProgressDialogFragment.dissmisDialog(MessageChatActivity.this);
                if (response.isSuccessful()) {
                    UserKeyWrapper.UserKey json_param = response.body().json_param;
                    if (json_param != null && json_param.result_code != null) {
                        if (json_param.result_code.equals("0")) {
                            CommonUtil.DLog(MessageChatActivity.this, "getSerialKey Succsess", "onResponse: " + json_param.id);

                            CommonUtil.setLogin(MessageChatActivity.this, json_param.user_key, json_param.id, false);
                            CommonUtil.startSettingSync(MessageChatActivity.this);

                            // Reset so that the dialog shown on the next line is dismissed by the
                            // outcome of the getMessage call that follows.
                            isFirstGetMessage = false;
                            DialogUtil.ProgressDialogFragment.showDialog(MessageChatActivity.this, getString(R.string.progress_dialog_message));
                            getMessage();
                            return;
                        }
                    }
                } else {
                    try {
                        // The error body is only logged; control then falls through to the
                        // server-error dialog below.
                        CommonUtil.DLog(MessageChatActivity.this, "getSerialKey ApiError", "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                DialogUtil.BaseErrorDialogFragment.showDialog(MessageChatActivity.this, R.string.title_error, R.string.dialog_server_error);
            }

            @Override
            public void onFailure() {
                DialogUtil.ProgressDialogFragment.dissmisDialog(MessageChatActivity.this);
                DialogUtil.BaseErrorDialogFragment.showDialog(MessageChatActivity.this, R.string.title_error, R.string.dialog_no_network);
            }
        });
    }

    private void showGallery() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("*/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);



        startActivityForResult(intent, 10);
    }

    /**
     * True when start_key is empty, which means the oldest page has been loaded or no page has
     * been loaded yet.
     */
    public boolean isLastPage() {
        return start_key.entrySet().size() == 0;
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            CommonUtil.DLog(MessageChatActivity.this, "MessageChatActivity", "get broadcast");
            // Runs the same reset as onNewIntent, but after two seconds. onDestroy sends this same
            // action to the app's package.
            if (action.equals("jp.co.evrerio.deepsleep.pokemedi_ACTION_RECEVIE_CHAT")) {
                // 受信したらメッセージ取得
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MessageChatActivity.this.isFinishing()) {
                            return;
                        }
                        if (isListLoad) {
                            waitGetMessage = true;
                            return;
                        }
                        mPage = 0;
                        start_key = new HashMap();
                        mMaxPage = 1;
                        itemCount=-1;
                        getMessage();
                    }
                }, 2000);
            }
        }
    };

    /**
     * Builds the layout and wires the list, text field and buttons. onCreate calls it before
     * getMessage, because the getMessage callbacks use listView and its adapter. The text watcher
     * uses sendButton before it is assigned further down, but the watcher fires only on later
     * edits.
     */
    protected void createDisplay() {
        setContentView(R.layout.support_chat);
        //ツールバーの設定
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.selector_black_back_button));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(R.string.menu_title_info_support);

        listView = findViewById(R.id.listView1);
        // The same mMessageList object is handed to the adapter. Code below changes that list and
        // then calls notifyDataSetChanged to show the change.
        listView.setAdapter(new ChatMessageAdapter(MessageChatActivity.this, R.layout.list_message, mMessageList));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads an older page when scrolling brings the top rows into view. No load
                // happens without a serial key or when start_key shows that no older page exists.
                if (CommonUtil.getSerialKey(MessageChatActivity.this).equals("")) {
                    return;
                }
                if(start_key.entrySet().size()==0){
                    return;
                }
                // A count different from the recorded one means the list just changed, so the new
                // count is recorded and this callback does nothing. For example, after 20 rows are
                // put in front of 20, the first callback records 40 and a later callback may load.
                if(itemCount != -1 && itemCount != view.getCount()){
                    itemCount = view.getCount();
                    return;
                }
                if(itemCount ==-1){
                    itemCount=view.getCount();
                }
                // A first visible row from 0 to 30 triggers a load; getMessage returns at once if
                // a load is already running, so repeated callbacks do not stack requests.
                if (firstVisibleItem <= 30) {
                    getMessage();
                }
            }
        });
        // Tapping the list hides the soft keyboard opened for the message field.
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mMessageSendEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        mMessageSendEditText = findViewById(R.id.messageEditText);
        // Limits the field to 1024 characters.
        InputFilter[] inputFilter = new InputFilter[]{new InputFilter.LengthFilter(1024)};
        mMessageSendEditText.setFilters(inputFilter);
        mMessageSendEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the field has text; it starts disabled
                // when it is set up below.
                if (s.length() == 0) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
        mMessageSendEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        sendButton = findViewById(R.id.sendButton);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtil.oneClickEvent())
                    return;
                // Text is sent only with a serial key and a non-empty field; passing null to
                // sendMessage means a text message.
                if (CommonUtil.getSerialKey(MessageChatActivity.this).equals("")) {
                    return;
                }
                if (mMessageSendEditText.length() == 0) {
                    return;
                }
                sendMessage(null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Acts only on the picker started by showGallery with RESULT_OK. A cancelled pick or a
        // null uri sends nothing. When no data comes back, m_uri is used instead.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Uri uri;
            if (data != null)
                uri = data.getData();
            else
                uri = m_uri;


            if(uri!=null){
                sendMessage(uri);
            }
        }


    }

    /**
     * Reads the whole document at image and returns it as Base64, so the original file bytes are
     * sent rather than a re-encoded bitmap. Returns null if the document cannot be opened. A read
     * failure is rethrown after the stream is closed in finally.
     */
    String loadBinaryImage(Uri image) throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(image);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        int iBUFFERSIZE = 8192;
        byte[] binaryData;
        byte[] byBuffer = new byte[iBUFFERSIZE];
        ByteArrayOutputStream oResult = new ByteArrayOutputStream();


        int iRead;

        // Reads in 8 KB chunks until the end of the stream. If a read fails, the error is thrown
        // to the caller.
        try {
            while ((iRead = inputStream.read(byBuffer)) != -1) {
                oResult.write(byBuffer, 0, iRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            inputStream.close();
        }
        oResult.flush();
        oResult.close();
        binaryData = oResult.toByteArray();

        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP leaves out line breaks; every 3
        // input bytes become 4 characters, so a 3000-byte file gives 4000 characters.
        return Base64.encodeToString(binaryData, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Fetches one page of chat from start_key and merges it into mMessageList, unless a load or
     * send has isListLoad set. Any outcome clears isListLoad, and the first outcome also dismisses
     * the startup progress dialog.
     */
    public void getMessage() {
        // Checking and setting the flag under one lock means that, of two callers, only one passes
        // and sends a request.
        synchronized (mMessageList) {
            if (isListLoad) {
                return;
            }
            isListLoad = true;
        }
        ApiManager.getInstance().getChatList(MessageChatActivity.this, start_key, 2, new ApiManager.ResponseCallback<Map<String, ChatListRespons>>() {
            @Override
            public void onResponse(Call<Map<String, ChatListRespons>> call, Response<Map<String, ChatListRespons>> response) {
                synchronized (mMessageList) {
                    // Cleared first so that a getMessage started from this callback, such as the
                    // waitGetMessage restart below, is not blocked.
                    isListLoad = false;
                    if (!isFirstGetMessage) {
                        isFirstGetMessage = true;
                        DialogUtil.ProgressDialogFragment.dissmisDialog(MessageChatActivity.this);
                    }
                    if (response.isSuccessful()) {
                        ChatListRespons json_param = response.body().get("json_param");
                        if (json_param != null && json_param.result_code != null) {
                            if (json_param.result_code.equals("0")) {
                                // A refresh was requested during this load, so this page is
                                // discarded and paging restarts from the newest page.
                                if (waitGetMessage) {
                                    waitGetMessage = false;
                                    mPage = 0;
                                    start_key = new HashMap();
                                    mMaxPage = 1;
                                    itemCount = -1;
                                    getMessage();
                                    return;
                                }
                                //成功時
                                removeSendDummy();
                                // The page is reversed before it is inserted. The list keeps its
                                // newest rows at the bottom, where sent placeholders are added and
                                // where the last page scrolls to.
                                Collections.reverse(json_param.result_list);
                                // An empty start_key here means this was a first-page request, so
                                // the list is replaced. Otherwise the older page is put in front
                                // of the rows already shown.
                                if(start_key.entrySet().size() ==0){
                                    mMessageList.clear();
                                    mMessageList.addAll(json_param.result_list);
                                }else{
                                    mMessageList.addAll(0,json_param.result_list);
                                }

                                // Saved before the checks below. An empty key now means the oldest
                                // page has been reached, which stops the scroll listener from
                                // loading more.
                                start_key = json_param.start_key;

                                int index = listView.getFirstVisiblePosition();
                                ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
                                adapter.notifyDataSetChanged();
                                // 先頭に追加した件数分ずらして表示位置を保つ
                                final View firstView = listView.getChildAt(0);
                                if(firstView !=null){

                                    // For example, if row 3 was first visible at top -12 and 20
                                    // rows were put in front, row 23 is placed at -12, so the rows
                                    // on screen do not move.
                                    index += json_param.result_list.size();
                                    int top = listView.getChildAt(0).getTop();
                                    listView.setSelectionFromTop(index, top);
                                }

                                // 最後のページまで読んだら最下部までスクロールし、未読数をリセット
                                if (start_key.entrySet().size() == 0) {
                                    listView.setSelection(adapter.getCount() - 1);
                                    CommonUtil.getDefaultSharedPreferences(MessageChatActivity.this).edit().putInt("unread_chat_count_key", 0).apply();
                                }
                            } else {
                                // A result code other than "0", a missing json_param or an HTTP
                                // error shows a toast. start_key is left unchanged, so a later
                                // scroll asks for the same page again.
                                ToastUtil.showToast(MessageChatActivity.this, R.string.dialog_server_error);
                            }
                        } else {
                            ToastUtil.showToast(MessageChatActivity.this, R.string.dialog_server_error);
                        }
                    } else {
                        ToastUtil.showToast(MessageChatActivity.this, R.string.dialog_server_error);
                    }
                }
            }

            @Override
            public void onFailure() {
                // waitGetMessage is left as it is here; only a successful response acts on it.
                synchronized (mMessageList) {
                    isListLoad = false;
                    if (!isFirstGetMessage) {
                        isFirstGetMessage = true;
                        DialogUtil.ProgressDialogFragment.dissmisDialog(MessageChatActivity.this);
                    }

                }
                ToastUtil.showToast(MessageChatActivity.this, R.string.dialog_no_network);
            }
        });
    }


    /**
     * Removes every row whose id is empty, which is how sendMessage marks its local placeholder.
     * Callers must call notifyDataSetChanged afterwards for the list to update.
     */
    private void removeSendDummy() {
        Iterator<Chat> it = mMessageList.iterator();
        while (it.hasNext()) {
            Chat message = it.next();
            if (message.id.equals("")) {
                it.remove();
            }
        }
    }

    /**
     * Sends the typed text when uri is null, otherwise the image at uri. It sets isListLoad so
     * getMessage cannot start during the send, and shows a placeholder row at once. On success it
     * clears paging and reloads from the newest page. On a failure it restores the text, drops the
     * placeholder and shows an error dialog.
     */
    public void sendMessage(Uri uri) {
        synchronized (mMessageList) {
            if (!isListLoad) {
                isListLoad = true;
            }
        }
        // The field stays disabled until the request ends or an early return below turns it back
        // on.
        mMessageSendEditText.setEnabled(false);

        long now = CommonUtil.getCurrentTimeMillisDefaultSystemTime(this);
        String date = DateFormat.format("MM/dd(E)", now).toString();
        String time = DateFormat.format("kk:mm", now).toString();
        final Chat sendData = new Chat();
        // The empty id marks this row as the placeholder that removeSendDummy deletes.
        sendData.id = "";
        sendData.sender_type = 2;
        sendData.send_type = 2;
        sendData.content_type = 1;
        sendData.date_string = date;
        sendData.time_string = time;
        sendData.sender_name = "";
        // The field text is kept in the placeholder even for an image send, so a failed send can
        // put it back in the field.
        sendData.content = mMessageSendEditText.getText().toString();

        ChatData chat = new ChatData();
        Bitmap b;
        if (uri!=null) {
            sendData.content_type = 2;

            InputStream imageStream = null;
            try {
                // Opened here only to decode a bitmap; loadBinaryImage opens the uri a second time
                // to read the bytes that are sent.
                imageStream = getContentResolver().openInputStream( uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                synchronized (mMessageList) {
                    isListLoad = false;
                }
                mMessageSendEditText.setEnabled(true);
                return;
            }
            b = BitmapFactory.decodeStream(imageStream);
            BaseApplication.setCacheBitmap("dummy", b);
            try {
                imageStream.close();
                // If opening or reading fails, the send is abandoned before any row is added, and
                // the lock flag and field are restored.
                chat.content_image = loadBinaryImage( uri);
            } catch (Exception e) {
                e.printStackTrace();
                synchronized (mMessageList) {
                    isListLoad = false;
                }
                mMessageSendEditText.setEnabled(true);
                return;
            }
            chat.content = "";
            chat.content_type = 2;
            // Content typed as "image/png", or a path ending in "png" or "PNG", is sent as type 1.
            // Every other image, JPEG included, is sent as type 2.
            chat.image_type = "image/png".equals(getContentResolver().getType(uri)) || uri.getPath().endsWith("png") || uri.getPath().endsWith("PNG") ? 1 : 2;
        } else {
            chat.content_type = 1;
            chat.content = mMessageSendEditText.getText().toString();
        }
        chat.user_key = CommonUtil.getUserId(this);
        chat.device_id = CommonUtil.getGUID(this);
        PackageInfo pInfo = null;
        try {
            Application app = getApplication();
            pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //自分のデバイス情報を作成
        String device = "";
        String model = "";
        String os_version = "";
        String app_ver = "";
        device += "\n" + "device:" + Build.DEVICE;
        model += "\n" + "model :" + Build.MODEL;
        os_version += "\n" + "SDK   :" + Build.VERSION.SDK_INT;
        app_ver += "\n" + "APPVER:" + pInfo.versionName;


        chat.app_version = pInfo.versionName;
        chat.device_name = Build.DEVICE;
        chat.model_name = Build.MODEL;
        chat.os_version = Build.VERSION.SDK_INT + "";
        chat.os_type = 1;
        chat.platform_type = 1;

        // For a text message the field is cleared; the placeholder is shown before the request.
        // Every failure path below puts sendData.content back into the field and removes the
        // placeholder.
        if (uri == null) {
            mMessageSendEditText.setText("");
        }
        // The placeholder is added and the list is scrolled to its last row before the request, so
        // the message shows at once.
        mMessageList.add(sendData);
        ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
        // This dialog is dismissed in both callbacks below.
        DialogUtil.ProgressDialogFragment.showDialog(MessageChatActivity.this, getString(R.string.progress_dialog_message));
        ApiManager.getInstance().registChat(MessageChatActivity.this, chat, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
            @Override
            public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                synchronized (mMessageList) {
                    // Cleared before the reload so that the getMessage call below is not blocked.
                    isListLoad = false;
                }
                mMessageSendEditText.setEnabled(true);
                DialogUtil.ProgressDialogFragment.dissmisDialog(MessageChatActivity.this);
                if (response.isSuccessful()) {
                    BaseHttpResponse json_param = response.body().get("json_param");
                    if (json_param != null && json_param.result_code != null) {
                        if (json_param.result_code.equals("0")) {
                            // Clearing start_key makes getMessage fetch the newest page and
                            // replace the whole list, which also drops the placeholder row.
                            mPage = 0;
                            start_key = new HashMap();
                            mMaxPage = 1;
                            getMessage();
                            return;
                        }
                    }
                } else {
                    // The error body is parsed with Gson into UserKeyWrapper to read error_code.
                    // Only 60001 gets the image-error dialog; a parse failure or any other code
                    // falls through to the server-error handling below.
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            Converter<ResponseBody, ?> errorConverter =
                                    GsonConverterFactory.create().responseBodyConverter(UserKeyWrapper.class, new Annotation[0], null);
                            UserKeyWrapper error = (UserKeyWrapper) errorConverter.convert(errorBody);
                            if (error != null && error.json_param != null && error.json_param.error_code != null) {
                                if (error.json_param.error_code.equals("60001")){
                                    mMessageSendEditText.setText(sendData.content);
                                    removeSendDummy();
                                    ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
                                    adapter.notifyDataSetChanged();
                                    DialogUtil.showSimpleFragmentDialog(MessageChatActivity.this, "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.send_chat_image_error);
                                    return;
                                }
                            }
                        } catch (IOException e) {
                        }
                    }
                }
                // Reached for a result code other than "0", a missing json_param, or an HTTP error
                // without code 60001.
                mMessageSendEditText.setText(sendData.content);
                removeSendDummy();
                ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
                DialogUtil.showSimpleFragmentDialog(MessageChatActivity.this, "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
            }

            @Override
            public void onFailure() {
                // A network failure takes the same restore steps as a server error, but ends with
                // the no-network dialog.
                synchronized (mMessageList) {
                    isListLoad = false;
                }
                mMessageSendEditText.setText(sendData.content);
                removeSendDummy();
                ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
                mMessageSendEditText.setEnabled(true);
                DialogUtil.ProgressDialogFragment.dissmisDialog(MessageChatActivity.this);
                DialogUtil.showSimpleFragmentDialog(MessageChatActivity.this, "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After its own receiver is unregistered, the chat action is broadcast to this app's
        // package only, so any other receiver for that action in the app is notified as the screen
        // closes.
        unregisterReceiver(mReceiver);
        Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_ACTION_RECEVIE_CHAT");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
