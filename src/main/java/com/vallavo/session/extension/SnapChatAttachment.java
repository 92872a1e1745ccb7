/*
 * Serializes a file attachment for the messaging SDK as path, md5, url and size, wrapped by
 * CustomAttachParser.packData with type code 2. load reads the same keys back, and the JSON
 * constructor goes through it.
 */
package com.vallavo.session.extension;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import org.json.JSONObject;

/**
 * 阅后即焚附件
 */
public class SnapChatAttachment extends FileAttachment{
    
    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";
    
    public SnapChatAttachment() {
    }
    
    public SnapChatAttachment(JSONObject jsonObject) {
        load(jsonObject);
    }
    
    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // The local path is kept only for local storage (send false), so a sent payload never
            // carries the sender's file path.
            if (!send && !TextUtils.isEmpty(path)) {
                data.put(KEY_PATH, path);
            }

            // An empty md5 is left out.
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }

            data.put(KEY_URL, url);

            data.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CustomAttachParser.packData(2, data);
    }
    
    @Override
    public void load(JSONObject jsonObject) {
        // optString gives "" for missing keys, so path, md5 and url end up empty rather than null.
        path = jsonObject.optString(KEY_PATH);
        md5 = jsonObject.optString(KEY_MD5);
        url = jsonObject.optString(KEY_URL);
        // A missing or JSON-null size becomes 0.
        size = jsonObject.isNull(KEY_SIZE) ? 0L : jsonObject.optLong(KEY_SIZE);
    }

}
