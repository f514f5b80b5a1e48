/*
 * Shows the SmartPass description screen, opens an alert dialog at creation, and offers three
 * paths: authenticating (through the Wi-Fi-off screen), declining, or going to the premium
 * introduction. When CommonUtil reports an unexpired SmartPass, the choice buttons switch to an
 * already-authenticated state. A "first" intent extra makes creation and destruction log analytics
 * events.
 */
package jp.co.evrerio.sleep.top;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.util.CommonUtil;

public class SmartPassDescriptionActivity extends BaseActivity {
    /**
     * Read once from the intent extra "first", defaulting to false. Both onCreate and onDestroy
     * check it to decide whether to log.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartpass_description_layout);
        isFirst = getIntent().getBooleanExtra("first", false);
        if (isFirst) {
            FirebaseAnalytics.getInstance(this).logEvent("FirstSmartPassDescription", null);
        }
        findView();
        // The alert is shown on every onCreate. alertButton can show it again later.
        new SmartPassAlertFragment().show(getSupportFragmentManager(), SmartPassAlertFragment.class.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFirst) {
            // First boot complete.
            FirebaseAnalytics.getInstance(this).logEvent("fisrt_boot_complete", null);
        }
    }

    private void findView() {
        ((Button) findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View firstShowSmartPassLayout = findViewById(R.id.firstShowSmartPassLayout);
        View menuShowSmartPassLayout = findViewById(R.id.menuShowSmartPassLayout);

        Button smartPassYes = (Button) findViewById(R.id.smartPassYes);
        Button smartPassNo = (Button) findViewById(R.id.smartPassNo);

        // The "don't know" button and the "yes" button open the same SmartPassWifiOffActivity.
        Button dontKnow = (Button)findViewById(R.id.smartPassDontKnow);
        dontKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartPassDescriptionActivity.this, SmartPassWifiOffActivity.class);
                startActivity(intent);

            }
        });
        // When this returns true, "yes" is disabled and relabelled, and "no" and "don't know" are
        // hidden, leaving no path to authenticate again.
        if (CommonUtil.isNotExpairDateSmartPass(this)) {
            // 認証済み.
            smartPassYes.setEnabled(false);
            smartPassYes.setText("auIDで認証済み");
            smartPassNo.setVisibility(View.GONE);
            dontKnow.setVisibility(View.GONE);
        }
        smartPassYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartPassDescriptionActivity.this, SmartPassWifiOffActivity.class);
                startActivity(intent);
            }
        });
        smartPassNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the decline through CommonUtil before closing the screen.
                CommonUtil.setNoSmartPass(SmartPassDescriptionActivity.this);
                finish();
            }
        });
        Button premiumView = (Button) findViewById(R.id.showPremium);
        premiumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the event and stores 12 in the application-wide analyticsBillingRoteType
                // field before opening the premium screen. This screen then finishes.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SmartPassDescriptionActivity.this);
                mFirebaseAnalytics.logEvent("show_premium_form_smartpass", null);
                ((BaseApplication) getApplication()).analyticsBillingRoteType = 12;

                Intent intent = new Intent(SmartPassDescriptionActivity.this, PremiumIntroductionActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button alertButton = (Button) findViewById(R.id.alertButton);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SmartPassAlertFragment().show(getSupportFragmentManager(), SmartPassAlertFragment.class.getName());
            }
        });
    }

    /**
     * The class is public static, so the fragment manager can recreate it through its no-argument
     * constructor.
     */
    public static class SmartPassAlertFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.smartpass_alert_dialog_title)
                    .setMessage(R.string.smartpass_alert_dialog_message)
                    .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK closes the host activity only when isSmartPassLimit is true.
                            // Otherwise just the dialog is dismissed.
                            if (CommonUtil.isSmartPassLimit(getActivity())) {
                                getActivity().finish();
                            }
                        }
                    });
            return builder.create();
        }
    }

}
