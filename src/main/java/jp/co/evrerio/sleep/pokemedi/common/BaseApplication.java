/*
 * Sets the UI language when the app starts. On first launch it stores "0" for a ja_JP device
 * locale or "1" otherwise; later launches map the stored value to Japan or US and treat any
 * non-Japanese device locale as US. Only when the two differ does it override the resource
 * configuration and start TrackingWidgetService.
 */
package jp.co.evrerio.sleep.pokemedi.common;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.pokemedi.widget.TrackingWidgetService;
import jp.co.evrerio.sleep.common.CommonConsts;

public class BaseApplication extends Application{
    @Override
    public void onCreate() {
		super.onCreate();

		SharedPreferences commonSettingPreference = getSharedPreferences(CommonConsts.PREFERENCE_ALARM_COMMON, MODE_PRIVATE);


		//初回起動ならば言語設定を行う
		if(!commonSettingPreference.contains(this.getString(R.string.setting_common_language_key))) {

			Locale locale = this.getResources().getConfiguration().locale;

			// Locale.equals compares language and country, so a device set to plain "ja" with no
			// JP country is stored as "1".
			if (locale.equals(Locale.JAPAN)) {

				commonSettingPreference.edit().putString(getString(R.string.setting_common_language_key), "0").commit();

			} else {

				commonSettingPreference.edit().putString(getString(R.string.setting_common_language_key), "1").commit();
			}

		} else {

			String index = commonSettingPreference.getString(getString(R.string.setting_common_language_key), "1");

			Locale defaultlocale = this.getResources().getConfiguration().locale;

			if(!defaultlocale.equals(Locale.JAPAN)) {
				defaultlocale = Locale.US;
			}

			Locale locale;

			if(index.equals("0")) {

				locale = Locale.JAPAN;

			} else {

				locale = Locale.US;
			}

			// For example, a ja_JP device with "1" stored compares JAPAN with US and switches,
			// while a fr_FR device with "1" sees US on both sides and changes nothing.
			if(!defaultlocale.equals(locale)){

				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, null);

				// ウィジェット
				Intent intent = new Intent(this, TrackingWidgetService.class);
				this.startService(intent);
			}
		}
    }
}
