/*
 * Shows and collects a user's profile attributes (area, birth year and month, gender, job,
 * activity level and mail address), either to finish registering a new account or to edit an
 * existing one, depending on the "type" argument. Values picked on screen go into the area, birth,
 * gender, job and lifeStrength fields, while account holds the values passed in or fetched by
 * loadAccount. The getters fall back from the picked values to account, so each picker opens on
 * the current value. Pickers are child fragments or dialogs that write back through setArea,
 * setSelectItem or directly into the fields, and each write ends in checkOKButton. The OK buttons
 * run completeInput, which validates the mail address and then calls postRegist to send the picked
 * values through ApiManager.
 */
package jp.co.evrerio.sleep.top;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.ToastUtil;
import jp.co.evrerio.sleep.util.WebViewActivity;
import jp.co.evrerio.sleep.util.jsonbean.Area;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.IdPass;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

import retrofit2.Call;
import retrofit2.Response;

public class InputUserAttributeFragment extends Fragment{
    private List<String> mCOntryCodeList;
    private List<String> mCOntryNameList;
    /**
     * Screen mode, decoded from the int "type" argument. REGIST and EDIT change which buttons
     * show, what the back arrow does and which API postRegist calls.
     */
    private LoginActivity.SelectInputType inputType;
    private IdPass tmpIdPass;
    /**
     * Set once the mail field's text changes, including the setText done in initUserAttribute.
     * postRegist considers sending a mail address only when this is true.
     */
    private boolean mailInputCheck;
    /**
     * Area picked on this screen, null until setArea or setSelectItem type 2 stores one. The area
     * loaded from account is only displayed and is never stored here.
     */
    private Area area;
    private Boolean sex;
    /**
     * Birth date picked in DatePickerDialogFragment, null until then.
     */
    private Calendar birth;
    /**
     * Job code as posted: a 1-based list position, except 100, which means the last entry of
     * user_attribute04_array.
     */
    private Integer job;
    /**
     * 1-based index into user_attribute03_array, written directly by SexSelectDialogFragment.
     */
    private Integer gender;
    /**
     * Activity level 1 to 4. postRegist turns it into the four intensity flags.
     */
    private Integer lifeStrength;

