/*
 * Builds the share dialog for a created topic. The constructor looks for a cached image named
 * after the first key of the topic's comma-separated key list and decodes it to a bitmap only if
 * that file exists. createDialog then fills the share parameters with the user's display name, the
 * knowledge point as text, that bitmap, a server link carrying the topic id and a download flag,
 * and the image path. It returns a dialog that offers exactly four share channels.
 */
package com.pridevio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.log.Logger;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.ShareDialog2;
import com.pridevio.common.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ShareTopicDialogFactory extends DialogFactory {
    private CreateTopicInfo topicInfo;
    private Context context;
    private Bitmap shareBitmap;
    private File imageFile;
    
    public ShareTopicDialogFactory(Context context, CreateTopicInfo topicInfo) {
        this.topicInfo = topicInfo;
        this.context = context;
        String path = "";
        // Only the first key names the shared image: "k1,k2" looks for k1.jpg in the share
        // directory; if that file is missing, path stays empty and shareBitmap stays null.
        String[] urlKeys = this.topicInfo.mTopUrlKey.split(",");
        if(urlKeys.length > 0) {
            imageFile = new File(Event.PATH_SHARE_FILES_DIR + urlKeys[0] + ".jpg");
            if(imageFile.exists()) {
                path = imageFile.getPath();
            }
        }
        Logger.log("ShareTopicDialogFactory---stu--urlKeys=" + Arrays.toString(urlKeys));
        Logger.log("ShareTopicDialogFactory---stu--firstTopicPath=" + path);
        if(!TextUtils.isEmpty(path)) {
            shareBitmap = BitmapFactory.decodeFile(path);
            Logger.log("ShareTopicDialogFactory---stu--shareBitmap=" + shareBitmap);
        }
    }
    
    @Override
    public Dialog createDialog() {
        ShareDialog2.ShareParams shareParams = new ShareDialog2.ShareParams();
        UserInfo userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(context);
        // The real name is preferred; the username is used when the real name is null or empty.
        shareParams.userName = !TextUtils.isEmpty(userInfo.pupilRealName) ? userInfo.pupilRealName : userInfo.pupilUsername;
        shareParams.content = topicInfo.mKnowledgePoint;
        shareParams.bitmap = shareBitmap;
        String downloadFlag = context.getString(R.string.share_download_flag);
        // SERVER is joined to the pattern before formatting, so any percent sign in it would be
        // read as a format specifier; topic id 42 yields ...index.html?topicId=42&downloadFlag=
        // followed by the flag string.
        shareParams.targetUrl = String.format(Locale.getDefault(), AppConfig.SERVER + "/resources/topic/index.html?topicId=%d&downloadFlag=%s", topicInfo.id, downloadFlag);
        Logger.log("ShareTopicDialogFactory--saveShareImg--stu--targetUrl=" + shareParams.targetUrl);     
        // The path is set even when the file was not found, since the existence check guarded only
        // the bitmap decoding.
        shareParams.imageUrl = imageFile.getPath();
        Logger.log("ShareTopicDialogFactory--saveShareImg--stu--imgUrl=" + shareParams.imageUrl);
        shareParams.useImagePath = true; //分享的是题目
        ShareDialog2 shareDialog = new ShareDialog2(context) {
            @Override
            protected List<ShareItem> getShareItems() {
                // Overriding the channel list limits this dialog to these four, in this order.
                ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
                shareItems.add(ShareChannel.WECHAT);
                shareItems.add(ShareChannel.WECHAT_MOMENTS);
                shareItems.add(ShareChannel.QQ);
                shareItems.add(ShareChannel.QZONE);
                return shareItems;
            }
        };
        shareDialog.setShareParams(shareParams);
        return shareDialog;
    }
}
