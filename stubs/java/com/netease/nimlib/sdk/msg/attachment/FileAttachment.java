// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// an attachment that is a file: where it lies on this device, its digest, where it can be
// downloaded and its size. Subclasses write and read these fields as JSON.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

public abstract class FileAttachment implements MsgAttachment {

    protected String path;
    protected String md5;
    protected String url;
    protected long size;

    protected abstract void load(JSONObject json);
}
