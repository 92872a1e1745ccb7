/*
 * Fills one paid-class card from a ChargeClass object: it sets the cover image, an ended or
 * ongoing status badge, the closing and class dates, the address, the school and the price.
 * bindData fills every view on each call. The click handler depends on the loggedIn flag set
 * through setLoggedIn. When logged out it asks a MainActivity host to show the login prompt, and
 * otherwise it opens ChargeClassActivity.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.ChargeClassActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ChargeClass;
import com.pridevio.cuotiben.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChargeClassViewHolder extends BaseViewHolder implements View.OnClickListener{

    /**
     * Starts as true, so a tap opens the class screen until setLoggedIn(false) is called.
     */
    private boolean loggedIn = true;
    /**
     * bindData and formatDateRange share one formatter per holder, which prints year, month and
     * day separated by dots.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    private ImageView iconView;
    private ImageView statusView;
    private TextView titleView;
    private TextView closingDateView;
    private TextView classDateView;
    private TextView addressView;
    private TextView schoolView;
    private  TextView priceView;

    private DisplayImageOptions imageOptions;

    public ChargeClassViewHolder(View itemView, Context context) {
        super(itemView, context);

        // Only the info container gets this listener, so onClick handles just that view id.
        itemView.findViewById(R.id.rl_charge_class_info_container).setOnClickListener(this);
        iconView = (ImageView) itemView.findViewById(R.id.iv_charge_class_icon);
        statusView = (ImageView) itemView.findViewById(R.id.iv_status_icon);
        titleView = (TextView) itemView.findViewById(R.id.tv_charge_class_title);
        closingDateView = (TextView) itemView.findViewById(R.id.tv_closing_date);
        classDateView = (TextView) itemView.findViewById(R.id.tv_class_date);
        addressView = (TextView) itemView.findViewById(R.id.tv_class_address);
        schoolView = (TextView) itemView.findViewById(R.id.tv_school_name);
        priceView = (TextView)itemView.findViewById(R.id.tv_charge_price);

        // Images are cached in memory and on disk, get corners rounded with radius 10, and fall
        // back to the failure drawable.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.image_load_fail)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                .build();
    }

    public void setLoggedIn(boolean loggedIn){
        this.loggedIn = loggedIn;
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
        if (data != null) {
            ChargeClass chargeClass = (ChargeClass)data;
            // The cover value is a file id, passed as the file_id query parameter of the file
            // endpoint.
            String url = AppConfig.FILE_URL + "?file_id=" + chargeClass.getCover();
            ImageLoader.getInstance().displayImage(url, iconView, imageOptions);

            titleView.setText(chargeClass.getName());
            // The ended badge also appears when the class is full or registration is closed, not
            // only after the deadline.
            if (isClassEnded(chargeClass)) {
                statusView.setImageResource(R.drawable.ic_pay_class_end);
            } else {
                statusView.setImageResource(R.drawable.pay_class_ongoing);
            }

            // The registration end time is read as epoch milliseconds and inserted into the
            // localized closing-date template.
            closingDateView.setText(String.format(context.getString(R.string.text_closing_date),
                    dateFormat.format(new Date(chargeClass.getRegEndTime()))));
            classDateView.setText(String.format(context.getString(R.string.text_class_date),
                    formatDateRange(chargeClass.getStartTime(), chargeClass.getEndTime())));
            addressView.setText(String.format(context.getString(R.string.text_class_address),
                    chargeClass.getAddress()));

            // A null or empty school name clears the text, so a reused view does not keep the
            // previous row's school.
            if (!TextUtils.isEmpty(chargeClass.getSchoolName())) {
                schoolView.setText("来自" + chargeClass.getSchoolName());
            } else {
                schoolView.setText("");
            }

            // The float division turns a price of 1990 into "￥19.9" and 2000 into "￥20.0".
            priceView.setText("￥" + chargeClass.getRegPrice() * 1.0f / 100);
        }
    }

    /**
     * With a limit of 30 and 30 orders, this returns true even before the registration deadline.
     */
    private boolean isClassEnded(ChargeClass chargeClass) {
        return !chargeClass.isRegEnable()
                || System.currentTimeMillis() >= chargeClass.getRegEndTime()
                || chargeClass.getOrderedNum() >= chargeClass.getNumberLimit();
    }

    /**
     * Both ends use the same pattern, joined by a single hyphen with no spaces.
     */
    private String formatDateRange(long startDate, long endDate) {
        return dateFormat.format(new Date(startDate)) + "-"
                + dateFormat.format(new Date(endDate));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_charge_class_info_container:
                // When logged out, a context that is not a MainActivity makes the tap do nothing.
                if (!loggedIn) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).showLoginPrompt();
                    }
                } else {
                    // The intent carries no extras, so the opened screen does not learn which
                    // class was tapped.
                    Intent intent = new Intent(context, ChargeClassActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
