package jp.co.evrerio.sleep.top;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.deepsleep.pokemedi.databinding.SmartpassWifiOffLayoutBinding;
import jp.co.evrerio.sleep.common.BaseActivity;

/**
 * Asks the user to turn Wi-Fi off before the au Smart Pass membership check, which works over the
 * mobile network only. Next opens the Smart Pass page in the browser.
 */
public class SmartPassWifiOffActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartpassWifiOffLayoutBinding binding = SmartpassWifiOffLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.wifiOffNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + getString(R.string.au_smartpass_domain) + "/")));
                } catch (ActivityNotFoundException e) {
                    // no browser; just close
                }
                finish();
            }
        });
    }
}
