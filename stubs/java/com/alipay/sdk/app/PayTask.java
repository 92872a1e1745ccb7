// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry serves. There is no Alipay
// here: every payment is answered "not paid" (resultStatus 6001, cancelled), so the app's own failure path
// runs; an order string without a signature is refused (4000). Only a test may make the next payment
// succeed (payNextOrder(), resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean payNext;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        boolean paid;
        synchronized (PayTask.class) {
            paid = payNext;
            payNext = false;
        }
        if (orderInfo == null || !orderInfo.contains("sign=")) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
        } else if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        return result;
    }

    /** For a test only: the next payment is answered as paid. */
    public static synchronized void payNextOrder() {
        payNext = true;
    }
}
