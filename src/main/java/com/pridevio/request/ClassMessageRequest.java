/*
 * Fetches every message of one class for a student and turns the JSON reply into MessageInfo
 * objects. The constructor fixes the class and the user and creates an empty list. run then sends
 * the parameters through NetworkUtils, checks the reply's flag, lets parseMessages append to the
 * list and calls notifyResult with this request, so the caller can read getMessages. The flag-zero
 * path notifies 197 after parsing; an empty reply, any other flag or any exception notifies 198.
 */
package com.pridevio.request;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.MessageInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMessageRequest extends BaseRequest {

    private int classId;
    /**
     * Created once in the constructor and only appended to, so running the same request twice adds
     * the second batch after the first.
     */
    private List<MessageInfo> messages;
    private UserInfo user;
    
    public List<MessageInfo> getMessages(){
    	return this.messages;
    }

    public ClassMessageRequest(int classId, UserInfo user) {
        // Class.toString yields the text "class " followed by the full class name, and that whole
        // string is the key passed to getServiceUrl.
        super(AppConfig.getInstance().getServiceUrl(ClassMessageRequest.class.toString()));
        this.classId = classId;
        this.user = user;
        this.messages = new ArrayList<MessageInfo>();
    }

    @Override
    public void run() {
        try {
        	HashMap<String, String> paramsMap = new HashMap<String, String>();
        
        	paramsMap.put("dataType", "class_message_find_all_by_class");
        	paramsMap.put("class_id", String.valueOf(this.classId));
        	// A null user throws here, inside the try, so the caller gets 198 instead of a crash.
        	paramsMap.put("userId",String.valueOf(user.pupilId));
            paramsMap.put("userType", "student");

            String result = NetworkUtils.sendRequest(this, paramsMap);
            Log.d("sample_user","----------------message result:"+result);
        	if (!TextUtils.isEmpty(result)) {

        		JSONObject reObj = new JSONObject(result);
        		// A missing or null flag becomes -1, which the next check treats like any other
        		// non-zero flag.
        		int flag = reObj.isNull("flag") ? -1 : reObj.optInt("flag");
        		if (flag != 0) {
        			notifyResult(198, this);
        		} else {

        			// getJSONArray throws when data is absent or not an array, which lands in the
        			// catch and notifies 198; an empty array still leads to 197 with no messages.
        			JSONArray jsonArray = reObj.getJSONArray("data");
        			parseMessages(jsonArray);
	            	notifyResult(197, this);
        		}
        	} else {
        		notifyResult(198, this);
        	}
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(198, this);
        }
    }

    private void parseMessages(JSONArray classMessageJsonArray) {
        if (classMessageJsonArray != null && classMessageJsonArray.length() > 0) {
        	int length = classMessageJsonArray.length();
            for (int i = 0; i < length; i++) {
            	MessageInfo item = new MessageInfo();
                // The try sits inside the loop, so one malformed element is skipped and the rest
                // are still read.
                try {
                    JSONObject reObj = classMessageJsonArray.getJSONObject(i);
                    
					if (reObj != null) {
						item.messageId = reObj.isNull("id") ? -1 : reObj.optInt("id");
						item.classId = reObj.isNull("classId") ? -1 : reObj.optInt("classId");
						item.senderId = reObj.isNull("senderId") ? -1: reObj.optInt("senderId");
						item.senderName = reObj.isNull("senderName") ? "" : reObj.optString("senderName");
						item.senderHeaderUrl = reObj.isNull("senderHeader") ? "" : reObj.optString("senderHeader");
						item.senderType = reObj.isNull("senderType") ? "" : reObj.optString("senderType");
						item.receiverId = reObj.isNull("receiverId") ? -1 : reObj.optInt("receiverId");
						item.receiverName = reObj.isNull("receiverName") ? "" : reObj.optString("receiverName");
						item.receiverHeaderUrl = reObj.isNull("receiverHeader") ? "" : reObj.optString("receiverHeader");
						item.receiverType = reObj.isNull("receiverType") ? "" : reObj.optString("receiverType");
						item.content = reObj.isNull("content") ? "" : reObj.optString("content");
						// With no createTime the message is stamped with the device's current time
						// in milliseconds rather than zero.
						item.sendTime = reObj.isNull("createTime") ? System.currentTimeMillis() : reObj.optLong("createTime");
						this.messages.add(item);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
