package jp.co.evrerio.sleep.report;

import jp.co.evrerio.sleep.common.BaseActivity;

/**
 * Base of the report screens: the app's language, edge-to-edge layout and pause-aware posting of
 * BaseActivity, with the Activity's managed dialogs (showDialog/removeDialog/onCreateDialog).
 */
public class ReportBaseActivity extends BaseActivity {
}
