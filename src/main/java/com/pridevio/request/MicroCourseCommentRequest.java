/*
 * Fetches one page of comments on a micro course and turns them into MessageInfo objects. Either
 * constructor fixes the course, page size and page number. run sends them as courseId, _pageSize
 * and _pageNum, checks the reply flag and, on flag zero, lets parseComments build the list. It
 * then notifies 222 after that path, or 223 on an empty reply, another flag or any exception.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.MessageInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroCourseCommentRequest extends BaseRequest{
    
	/**
	 * Page size used by the two-argument constructor.
	 */
	public static final int DEFAULT_PAGE_SIZE = 10; 
	
	private int courseId;
	/**
	 * Public and read only when run builds the parameters, so changing it before run changes the
	 * page size sent.
	 */
	public int pageSize;
	/**
	 * Null until a non-empty data array is parsed; a flag-zero reply with an empty array notifies
	 * 222 while getComments still returns null.
	 */
	private List<MessageInfo> comments;
    private int pageNum;

    public List<MessageInfo> getComments(){
    	return this.comments;
    }

    public MicroCourseCommentRequest(int courseId, int pageNum) {
        super(AppConfig.SERVER + "/course/comment/findAllByCourse.json");
        this.courseId = courseId;
        this.pageSize = DEFAULT_PAGE_SIZE;
        this.pageNum = pageNum;
    }
    
    public MicroCourseCommentRequest(int courseId, int pageSize, int pageNum) {
        super(AppConfig.SERVER + "/course/comment/findAllByCourse.json");
        this.courseId = courseId;
        this.pageSize = pageSize;
        this.pageNum = pageNum;
    }

    @Override
    public void run() {
        try {
        	HashMap<String, String> paramsMap = new HashMap<String, String>();
        
            paramsMap.put("courseId", String.valueOf(this.courseId));
            paramsMap.put("_pageSize", String.valueOf(this.pageSize));
            paramsMap.put("_pageNum", String.valueOf(this.pageNum));
            
            Logger.e("--ReqGetMicComments----------map:" + paramsMap);
            String result = NetworkUtils.sendRequest(this, paramsMap);
            Logger.e("--ReqGetMicComments----------result:" + result);
        	if (!TextUtils.isEmpty(result)) {

        		JSONObject reObj = new JSONObject(result);
        		// A missing flag becomes -1 and therefore takes the 223 branch.
        		int flag = reObj.isNull("flag") ? -1 : reObj.optInt("flag");
        		if (flag != 0) {
        			notifyResult(223, this);
        		} else {

        			// A missing or non-array data field throws and ends in 223 through the catch.
        			JSONArray jsonArray = reObj.getJSONArray("data");
        			parseComments(jsonArray);
	            	notifyResult(222, this);
        		}
        	} else {
        		notifyResult(223, this);
        	}
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(223, this);
        }
    }

    private void parseComments(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
        	// Each parse starts a fresh list, so rerunning replaces earlier comments instead of
        	// appending to them.
        	this.comments = new ArrayList<MessageInfo>();
        	int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
            	MessageInfo item = new MessageInfo();
                // Per-element try: a malformed comment is skipped and the rest still load.
                try {
                    JSONObject reObj = jsonArray.getJSONObject(i);
                    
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
						// A comment without createTime takes the current device time in
						// milliseconds.
						item.sendTime = reObj.isNull("createTime") ? System.currentTimeMillis() : reObj.optLong("createTime");
						this.comments.add(item);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
