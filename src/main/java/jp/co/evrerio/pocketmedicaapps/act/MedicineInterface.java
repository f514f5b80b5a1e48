/*
 * Holds the shared preference keys, the subscription type sent to the billing service, the member
 * result codes, and the package and action names used to reach the home app's service.
 */
package jp.co.evrerio.pocketmedicaapps.act;

public class MedicineInterface {


	/* --------------------
	 * 	Common
	 --------------------*/
	public static final boolean APP_TYPE = true;

	/**
	 * With APP_TYPE true this picks SUBSCRIPTION_1, so 0 is what checkBilling receives; the
	 * private constants are compile-time constants, so the forward reference still yields 0.
	 */
	public static final int SUBSCRIPTION_TYPE = ( APP_TYPE ) ? MedicineInterface.SUBSCRIPTION_1 : MedicineInterface.SUBSCRIPTION_3;
	private static final int SUBSCRIPTION_1 = 0;
	private static final int SUBSCRIPTION_2 = 1;
	private static final int SUBSCRIPTION_3 = 2;

	public static final String SHARED_PREFERENCES_KEY_ACTIVATION_FLAG = "ACTIVATION_FLAG";
	public static final String MEDICINE_PREFERENCES = "MedicinePreferences";
	public static final String SHARED_PREFERENCES_KEY_EXPIRATION_DATE = "EXPIRATION_DATE";

	public static final int MONTHLY_APP_MEMBER = 1;
	public static final int MONTHLY_APP_NOT_MEMBER = 2;
	public static final int MONTHLY_APP_OTHER = 3;

	public static final String PURCHASE_SUCCESS_PUCH = "jp.co.evrerio.pocketmedicaapps.PURCHASE_SUCCESS";
	public static final String HOMEAPP_PACKAGE_NAME = "jp.co.evrerio.pocketmedicaapps";
	public static final String BILLING_SERVICE = "jp.co.evrerio.pocketmedicaapps.bindservice.IBillingCheckService";

}
