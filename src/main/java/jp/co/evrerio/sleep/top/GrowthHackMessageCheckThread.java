/*
 * Background thread that downloads a Shift_JIS CSV of messages from the API server, groups its
 * rows by the first column, and stores them through GrowthHackDatabase. It does so only when the
 * server's Last-Modified time is newer than the one saved in default preferences, and it saves the
 * new time after the insert, so unchanged data is skipped on the next run. cancel() sets a
 * volatile flag that is polled between steps, so another thread can stop the work before anything
 * is written. Every exception is caught and printed, and the reader and response body are closed
 * in finally.
 */
package jp.co.evrerio.sleep.top;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.lib.opencsv.CSVReader;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;

import okhttp3.Request;
import okhttp3.Response;

public class GrowthHackMessageCheckThread extends Thread {

	private static final String TAG = "GrowthHackMessageCheckThread";
	
	private Context mContext;
	
	/**
	 * Volatile, so a cancel() call from another thread becomes visible to the checks inside this
	 * thread.
	 */
	private volatile boolean cancel;

    private SharedPreferences mDefaultPreferences;

    public GrowthHackMessageCheckThread(Context context) {
        super();
        this.mContext = context;
        this.mDefaultPreferences = CommonUtil.getDefaultSharedPreferences(context);
    }

    @Override
    public void run() {
        getGrowthHackMessage();
    }

    /**
     * Does not interrupt the blocking HTTP call; it takes effect at the next flag check.
     */
    public void cancel() {
        cancel = true;
    }


	private void getGrowthHackMessage() {
			Response response = null;
			CSVReader reader = null;
			try {

				Request request = new Request.Builder()
				.url(mContext.getString(R.string.api_url) + mContext.getString(R.string.growth_hack_message_text_web_path))
				.build();

				// execute blocks until the response arrives, which is acceptable because this runs
				// on its own thread.
				response = ApiManager.getInstance().getOkHttpClient().newCall(request).execute();

				if(response.isSuccessful()) {
					// Without Last-Modified there is no time to compare or save, so nothing is
					// stored.
					String lastModified = response.header("Last-Modified");
					if(lastModified == null) {
						return;
					}
					
	            	if(cancel) {
	                    return;
	            	}

		            CommonUtil.getDefaultSharedPreferences(mContext);
		            // A header that doesn't match CommonConsts.DATEFORMAT throws ParseException,
		            // which the catch below prints.
		            long date = CommonConsts.DATEFORMAT.parse(lastModified).getTime();

		            // With nothing saved, the default of 0 lets any later date through; an equal
		            // timestamp counts as not newer.
		            if(mDefaultPreferences.getLong("growth_hack_message_last_modified_date_key", 0) >= date) {
	            		// 保存済みのデータより新しくなければ処理しない
	            		return;
	            	}
		            
                    // "sjis" is the Java charset alias for Shift_JIS, the encoding of the
                    // downloaded CSV.
                    reader = new CSVReader(new InputStreamReader(new BufferedInputStream(response.body().byteStream()), "sjis"));
                    String[] array;

                    Map<String, List<String>> messageList = new HashMap<>();
                    while(true) {
                        array = reader.readNext();

                        if(array == null) {
                            break;
                        }

                    	if(cancel) {
		                    return;
                    	}
                        // break leaves only the loop, so rows grouped before the bad row are still
                        // inserted below.
                        if(array.length != 2) {
                            /* 不正なCSVなので処理中断 */
                            break;
                        }

                        // Worked example: rows ("a","x") and ("a","y") become the map entry "a"
                        // mapped to [x, y], keeping file order.
                        String type = array[0];
                        List<String> messageTgtList = messageList.get(type);
                        if(messageTgtList == null) {
                            messageTgtList = new ArrayList<>();
                            messageTgtList.add(array[1]);
                            messageList.put(type, messageTgtList);
                        } else {
                            messageTgtList.add(array[1]);
                        }
                    }

                    if(cancel) {
                        return;
                    }

                    GrowthHackDatabase db = new GrowthHackDatabase(mContext);

                    // Only groups whose key equals some MessageType.getType() are inserted; rows
                    // with any other first column are dropped.
                    for(GrowthHackDatabase.MessageType type : GrowthHackDatabase.MessageType.values()) {
                        List<String> targetList = messageList.get(type.getType());
                        if(targetList != null) {
                            db.insertMessage(targetList, type);
                        }
                    }

                    // Saved only after the inserts, so a failure or cancel earlier leaves the old
                    // time and the download is retried on the next run.
                    mDefaultPreferences.edit().putLong("growth_hack_message_last_modified_date_key", date).commit();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Errors while closing are ignored, because the work has already finished or
				// failed by this point.
				try {
					if(reader != null) {
						reader.close();
					}
					if(response != null && response.body() != null) {
						response.body().close();
					}
				} catch (IOException e) {
				}
			}
		
	}

}
