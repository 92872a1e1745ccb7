// Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves. With no AMap
// place database, the tips are made from the text typed: the text itself, and the text within the
// city when a city is given; an empty text is refused as AMap refuses it.
package com.amap.api.services.help;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        List<Tip> tips = new ArrayList<Tip>();
        tips.add(new Tip(keyword.trim()));
        if (!TextUtils.isEmpty(city) && !keyword.contains(city)) {
            tips.add(new Tip(city + " " + keyword.trim()));
        }
        listener.onGetInputtips(tips, 0);
    }
}
