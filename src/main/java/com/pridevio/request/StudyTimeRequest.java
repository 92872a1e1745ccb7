/*
 * Asks the server for one user's interruption count and study duration for today and exposes both
 * as display text after run has reported success code 297; failures report 304.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class StudyTimeRequest extends BaseRequest {
	
        private String summary;
	
	private int userId;
	private int interruptTimes;
	private long studyDuration;

	/**
	 * This URL is a fixed path on AppConfig.SERVER, not a per-class lookup through
	 * AppConfig.getInstance().
	 */
	public StudyTimeRequest(int userId) {
            super(AppConfig.SERVER + "/find_today_interrupt_data.json");
            this.userId = userId;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getInterruptTimesText() {
		return String.valueOf(interruptTimes);
	}
	
	public String getStudyDurationText() {
		return String.valueOf(formatHours(studyDuration));
	}
	
	/**
	 * Divides seconds by 3600 to two decimals with rounding mode 4, which is
	 * BigDecimal.ROUND_HALF_UP; 5400 gives 1.5 and 100 gives 0.03, and the doubleValue step turns
	 * 1.50 into 1.5.
	 */
	public CharSequence formatHours(long sec) {
	    BigDecimal hour = new BigDecimal(3600L);
	    CharSequence hours = String.valueOf(new BigDecimal(sec).divide(hour, 2, 4).doubleValue());
	    return hours;
	}

	@Override
	public void run() {
		super.run();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(userId));
		try {
			String result = NetworkUtils.executeRequest(this, params);
            Log.d("info", "-----ReqGetStudyTime--result = " + result);
            // Missing keys fall back to 0 and still report success; an empty reply or an exception
            // while parsing reports 304.
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj != null) {
                	interruptTimes = resultObj.isNull("interrupt_times") ? 0 : resultObj
    						.optInt("interrupt_times");
		    		studyDuration = resultObj.isNull("study_duration") ? 0 : resultObj.optLong("study_duration");
                    notifyResult(297, this);
                }
            } else
                notifyResult(304, this);

        } catch (Exception e) {
            notifyResult(304, this);
            e.printStackTrace();
        }
		
	}
}
