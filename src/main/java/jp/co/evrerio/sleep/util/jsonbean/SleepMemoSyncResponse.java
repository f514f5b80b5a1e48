/*
 * Response holding a list of SleepMemoMaster records alongside inherited result codes.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.util.List;

import jp.co.evrerio.sleep.sleepmemo.SleepMemoMaster;

public class SleepMemoSyncResponse extends BaseHttpResponse {
    public List<SleepMemoMaster> sleep_memo_master_list;
}
