/*
 * Response carrying one memo_timestamp long, which defaults to 0.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class SleepMemoSendResponse extends BaseHttpResponse {
    public long memo_timestamp;
}