    /**
     * Account from the arguments, replaced by the server copy whenever loadAccount succeeds. The
     * getters read it when nothing has been picked yet.
     */
    private Account account;
    /**
     * Raised by setEidt. The next time the child back stack empties, the account is reloaded and
     * the activity result is set.
     */
    private boolean isEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the int "type" and a serializable "account". Without an
        // arguments bundle this line throws.
        inputType = LoginActivity.SelectInputType.valueOf(getArguments().getInt("type"));
        account = (Account)getArguments().getSerializable("account");
        mCOntryCodeList = Arrays.asList(getResources().getStringArray(R.array.contry_code_array));
        mCOntryNameList = Arrays.asList(getResources().getStringArray(R.array.contry_name_array));
        // Pickers, login editing and account deletion are pushed on the child back stack. Opening
        // one hides the keyboard, and returning here after setEidt refreshes the account.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(getChildFragmentManager().getBackStackEntryCount() != 0){
                    clearFocus();
                }else{
                    // isEdit is cleared before the reload so later back-stack changes do not
                    // reload again. The activity result becomes RESULT_OK even if the user then
                    // leaves with back.
                    if(isEdit){
                        isEdit = false;
                        loadAccount();
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment container attaches the returned view itself.
        View view = inflater.inflate(R.layout.input_user_attribute, null, false);
        view.setBackgroundResource(R.drawable.background);
        Toolbar toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the other handlers here, it ignores the tap when CommonUtil.oneClickEvent
                // returns false.
                if(!CommonUtil.oneClickEvent())
                    return;
                clearFocus();
                // In EDIT mode back finishes the whole activity. Otherwise it pops the parent
                // fragment manager's back stack, showing whatever was there before this form.
                if(inputType == LoginActivity.SelectInputType.EDIT){
                    getActivity().finish();
                }else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        toolbar.setTitle(R.string.user_attribute_title);
        ImageButton editButton = view.findViewById(R.id.editButton);
        Button okButton = view.findViewById(R.id.okButton);
        Button bottomOkButton = view.findViewById(R.id.bottomOKButton);

        // Registration shows the login identity from the arguments and keeps both OK buttons
        // disabled until checkOKButton sees all five attributes. Editing hides the bottom button
        // and fills every row from a fresh server fetch.
        if(inputType == LoginActivity.SelectInputType.REGIST){
            setName(view);
            editButton.setVisibility(View.GONE);
            okButton.setEnabled(false);
            bottomOkButton.setEnabled(false);
        }else {
            bottomOkButton.setVisibility(View.GONE);
            loadAccount();
        }
        setOnClick(view);
        return view;
    }

    /**
     * Labels how the user signs in. openid_type null, 0 or 100 shows the jukusui_id label with the
     * serial key from CommonUtil. Codes 1 to 5 show a provider name with account.user_name, and
     * any other code shows the jukusui_id label but still shows user_name.
     */
    private void setName(View view){
        TextView inputTypeView = view.findViewById(R.id.inputType);
        TextView serialIdView = view.findViewById(R.id.serialId);
        if (account.openid_type == null || account.openid_type == 100 || account.openid_type == 0) {
            inputTypeView.setText(getString(R.string.jukusui_id));
            serialIdView.setText(CommonUtil.getSerialKey(getActivity()));
        } else {
            switch (account.openid_type) {
                case 2:
                    inputTypeView.setText("X");
                    break;
                case 1:
                    inputTypeView.setText("Facebook");
                    break;
                case 5:
                    inputTypeView.setText("Apple");
                    break;
                case 3:
                    inputTypeView.setText("Google");
                    break;
                case 4:
                    inputTypeView.setText("LINE");
                    break;
                default:
                    inputTypeView.setText(getString(R.string.jukusui_id));
                    break;
            }
            serialIdView.setText(account.user_name);
        }
    }

    /**
     * Hides the soft keyboard if some view has focus, then moves focus onto the serialId text so
     * the mail field loses it. getView() must be non-null, so the view has to exist.
     */
    private void clearFocus(){
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        TextView serialId = getView().findViewById(R.id.serialId);
        serialId.requestFocus();
    }

    /**
     * Fetches the account and replaces the account field with the "json_param" entry. On
     * result_code "0" it refreshes the name labels and every attribute row. A missing entry or
     * result code, or an HTTP error, shows a server-error dialog; a network failure shows the
     * no-network dialog; any other result code leaves the screen as it was. Each callback
     * dismisses the progress dialog first.
     */
    public void loadAccount(){
        DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));
        ApiManager.getInstance().getAccount(getActivity(), new ApiManager.ResponseCallback<Map<String, Account>>() {
            @Override
            public void onResponse(Call<Map<String, Account>> call, Response<Map<String, Account>> response) {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                if(response.isSuccessful()){
                    account = response.body().get("json_param");

                    if(account == null || account.result_code == null) {
                        DialogUtil.BaseErrorDialogFragment.showDialog(getActivity(), R.string.title_error, R.string.dialog_server_error);
                        return;
                    }
                    switch (account.result_code){
                        case "0":
                            CommonUtil.DLog(getActivity(), "getAccount Succsess", "onResponse: OK");
                            setName(getView());
                            initUserAttribute(getView());
                            break;
                    }

                }else{
                    try {
                        CommonUtil.DLog(getActivity(), "getAccount ApiError", "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DialogUtil.BaseErrorDialogFragment.showDialog(getActivity(), R.string.title_error, R.string.dialog_server_error);
                }
            }

            @Override
            public void onFailure() {
                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                DialogUtil.BaseErrorDialogFragment.showDialog(getActivity(), R.string.title_error, R.string.dialog_no_network);
            }
        });
    }

    /**
     * Only marks the flag. The reload happens in the back-stack listener from onCreate once the
     * child stack empties.
     */
    public void setEidt(){
        isEdit = true;
    }

    /**
     * Displays the stored account values without copying them into the picked-value fields, so
     * checkOKButton and postRegist still treat them as unpicked.
     */
    private void initUserAttribute(final View view){
        Area area = new Area();
        area.area1 = account.area1;
        area.area2 = account.area2;
        area.full_area1 = account.full_area1;
        area.full_area2 = account.full_area2;
        area.lat = account.lat;
        area.lng = account.lng;

        setArea(area, view);

        // birth_y of null or 0 means no birth date. birth_m is 1-based, so a stored 1990 and 4
        // becomes Calendar month 3, which is April 1, 1990 at midnight.
        Calendar birth = null;
        if(account.birth_y != null && account.birth_y != 0) {
            birth = Calendar.getInstance(); // 月を０オリジンに↓
            birth.set(account.birth_y, account.birth_m - 1, 1, 0, 0, 0);
            birth.set(Calendar.MILLISECOND, 0);
        }
        setBirth(birth, view);

        setGender(account.gender, view);
        setJob(account.job, view);

        // The server keeps the activity level as four flags, and the first flag equal to 1 gives
        // the level. For example, intensity1=2 and intensity2=1 gives 2. With no flag at 1 the row
        // keeps its placeholder.
        Integer value = null;
        if(account.intensity1 != null && account.intensity1 == 1){
            value = 1;
        }else if(account.intensity2 != null && account.intensity2 == 1){
            value = 2;
        }else if(account.intensity3 != null && account.intensity3 == 1){
            value = 3;
        }else if(account.intensity4 != null && account.intensity4 == 1){
            value = 4;
        }
        setLifeStrength(value, view);

        EditText mailEditText = view.findViewById(R.id.mailEditText);
        // Setting the text fires the TextWatcher below, which sets mailInputCheck.
        if(account.mail_address != null){
            mailEditText.setText(account.mail_address);
        }

        // NetworkPolicy.NO_STORE keeps Picasso from writing the downloaded photo to its disk
        // cache.
        if(account.picture_url != null && !account.picture_url.isEmpty()){
            ImageView photo = view.findViewById(R.id.photo);
            BaseApplication.getInstance().getPicasso().load(account.picture_url)
                    .networkPolicy(NetworkPolicy.NO_STORE)
                    .into(photo);
        }
    }

    /**
     * Public entry that stores the area as the picked value and displays it. The private overload
     * only displays.
     */
    public void setArea(Area area){
        this.area = area;
        setArea(area, getView());
    }

    /**
     * Display rule: a non-empty full_area2 wins, translated through the location arrays for Japan
     * and shown as is otherwise. Failing that, full_area1 is shown, and failing that, the address
     * hint.
     */
    private void setArea(Area area, View view){
        TextView locationValue = view.findViewById(R.id.locationValue);
        if(area.full_area2 != null && area.full_area2.length() != 0) {
            // area1 must be non-null whenever full_area2 is non-empty. The comparison ignores
            // case, so "JP" matches too.
            if( area.area1.toLowerCase().equals("jp")){
                // 日本のみ
                String[] locationValues = getResources().getStringArray(R.array.location_value_array);
                // Each of the three value arrays is index-aligned with location_array, so a match
                // at position i in any of them shows locations[i]. For example, if full_area2
                // equals location_value_array2[5], the label becomes location_array[5]. With no
                // match, the raw full_area2 is shown below.
                String[] locations = getResources().getStringArray(R.array.location_array);
                for(int i =0; i < locationValues.length; i++){
                    if(locationValues[i].equals(area.full_area2)){
                        locationValue.setText(locations[i]);
                        checkOKButton(view);
                        return;
                    }
                }
                String[] locationValues2 = getResources().getStringArray(R.array.location_value_array2);
                for(int i =0; i < locationValues2.length; i++){
                    if(locationValues2[i].equals(area.full_area2)){
                        locationValue.setText(locations[i]);
                        checkOKButton(view);
                        return;
                    }
                }
                String[] locationValues3 = getResources().getStringArray(R.array.location_value_array3);
                for(int i =0; i < locationValues3.length; i++){
                    if(locationValues3[i].equals(area.full_area2)){
                        locationValue.setText(locations[i]);
                        checkOKButton(view);
                        return;
                    }
                }
            }
            // Reached for areas outside Japan and for Japanese values found in none of the three
            // arrays.
            locationValue.setText(area.full_area2);
        }else if(area.full_area1 != null && area.full_area1.length() != 0){
            locationValue.setText(area.full_area1);
        }else{
            locationValue.setText(getString(R.string.user_attribute_address_hint));
        }
        checkOKButton(view);
    }

    /**
     * Formats year and month with the ym_date_format pattern through
     * android.text.format.DateFormat. A null calendar leaves the row unchanged.
     */
    private void setBirth(Calendar cal,View view){
        TextView birthDayValue = view.findViewById(R.id.birtthDay);
        if(cal != null) {
            birthDayValue.setText(DateFormat.format(getString(R.string.ym_date_format), cal));
            checkOKButton(view);
        }
    }

    /**
     * value is 1-based and must lie between 1 and the length of user_attribute03_array, or the
     * array access throws. Null leaves the row unchanged.
     */
    private void setGender(Integer value, View view){
        if(value != null) {
            String[] genderArray = getResources().getStringArray(R.array.user_attribute03_array);
            TextView sexValueView = view.findViewById(R.id.sexValue);
            // 1から始まるため-1する
            int index = value - 1;
            sexValueView.setText(genderArray[index]);
            checkOKButton(view);
        }
    }

    /**
     * Job codes are 1-based positions, except 100, which stands for the last entry. With a 10-item
     * array, code 3 shows index 2, and code 100 becomes 10 and then index 9.
     */
    private void setJob(Integer value, View view){
        if(value != null) {
            String[] jobArray = getResources().getStringArray(R.array.user_attribute04_array);
            Integer index = value;
            if(index == 100){
                index = jobArray.length;
            }
            // 1から始まるため-1する
            --index;
            TextView jobValueView = view.findViewById(R.id.jobValue);
            jobValueView.setText(jobArray[index]);
            checkOKButton(view);
        }
    }

    /**
     * Levels 1 to 4 index the short label array at 0 to 3.
     */
    private void setLifeStrength(Integer value, View view){
        if(value != null) {
            String[] lifeStrengthArray = getResources().getStringArray(R.array.user_attribute05_short_array);
            TextView lifeStrengthValueView = view.findViewById(R.id.lifeStrengthValue);
            // 1から始まるため-1する
            int index = value - 1;
            lifeStrengthValueView.setText(lifeStrengthArray[index]);
            checkOKButton(view);
        }
    }

    /**
     * Wires every row and button. The attribute rows only open a picker; the value arrives later
     * through the picker's write-back.
     */
    private void setOnClick(View view){
        view.findViewById(R.id.locationLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtil.oneClickEvent())
                    return;
                // When location permission is missing, locationPermissionCheck starts a request
                // and onRequestPermissionsResult decides what opens next. The area search opens at
                // once only if permission is already granted.
                if(!locationPermissionCheck()) {
                    moveSearchArea();
                }
            }
        });
        view.findViewById(R.id.birthLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtil.oneClickEvent())
                    return;
                clearFocus();
                DatePickerDialogFragment.showDialog(InputUserAttributeFragment.this);
            }
        });
        view.findViewById(R.id.sexLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtil.oneClickEvent())
                    return;
                clearFocus();
                SexSelectDialogFragment.showDialog(InputUserAttributeFragment.this);
            }
        });
        view.findViewById(R.id.joBLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtil.oneClickEvent())
                    return;
                clearFocus();
                // The tag lookup stops a second picker being stacked while one is already shown.
                if(getChildFragmentManager().findFragmentByTag(SelectUserAttributeFragment.class.getName()) != null)
                    return;
                Fragment fragment = new SelectUserAttributeFragment();
                Bundle arg = new Bundle();
                // Type 0 makes setSelectItem treat the picked position as a job. "no" is the
                // current 0-based position, or -1 when none.
                arg.putInt("type",0);
                arg.putString("title", getString(R.string.user_attribute04));
                arg.putInt("no", getJob());
                arg.putStringArray("itemList",getResources().getStringArray(R.array.user_attribute04_array));
                fragment.setArguments(arg);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.addToBackStack(null)
                        .setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                                R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                        .add(R.id.fragmentLayout, fragment, SelectUserAttributeFragment.class.getName())
                        .commit();
            }
        });
        view.findViewById(R.id.lifeStrengthLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtil.oneClickEvent())
                    return;
                clearFocus();
                if(getChildFragmentManager().findFragmentByTag(SelectLifeStrengthFragment.class.getName()) != null)
                    return;
                Fragment fragment = new SelectLifeStrengthFragment();
                Bundle arg = new Bundle();
                // Current level as a 0-based position, or -1 when none. setSelectItem type 1 adds
                // the 1 back.
                arg.putInt("no", getLifeStrengh());
                fragment.setArguments(arg);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                transaction.addToBackStack(null)
                        .setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                                R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                        .add(R.id.fragmentLayout, fragment, SelectLifeStrengthFragment.class.getName())
                        .commit();
            }
        });
        // ログイン情報編集ボタン
        ImageButton editButton = view.findViewById(R.id.editButton);
        Button okButton = view.findViewById(R.id.okButton);
        Button bottomOkButton = view.findViewById(R.id.bottomOKButton);

        // Opens login-method editing over this form with the current account. The isEdit flag and
        // the back-stack listener handle the refresh after it closes.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtil.oneClickEvent())
                    return;
                Fragment fragment = new SelectLoginMethodFragment();
                Bundle arg = new Bundle();
                arg.putSerializable("account", account);
                arg.putInt( "type", LoginActivity.SelectInputType.EDIT.ordinal());
                fragment.setArguments(arg);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.addToBackStack(null)
                        .setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                                R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                        .add(R.id.fragmentLayout, fragment, SelectLoginMethodFragment.class.getName())
                        .commit();
            }
        });
        Button privacyPolicyButton = view.findViewById(R.id.privacyPolicy);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtil.oneClickEvent())
                    return;

                Locale locale = getResources().getConfiguration().getLocales().get(0);//端末の言語設定に依存
                if("GooglePlay".equals("GooglePlay")){
                    if(locale.getLanguage().equals(Locale.JAPAN.getLanguage())){
                        // 日本語
                    }
                }
                // The url extra is the page WebViewActivity loads. Because the two constant
                // strings compared below differ, it is the privacy_policy_url string resource.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if("GooglePlay".equals("AppPass")){
                    intent.putExtra("url", "file:///android_asset/html/policy.html");
                }else{
                    intent.putExtra("url", getString(R.string.privacy_policy_url));
                }
                startActivity(intent);
            }
        });
        // Both OK buttons do the same thing; the bottom one is visible only during registration.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeInput();
            }
        });
        bottomOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeInput();
            }
        });
        Button deleteAccountButton = view.findViewById(R.id.deleteAccountButton);
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CommonUtil.oneClickEvent())
                    return;

                DeleteAccountFragment fragment = new DeleteAccountFragment();

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.addToBackStack(null)
                        .setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                                R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                        .add(R.id.fragmentLayout, fragment, DeleteAccountFragment.class.getName())
                        .commit();
            }
        });
        // Account deletion is offered only when editing an existing account.
        if(inputType == LoginActivity.SelectInputType.EDIT){
            deleteAccountButton.setVisibility(View.VISIBLE);
        }

        EditText mailEditText = view.findViewById(R.id.mailEditText);
        // Only afterTextChanged does anything: it records that the mail field changed and rechecks
        // the OK buttons.
        mailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtil.DLog(getActivity(), "addTextChangedListener", "afterTextChanged");
                mailInputCheck = true;
                checkOKButton(getView());
            }
        });
        // Any editor action, such as the keyboard's done key, just hides the keyboard, and the
        // event is consumed.
        mailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                clearFocus();
                return true;
            }
        });
        // With saving off, the framework does not restore this field's text on recreation. Its
        // content comes only from initUserAttribute and typing.
        mailEditText.setSaveFromParentEnabled(false);
        mailEditText.setSaveEnabled(false);
    }

    /**
     * Validates a non-empty mail address and shows any error both under the field and in a dialog.
     * An empty field passes, and postRegist decides whether to send it.
     */
    private void completeInput(){
        if(!CommonUtil.oneClickEvent())
            return;
        clearFocus();

        EditText mailEditText = getView().findViewById(R.id.mailEditText);
        String errorText = null;
        if(mailEditText.getText().length() != 0) {
            String regex = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$";
            if (!Pattern.matches(regex, mailEditText.getText().toString())) {
                errorText = getString(R.string.user_attribute07_error1);
            }
            TextView textView = getView().findViewById(R.id.mailErrorTextView);
            if(errorText != null){
                textView.setText(errorText);
                textView.setVisibility(View.VISIBLE);
            }else {
                // A valid address hides an error message left from an earlier attempt.
                textView.setVisibility(View.GONE);
            }
        }
        if(errorText != null){
            DialogUtil.showErrorSimpleFragmentDialog(getActivity(), "error", getString(R.string.title_error),
                    errorText);
            return;
        }
        postRegist();
    }

    /**
     * Builds a fresh Account holding only what was picked on this screen plus the user key. It
     * then registers that account (REGIST) or edits the stored one (EDIT).
     */
    private void postRegist(){
        final Account postAccount = new Account();
        if(area != null) {
            postAccount.area1 = area.area1;
            postAccount.area2 = area.area2;
            postAccount.full_area1 = area.full_area1;
            postAccount.full_area2 = area.full_area2;
            postAccount.lat = area.lat;
            postAccount.lng = area.lng;
        }
        if(birth != null){
            postAccount.birth_y = birth.get(Calendar.YEAR);
            postAccount.birth_m = birth.get(Calendar.MONTH) + 1;    // 0originなので1足す
        }
        postAccount.gender = gender;
        postAccount.job = job;
        // Exactly one intensity flag is 1 and the rest are 2. For example, lifeStrength 3 gives 2,
        // 2, 1, 2.
        if(lifeStrength != null) {
            postAccount.intensity1 = lifeStrength == 1 ? 1 : 2;
            postAccount.intensity2 = lifeStrength == 2 ? 1 : 2;
            postAccount.intensity3 = lifeStrength == 3 ? 1 : 2;
            postAccount.intensity4 = lifeStrength == 4 ? 1 : 2;
        }
        // The address is sent only after the field changed. An empty field is sent only when the
        // account already had an address, so clearing a saved address posts an empty string, while
        // an empty field with no saved address posts nothing.
        if(mailInputCheck){

            EditText mailEditText = getView().findViewById(R.id.mailEditText);
            if(mailEditText.getText().length() != 0 || (account.mail_address != null && account.mail_address.length() != 0)) {
                postAccount.mail_address = mailEditText.getText().toString();
            }
        }
        postAccount.user_key = CommonUtil.getUserId(getActivity());
        // Registration also carries the login identity received in the arguments.
        if(inputType == LoginActivity.SelectInputType.REGIST){
            // アカウントの値を設定する
            postAccount.user_name = account.user_name;
            postAccount.openid_uid = account.openid_uid;
            postAccount.openid_type = account.openid_type;
            postAccount.pass_list = account.pass_list;
            postAccount.picture_url = account.picture_url;
            //　サーバーに保存
            DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));
            ApiManager.getInstance().registAccount(getActivity(), postAccount, new ApiManager.ResponseCallback<UserKeyWrapper>() {
                @Override
                public void onResponse(Call<UserKeyWrapper> call, Response<UserKeyWrapper> response) {
                    if(response.isSuccessful()){
                        UserKeyWrapper json_param = response.body();
                        if(json_param == null || json_param.json_param == null|| json_param.json_param.result_code == null) {
                            DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                            DialogUtil.showSimpleFragmentDialog(getActivity(), "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                            return;
                        }
                        switch (json_param.json_param.result_code){
                            case "0":
                                CommonUtil.DLog(getActivity(), "registAccountSuccsess", "onResponse: ok");
                                // On success the member flag, first-setting sync and
                                // first_boot_login_flag_key preference are set before the Adjust
                                // registration event is tracked.
                                CommonUtil.setMember(getActivity());

                                CommonUtil.setFirstSettingSync(getActivity());

                                CommonUtil.startSettingSync(getActivity());

                                CommonUtil.getDefaultSharedPreferences(getActivity())
                                        .edit()
                                        .putBoolean("first_boot_login_flag_key", true)
                                        .apply();
                                AdjustEvent adjustEvent = new AdjustEvent("ADJUST_REGIST_EVENT_TOKEN");
                                Adjust.trackEvent(adjustEvent);
                                // With a pass_list, a completion screen is added without a
                                // back-stack entry. Without one, registration ends through
                                // LoginActivity.finishLogin after a toast.
                                if(postAccount.pass_list != null){
                                    ((BaseActivity)getActivity()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Fragment fragment = new CompleteRegistFragment();
                                            Bundle arg = new Bundle();
                                            arg.putSerializable("account", account);
                                            arg.putInt( "type", LoginActivity.SelectInputType.REGIST.ordinal());
                                            fragment.setArguments(arg);

                                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                            transaction
                                                    .setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                                                            R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                                                    .add(R.id.fragmentLayout, fragment, CompleteRegistFragment.class.getName())
                                                    .commit();
                                        }
                                    });
                                    DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                                }else {
                                    ToastUtil.showToast(getActivity(), R.string.acount_login_complete);
                                    ((LoginActivity) getActivity()).finishLogin();
                                }
                                break;
                            // Any result code other than "0" is shown as a server error.
                            default:
                                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                                DialogUtil.showSimpleFragmentDialog(getActivity(), "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                                break;
                        }
                    }else{
                        try {
                            CommonUtil.DLog(getActivity(), "registAccount ApiError", "onResponse: " + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                    }

                }

                @Override
                public void onFailure() {
                    DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
                }
            });
        }else{
            // 編集時
            if(area == null && birth == null &&
                    job == null && gender == null &&
                    lifeStrength == null && postAccount.mail_address == null){
                // Nothing was picked and no mail is to be sent, so the activity closes without a
                // request.
                getActivity().finish();
                return;
            }
            DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));
            // A successful edit closes the activity with RESULT_OK. The progress dialog is
            // dismissed explicitly only on the error paths.
            ApiManager.getInstance().editAccount(getActivity(), postAccount, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
                @Override
                public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                    if(response.isSuccessful()){
                        BaseHttpResponse json_param = response.body().get("json_param");
                        if(json_param == null || json_param.result_code == null) {
                            DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                            DialogUtil.showSimpleFragmentDialog(getActivity(), "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                            return;
                        }
                        switch (json_param.result_code){
                            case "0":
                                ToastUtil.showToast(getActivity(), R.string.edit_complete);
                                CommonUtil.DLog(getActivity(), "editAccount Succsess", "onResponse: ok");
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                                break;
                            default:
                                DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                                DialogUtil.showSimpleFragmentDialog(getActivity(), "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                                break;
                        }
                    }else{
                        try {
                            CommonUtil.DLog(getActivity(), "editAccount ApiError", "onResponse: " + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                        DialogUtil.showSimpleFragmentDialog(getActivity(), "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_server_error);
                    }
                }

                @Override
                public void onFailure() {
                    DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
                    DialogUtil.showSimpleFragmentDialog(getActivity(), "error", android.R.drawable.ic_dialog_alert, R.string.title_error, R.string.dialog_no_network);
                }
            });
        }
    }

    /**
     * Enables both OK buttons once all five picked fields are set. It never disables them, and
     * values shown from the loaded account do not count. The mail field plays no part in the test.
     */
    private void checkOKButton(View view){
        if(area != null &&
            gender != null &&
            birth != null &&
            job != null &&
            lifeStrength != null){
            ((Button)getView().findViewById(R.id.okButton)).setEnabled(true);
            ((Button)view.findViewById(R.id.bottomOKButton)).setEnabled(true);
        }
    }

    /**
     * Returns the picked date first, then the account's year and month on day 1 at midnight, then
     * null. DatePickerDialogFragment opens on this value.
     */
    public Calendar getBirthDay(){
        Calendar cal = Calendar.getInstance();
        if(birth != null){
            return birth;
        }
        if(account.birth_y == null || account.birth_y == 0) {
            return null;
        }
        // 月を０オリジンに↓
        cal.set(account.birth_y, account.birth_m - 1, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Returns the picked gender first, then the account's.
     */
    public Integer getSex(){
        if(gender != null){
            return gender;
        }
        return account.gender;
    }

    /**
     * Receives a 0-based position from a picker: type 0 is a job, type 1 an activity level, and
     * type 2 a country from contry_code_array. With 10 jobs, position 9 becomes code 100 and
     * position 2 becomes code 3.
     */
    public void setSelectItem(int type, int no){
        if(type == 0){
            int size = getResources().getStringArray(R.array.user_attribute04_array).length;
            if(no == size-1){
                no = 100;
            }else{
                no += 1;
            }
            job = no;
            setJob(job, getView());
        }else if(type == 1){
            no = no+1;
            lifeStrength = no;
            setLifeStrength(lifeStrength, getView());
        }else if(type == 2){
            // A country pick clears the region and coordinates, so setArea shows only the country
            // name.
            String[] codes = getResources().getStringArray(R.array.contry_code_array);
            String[] names = getResources().getStringArray(R.array.contry_name_array);

            if(area == null){
                area = new Area();
            }
            area.area1 = codes[no];
            area.full_area1 = names[no];
            area.area2 = "";
            area.full_area2 = "";
            area.lat = null;
            area.lng = null;
            setArea(area, getView());
        }
        checkOKButton(getView());
    }

    /**
     * Returns the 0-based position of the picked or stored job, mapping code 100 to the last
     * position. With no job it returns -1.
     */
    public int getJob(){
        String[] jobArray = getResources().getStringArray(R.array.user_attribute04_array);
        int no;
        if(job != null) {
            if(job == 100){
                no = jobArray.length;
            }else{
                no = job;
            }
        }else if(account.job != null){
            if(account.job == 100){
                no = jobArray.length;
            }else{
                no = account.job;
            }
        }else{
            no = 0;
        }
        return no-1;
    }

    /**
     * Returns the level as a 0-based position, taken from the picked value or from the first
     * account flag equal to 1. Returns -1 when neither exists.
     */
    public int getLifeStrengh(){
        Integer value;
        if(lifeStrength != null) {
            value = lifeStrength;
        }else if(account.intensity1 != null && account.intensity1 == 1){
            value = 1;
        }else if(account.intensity2 != null && account.intensity2 == 1){
            value = 2;
        }else if(account.intensity3 != null && account.intensity3 == 1){
            value = 3;
        }else if(account.intensity4 != null && account.intensity4 == 1){
            value = 4;
        }else{
            value = 0;
        }
        return value - 1;
    }

    /**
     * Opens SetAreaFragment with the picked area, or one rebuilt from the account, as its "area"
     * argument. A second call while that fragment is present does nothing.
     */
    private void moveSearchArea() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        if(getChildFragmentManager().findFragmentByTag(SetAreaFragment.class.getName()) != null)
            return;
        Fragment fragment = new SetAreaFragment();
        Bundle arg = new Bundle();

        Area area = this.area;
        if(this.area == null){
            area = new Area();
            area.area1 = account.area1;
            area.area2 = account.area2;
            area.full_area1 = account.full_area1;
            area.full_area2 = account.full_area2;
            area.lat = account.lat;
            area.lng = account.lng;
        }
        arg.putSerializable("area", area);
        fragment.setArguments(arg);

        getChildFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                        R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                .add(R.id.fragmentLayout, fragment, SetAreaFragment.class.getName())
                .commit();
    }

    /**
     * Used when location access is refused: opens the list picker on country names. It pre-selects
     * the picked area's code, then the account's, then "jp", and position 0 if the code is not in
     * contry_code_array.
     */
    private void selectCountry(){
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        if(getChildFragmentManager().findFragmentByTag(SelectUserAttributeFragment.class.getName()) != null)
            return;


        String[] codes = getResources().getStringArray(R.array.contry_code_array);
        String[] names = getResources().getStringArray(R.array.contry_name_array);

        String current = null;
        if(area != null && area.area1 != null){
            current = area.area1;
        }
        if(current == null && account.area1 != null){
            current = account.area1;
        }
        if(current == null){
            current = "jp";
        }
        int defaultIndex = 0;
        for(int i = 0; i < codes.length; i++){
            if(codes[i].equals(current)){
                defaultIndex = i;
                break;
            }
        }

        Fragment fragment = new SelectUserAttributeFragment();
        Bundle arg = new Bundle();
        // Type 2 is the country branch of setSelectItem, which reads codes and names at the same
        // position.
        arg.putInt("type", 2);
        arg.putString("title", getString(R.string.user_attribute01_country_select_title));
        arg.putInt("no", defaultIndex);
        arg.putStringArray("itemList", names);
        fragment.setArguments(arg);

        getChildFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.nav_zoom_enter_anim, R.anim.nav_zoom_exit_anim,
                        R.anim.nav_zoom_pop_enter_anim, R.anim.nav_zoom_pop_exit_anim)
                .add(R.id.fragmentLayout, fragment, SelectUserAttributeFragment.class.getName())
                .commit();
    }

    /**
     * Returns true after starting a runtime request for coarse and fine location when coarse is
     * not granted. It also shows a progress dialog, which onRequestPermissionsResult dismisses.
     * Returns false when coarse location is already granted.
     */
    protected boolean locationPermissionCheck(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            DialogUtil.ProgressDialogFragment.showDialog(getActivity(), getString(R.string.progress_dialog_message));
            List<String> permissions = new ArrayList<>();
            // 権限が未許可なら権限の許可を求める
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // Request code 1 is the only case onRequestPermissionsResult acts on.
            requestPermissions(permissions.toArray(new String[0]), 1);
            return true;
        }
        return false;
    }

    /**
     * Dismisses the progress dialog first. The first location permission in the result then
     * decides: denied shows LocationPermissionAllowFragment, granted opens the area search. An
     * empty result, as when the request is interrupted, does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtil.ProgressDialogFragment.dissmisDialog(getActivity());
        switch (requestCode) {
            case 1:{
                // 取得した結果によってボタンの挙動をかえる
                for (int i = 0, type = 0; i < permissions.length; i++) {
                    // i and type advance together, so grantResults is read at the same position as
                    // the permission name being checked.
                    if ((permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                            || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                                && grantResults[type] != PackageManager.PERMISSION_GRANTED) {
                        ((BaseActivity)getActivity()).post(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity)getActivity()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocationPermissionAllowFragment fragment = new LocationPermissionAllowFragment();
                                        fragment.setCancelable(false);
                                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                                        fragmentTransaction.add(fragment, LocationPermissionAllowFragment.class.getName());
                                        // The dialog is added only after two nested
                                        // BaseActivity.post calls. commitAllowingStateLoss keeps
                                        // the commit from throwing if state was already saved.
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                });
                            }
                        });
                        return;
                    }else if ((permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                            || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                                && grantResults[type] == PackageManager.PERMISSION_GRANTED) {
                        moveSearchArea();
                        return;
                    }
                    type++;
                }
            }
            default:
                break;
        }
    }

    /**
     * Single-choice gender dialog. showDialog removes any attached instance with the same tag
     * before adding a new one.
     */
    public static class SexSelectDialogFragment extends DialogFragment {
        public static void showDialog(Fragment fragment) {
            FragmentManager manager = fragment.getChildFragmentManager();
            SexSelectDialogFragment oldfragment = (SexSelectDialogFragment) manager.findFragmentByTag((SexSelectDialogFragment.class.getName()));
            FragmentTransaction transaction = manager.beginTransaction();
            if (oldfragment != null) {
                transaction.remove(oldfragment);
            }
            transaction.add(new SexSelectDialogFragment(), SexSelectDialogFragment.class.getName());
            transaction.commit();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String[] genderArray = getResources().getStringArray(R.array.user_attribute03_array);
            final InputUserAttributeFragment fragment = (InputUserAttributeFragment) getParentFragment();

            int no;
            // Pre-selects item 0 for gender 1, item 1 for any other value, and nothing (-1) when
            // no gender is known.
            if(fragment.getSex() == null){
                no = -1;
            }else{
                no = fragment.getSex() == 1 ? 0 : 1;
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.user_attribute03))
                    .setSingleChoiceItems(genderArray, no, new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int no) {
                            // Taps arriving while the dialog is not resumed are ignored. Otherwise
                            // the 1-based gender is stored straight into the parent, displayed,
                            // and the dialog closes.
                            if (!isResumed())
                                return;
                            fragment.gender = no+1;
                            fragment.setGender(fragment.gender, fragment.getView());
                            dialogInterface.dismiss();
                        }
                    }).create();
            return dialog;
        }
    }

    /**
     * Year-and-month picker built on a DatePicker with its day spinner hidden. The chosen date is
     * written into the parent's birth field.
     */
    public static class DatePickerDialogFragment extends DialogFragment {

        public static void showDialog(Fragment fragment) {
            FragmentManager manager = fragment.getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            DatePickerDialogFragment oldfragment = (DatePickerDialogFragment) manager.findFragmentByTag((DatePickerDialogFragment.class.getName()));
            if (oldfragment != null) {
                transaction.remove(oldfragment);
            }
            transaction.add(new DatePickerDialogFragment(), DatePickerDialogFragment.class.getName());
            transaction.commit();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final InputUserAttributeFragment fragment = (InputUserAttributeFragment) getParentFragment();
            // Header text, with the month shown 1-based: year 2004 and Calendar month 5 give
            // "2004", the year label, " 6" and the month label.
            String format = "%4d" + getString(R.string.label_year) + "%2d" + getString(R.string.label_month);
            LayoutInflater inflater = fragment.getLayoutInflater();
            View dialog_view = inflater.inflate(R.layout.date_picker_dialog2, null);
            Calendar cal = fragment.getBirthDay();
            // With no known birth date, the picker opens 20 years before today.
            if (cal == null) {
                cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -20);
            }
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);

            ((TextView) dialog_view.findViewById(R.id.time)).setText(String.format(format, year, month + 1));

            final DatePicker dPicker = (DatePicker) dialog_view.findViewById(R.id.datepicker);
            // savedInstanceStateをfalseに設定する。
            NumberPicker npDay = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            npDay.setSaveFromParentEnabled(false);
            npDay.setSaveEnabled(false);
            NumberPicker npMonth = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android"));
            npMonth.setSaveFromParentEnabled(false);
            npMonth.setSaveEnabled(false);
            NumberPicker npYear = (NumberPicker) dPicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
            npYear.setSaveFromParentEnabled(false);
            npYear.setSaveEnabled(false);


            // The day is fixed to 1, so only year and month carry meaning.
            dPicker.updateDate(year, month, 1);
            // 最大値最小値を設定する
            Calendar maxCal = Calendar.getInstance();
            maxCal.setTimeInMillis(System.currentTimeMillis());
            // The latest selectable date is the current moment.
            dPicker.setMaxDate(maxCal.getTimeInMillis());

            Calendar minCal = Calendar.getInstance();
            // Calendar months are zero-based, so the earliest selectable date is 1 February 1900,
            // with the time of day taken from now.
            minCal.set(1900, 1, 1);
            dPicker.setMinDate(minCal.getTimeInMillis());

            // When the dummy view gains focus, the keyboard is hidden.
            dialog_view.findViewById(R.id.dummyFoucus)
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    });

            // 日付を消す
            dPicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.user_attribute02)
                    .setView(dialog_view)
                    .setPositiveButton(R.string.label_set, new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Nothing is written if this dialog fragment is detached when the
                            // button is tapped.
                            if (DatePickerDialogFragment.this.isDetached()) {
                                return;
                            }
                            // Stores the picked date at midnight and then displays it, which also
                            // rechecks the OK buttons.
                            Calendar cal = Calendar.getInstance();
                            cal.set(dPicker.getYear(), dPicker.getMonth(), dPicker.getDayOfMonth(),
                                    0, 0, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            fragment.birth = cal;
                            fragment.setBirth(fragment.birth, fragment.getView());
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
            return dialog;
        }
    }

    /**
     * Explains why location is needed after a refusal. When Android says a rationale should be
     * shown, the positive button asks again through locationPermissionCheck; otherwise it opens
     * this app's system settings page. Close falls back to picking a country in both cases.
     */
    public static class LocationPermissionAllowFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Add action buttons
            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)){
                builder.setMessage(R.string.location_permission_allow_dialog_message)
                        .setPositiveButton(R.string.permission_allow_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ((InputUserAttributeFragment) getParentFragment()).locationPermissionCheck();
                            }
                        })
                        .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ((InputUserAttributeFragment) getParentFragment()).selectCountry();
                            }
                        });
            }else {
                builder.setMessage(R.string.location_permission_allow_dialog_message2)
                        .setPositiveButton(R.string.permission_allow_dialog_setting, new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int id) {
                                 // ACTION_APPLICATION_DETAILS_SETTINGS with a package URI opens
                                 // this app's details screen, and FLAG_ACTIVITY_NEW_TASK starts it
                                 // in its own task.
                                 Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                 intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                 startActivity(intent);
                             }
                         })
                         .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int id) {
                                 ((InputUserAttributeFragment) getParentFragment()).selectCountry();
                             }
                         });
            }
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
