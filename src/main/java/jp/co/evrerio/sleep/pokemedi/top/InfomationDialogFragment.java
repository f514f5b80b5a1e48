/*
 * Shows a full-window information menu whose rows do one of several things: open bundled or remote
 * help pages in WebViewActivity, reopen dialogs managed by the activity or other dialog fragments,
 * open an external page, or close the menu and ask TopActivity to reload billing. The hosting
 * activity must be a TopActivity, because onCreateDialog casts to it and reads its inventory. A
 * status line reports billing state in a fixed order: an active subscription first, then a failed
 * or missing check, otherwise a count of owned sound items. Some rows are hidden depending on
 * subscription state or on the device locale.
 */
package jp.co.evrerio.sleep.pokemedi.top;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.pocketmedicaapps.act.AppsBillingCheck;
import jp.co.evrerio.sleep.pokemedi.billing.util.Inventory;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.pokemedi.util.WebViewActivity;

public class InfomationDialogFragment extends DialogFragment {
    
    /**
     * Removes any instance already added under the class-name tag and adds a new one in the same
     * transaction, so at most one copy is attached. commitAllowingStateLoss lets this run even
     * after the activity has saved its state, with the risk that the change is lost if the
     * activity is restored.
     */
    public static void showDialog(FragmentActivity activity) {

        FragmentManager fm = activity.getSupportFragmentManager();
        
        FragmentTransaction ft = fm.beginTransaction();
        
        InfomationDialogFragment dialog = (InfomationDialogFragment) fm.findFragmentByTag(InfomationDialogFragment.class.getName());
        
        if(dialog != null) {
            ft.remove(dialog);
        }
        
        dialog = new InfomationDialogFragment();
        ft.add(dialog,InfomationDialogFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    
        // Rechecked on every resume, not only at creation, so this row is hidden whenever a
        // subscription is found as the dialog returns to the foreground.
        View menu6 = getDialog().findViewById(R.id.menu_layout06);
        TopActivity activity = (TopActivity)getActivity();
        if(AppsBillingCheck.isSubscriptionPurchased(getActivity())) {
            menu6.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        TopActivity activity = (TopActivity)getActivity();
        
        // Uses a no-title-bar activity theme rather than a dialog theme. The layout must contain
        // every menu_layout id used below; otherwise findViewById returns null and
        // setOnClickListener throws.
        Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar);
        // タイトルを非表示
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // レイアウトの指定
        dialog.setContentView(R.layout.infomation_dialog);
        
        View menu1 = dialog.findViewById(R.id.menu_layout01);
        menu1.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Loads a bundled page from the app's assets. The folder comes from the
                // help_html_assets_path string resource, so it can vary with the resource
                // configuration.
                intent.putExtra("url","file:///android_asset/" + getString(R.string.help_html_assets_path) + "/information.html");
                startActivity(intent);
            }
        });
        
        View menu2 = dialog.findViewById(R.id.menu_layout02);
        menu2.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url",getString(R.string.help_url) + "/index.html");
                startActivity(intent);
            }
        });
        
        View menu3 = dialog.findViewById(R.id.menu_layout03);
        menu3.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // removeDialog drops the activity's cached dialog for this id, so showDialog
                // builds it again through onCreateDialog instead of reusing the old instance. The
                // same pattern applies to id 4 below.
                getActivity().removeDialog(9);
                getActivity().showDialog(9);
            }
        });
        
        View menu4 = dialog.findViewById(R.id.menu_layout04);
        menu4.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
               DialogUtil.InfomationDialogFragment.showDialog(getActivity());
            }
        });
        
        View menu5 = dialog.findViewById(R.id.menu_layout05);
        menu5.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                getActivity().removeDialog(4);
                getActivity().showDialog(4);
            }
        });
        
        View menu7 = dialog.findViewById(R.id.menu_layout07);
        // Compares the whole locale, so only Japanese language with Japan as the country keeps
        // this row. A plain ja locale with no country hides it, as does any other locale.
        if(!Locale.JAPAN.equals(getResources().getConfiguration().locale)){
            menu7.setVisibility(View.GONE);
        }
        menu7.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://vendor.example/"));
                getActivity().startActivity(i);
            }
        });
        
        View menu8 = dialog.findViewById(R.id.menu_layout08);
        menu8.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Closes this menu, then asks TopActivity to reload billing, using the activity
                // captured when the dialog was built.
                dismiss();
                activity.billingReload();
            }
        });
        
        View menu9 = dialog.findViewById(R.id.menu_layout09);
        if(!Locale.JAPAN.equals(getResources().getConfiguration().locale)){
            menu9.setVisibility(View.GONE);
        }
        menu9.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url",getString(R.string.hint_url));
                startActivity(intent);
            }
        });
    
    
        Inventory inventory = activity.getInventory();
        TextView billingStatsTextView = (TextView)dialog.findViewById(R.id.billingStatsText);
        // An active subscription takes precedence. A null inventory or a recorded purchase-check
        // error is shown only when no subscription is found.
        if(AppsBillingCheck.isSubscriptionPurchased(getActivity())) {
            billingStatsTextView.setText(R.string.regist_pocketmedica);
        }
        else if(inventory == null || AppsBillingCheck.isPurchaseCheckError(getActivity())) {
            billingStatsTextView.setText(R.string.billing_check_faild);
        }
        else {
            String stats = "";
            List<String> allOwnedSkus = inventory.getAllOwnedSkus();
            int countBillingSound = 0;
            // Owned SKUs whose ids end in .mp4 count as sound items. For owned ids a.mp4, b.mp4
            // and c, the count is 2, and the text becomes billing_sound_item formatted with 2.
            for(String id : allOwnedSkus) {
                if(id.endsWith(".mp4")) {
                    countBillingSound++;
                }
            }
            if(countBillingSound != 0) {
                if(stats.length() != 0) {
                    stats = new StringBuilder(stats).append("+").toString();
                }
                stats = new StringBuilder(stats).append(getString(R.string.billing_sound_item,countBillingSound)).toString();
            }
            // With no matching SKUs, stats stays empty and falls back to the not-billed message.
            if(stats.length() == 0) {
                stats = getString(R.string.not_billing);
            }
            billingStatsTextView.setText(stats);
        }
        return dialog; 
    }
}
