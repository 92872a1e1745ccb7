// Stand-in for the WeChat SDK (com.tencent.mm.sdk, libammsdk), which no registry serves. There is no WeChat
// app and no WeChat Pay here: a payment request is answered at once, as WeChat answers, by starting the app's
// <package>.wxapi.WXPayEntryActivity with the outcome, and the outcome is always "not paid" (ERR_COMM), so
// the app's own failure path runs. Only a test may make the next payment succeed (payNextOrder()).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
    private static boolean payNext;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq) || ((PayReq) req).prepayId == null || ((PayReq) req).prepayId.length() == 0) {
                    return false;
                }
                int errCode;
                synchronized (WXAPIFactory.class) {
                    errCode = payNext ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
                    payNext = false;
                }
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_COMMAND, req.getType()).putExtra(EXTRA_ERR_CODE, errCode)
                        .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** For a test only: the next payment is answered as paid. */
    public static synchronized void payNextOrder() {
        payNext = true;
    }
}
