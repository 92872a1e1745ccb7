/*
 * Loads banner data with no caller input, parses it into BannerResponse and posts what 100 with it
 * in obj. Failure posts what 101 with the error code in arg1 and text in obj.
 */
package com.pridevio.request2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridevio.cuotiben.R;
import com.pridevio.model.response.BannerResponse;
import com.pridevio.request.base.BaseRequest;
import com.pridevio.request.base.NetworkRequest;
import com.pridevio.request.base.ResponseCallback;
import com.pridevio.utils.common.ActivityLauncher;

import java.util.HashMap;
import java.util.Map;

public class BannerRequest extends BaseRequest {

    private static final String bannerPath = "/banner.json";

    public BannerRequest(Context context, Handler handler) {
        super(context, handler);
    }

    public void loadBanner() {
        // A fresh map means the only parameter is "_act" with the banner path, and no caller map
        // is changed.
        Map<String, String> map = new HashMap<String, String>();
        new NetworkRequest(context).setHandler(handler)
                .requestGet(bannerPath, addActParam(map, bannerPath), new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            BannerResponse response = ActivityLauncher.fromJson(data, BannerResponse.class);
                            Message msg = Message.obtain(handler, 100, 0, 0, response);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A response that fails to parse, or a failed send, is reported as
                            // code 505 with the generic failure text rather than being dropped.
                            notifyError(errorCode, context.getString(R.string.request_fail));
                        }


                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Errors passed in through onError keep their own code and message.
                        notifyError(code, msg);
                    }
                });
    }

    private void notifyError(int errorCode, String errorMsg) {
        sendMessage(101, errorCode, errorMsg);
    }

}
