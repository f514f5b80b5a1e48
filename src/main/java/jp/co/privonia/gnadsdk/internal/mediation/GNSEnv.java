/*
 * Holds environment settings in one lazily created shared instance: a test flag, an ad-network
 * test flag, two test base URLs, a connection type and two log-reporting switches.
 * applyManifestMetaData reads the app's manifest meta-data and routes each known key that is
 * present through the matching setter, so an absent key leaves the current value untouched.
 * Setters return the instance so calls can be chained. The string setters ignore null or empty
 * input, so once a string is set it cannot be cleared through them.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

public class GNSEnv {

	/**
	 * All three strings stay null until a non-empty value is set.
	 */
	private String testSdkBaseUrl;
	private String testNadSdkBaseUrl;
	private String connectionType;
	/**
	 * Starting values, kept when the manifest lacks the key: logging starts enabled and every
	 * other flag starts off.
	 */
	private boolean testMode = false;
	private boolean adnwTestMode = false;
	private boolean logEnabled = true;
	private boolean logTestMode = false;
	
	private static GNSEnv instance;

	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls return
	 * that same object with its current settings.
	 */
	public static synchronized GNSEnv getInstance() {
		if (instance == null) {
			instance = new GNSEnv();
		}
		return instance;
	}

	/**
	 * sets configuration via manifest
	 *
	 */
	public GNSEnv applyManifestMetaData(Context context) {

		// A null context skips all reading and returns the instance unchanged.
		if(context != null) {
			try {
				GNAdLogger logger = GNAdLogger.getInstance();
				logger.debug("Env", "GNSEnv setManifestMetaData()");

				// GET_META_DATA is needed for ApplicationInfo.metaData to be filled; if the
				// package name lookup fails, the trace is printed and the method still returns
				// this.
				ApplicationInfo app = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				if (app.metaData != null) {
					logger.debug("Env", "GNSEnv setManifestMetaData() metaData exists");

					// Each key is checked with get() first, so only keys actually present override
					// a value; getBoolean also falls back to its default when the stored value is
					// not a boolean.
					if (app.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_mode") != null) {
						setTestMode(app.metaData.getBoolean("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_mode", false));
						logger.debug("Env", "gnsenv.test_mode=" + isTestMode());
					}
					if (app.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_sdk_base_url") != null) {
						setTestSdkBaseUrl(app.metaData.getString("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_sdk_base_url"));
						logger.debug("Env", "gnsenv.test_sdk_base_url=" + getTestSdkBaseUrl());
					}
					if (app.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_nad_sdk_base_url") != null) {
						setTestNadSdkBaseUrl(app.metaData.getString("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.test_nad_sdk_base_url"));
						logger.debug("Env", "gnsenv.test_nad_sdk_base_url=" + getTestNadSdkBaseUrl());
					}
					if (app.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.adnw_test_mode") != null) {
						setAdnwTestMode(app.metaData.getBoolean("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.adnw_test_mode", false));
						logger.debug("Env", "gnsenv.adnw_test_mode=" + isAdnwTestMode());
					}
					if (app.metaData.get("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.connection_type") != null) {
						setConnectionType(app.metaData.getString("jp.co.privonia.gnadsdk.internal.mediation.gnsenv.connection_type"));
						logger.debug("Env", "gnsenv.connection_type=" + getConnectionType());
					}
					if (app.metaData.get("jp.co.privonia.gnadsdk.internal.logreporter.logenabled") != null) {
						setLogEnabled(app.metaData.getBoolean(
								"jp.co.privonia.gnadsdk.internal.logreporter.logenabled", true));
						logger.debug("Env", "logreporter.logenabled=" + isLogEnabled());
					}
					// The true default applies only when the key exists with a non-boolean value;
					// an absent key keeps the field's false.
					if (app.metaData.get("jp.co.privonia.gnadsdk.internal.logreporter.test_mode") != null) {
						setLogTestMode(app.metaData.getBoolean(
								"jp.co.privonia.gnadsdk.internal.logreporter.test_mode", true));
						logger.debug("Env", "logreporter.test_mode=" + isLogTestMode());
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public GNSEnv setTestNadSdkBaseUrl(String baseUrl) {
		// Null or empty input is ignored, keeping any earlier URL.
		if (baseUrl != null && baseUrl.length() > 0) {
			testNadSdkBaseUrl = baseUrl;
		}
		return this;
	}
	
	public GNSEnv setTestSdkBaseUrl(String baseUrl) {
		if (baseUrl != null && baseUrl.length() > 0) {
			testSdkBaseUrl = baseUrl;
		}
		return this;
	}
	
	public GNSEnv setTestMode(boolean mode) {
		testMode = mode;
		return this;
	}
	
	public boolean isTestMode() {
		return testMode;
	}
	
	public String getTestNadSdkBaseUrl() {
		return testNadSdkBaseUrl;
	}
	
	public String getTestSdkBaseUrl() {
		return testSdkBaseUrl;
	}
	
	public boolean isLogTestMode() {
		return logTestMode;
	}
	
	public String getConnectionType() {
		return connectionType;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public GNSEnv setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
		return this;
	}

	public GNSEnv setLogTestMode(boolean logTestMode) {
		this.logTestMode = logTestMode;
		return this;
	}

	public boolean isAdnwTestMode() {
		return adnwTestMode;
	}

	public GNSEnv setAdnwTestMode(boolean mode) {
		adnwTestMode = mode;
		return this;
	}

	public GNSEnv setConnectionType(String connectionType) {
		if (connectionType != null && connectionType.length() > 0) {
			this.connectionType = connectionType;
		}
		return this;
	}
}
