/*
 * Shows the details of one order passed in through the launch intent: order number, price, order
 * time, student and guardian fields, the class it belongs to, and a QR code that encodes a path
 * built from the order id. onCreate binds the views before initData fills them, because initData
 * writes straight into the view fields. Tapping the class area opens the class detail screen.
 * Tapping the consult button asks the server for an IM account for the class's consult user.
 * onTaskResult stores the result in a field and posts a message to uiHandler, which either sends a
 * class-card message and opens the chat or shows the error text.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallavo.session.activity.P2PMessageActivity;
import com.vallavo.session.extension.ChargeClassAttachment;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ChargeClass;
import com.pridevio.common.OrderInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ImAccidRequest;
import com.pridevio.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * 订单详情 界面
 */
public class OrderDetailActivity extends BaseActivity {

    private TextView backButton; // 返回按钮
    private TextView titleView; // 标题
    private TextView commonButton; // 右上角的按钮
    private ImageView detailImage; // 班级图片
    private TextView titleText; // 班级名称
    private TextView schoolName; // 学校名称
    private TextView classTime; // 班级上课时间
    private TextView orderNumber; // 订单编号
    private TextView priceText; // 金额
    private TextView orderTime; // 下单时间
    private ImageView qrCodeView; // 二维码图片
    private TextView stuNameText; // 学生姓名
    private TextView stuClassName; // 班级名称
    private TextView userPhone; // 家长手机号
    private ImageView joinSuccessIcon; // 加入班级成功
    private OrderInfo orderInfo; // 订单信息
    /**
     * Taken from orderInfo in initData; null when there is no order or the order has no class, and
     * every class-related display and click handler checks for that.
     */
    private ChargeClass feeClass;
    /**
     * Shared by all three formatting methods, each of which replaces it with its own pattern
     * before use, so the order in which they run does not matter.
     */
    private SimpleDateFormat dateFormat;
    private DisplayImageOptions imageOptions;
    /**
     * Written by onTaskResult before it posts message 288, so the handler always sees the account
     * from the latest successful request.
     */
    private String imAccount;
    /**
     * Holds the error message of a failed IM-account request; the handler shows it as a toast for
     * message 289.
     */
    private String pendingUrl;

    /**
     * @param context  上下文
     * @param order 订单信息
     */
    public static void launch(Context context, OrderInfo order) {
        // The extra key must match the one read by getSerializableExtra in initData, and OrderInfo
        // must be Serializable for putExtra to accept it.
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderInfo", order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("订单详情");
        commonButton = (TextView) findViewById(R.id.btn_common);
        commonButton.setVisibility(View.VISIBLE);
        commonButton.setText("咨询");
        commonButton.setOnClickListener(this);

        findViewById(R.id.rl_class_info_container).setOnClickListener(this);
        detailImage = (ImageView) findViewById(R.id.iv_order_detail_image);
        titleText = (TextView) findViewById(R.id.tv_order_detail_title);
        schoolName = (TextView) findViewById(R.id.tv_school_name);
        classTime = (TextView) findViewById(R.id.tv_class_time);
        orderNumber = (TextView) findViewById(R.id.tv_order_number);
        priceText = (TextView) findViewById(R.id.tv_order_price);
        orderTime = (TextView) findViewById(R.id.tv_order_time);
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
        stuNameText = (TextView) findViewById(R.id.tv_stu_name);
        stuClassName = (TextView) findViewById(R.id.tv_stu_class_name);
        userPhone = (TextView) findViewById(R.id.tv_user_phone);
        joinSuccessIcon = (ImageView) findViewById(R.id.iv_join_class_success);
    }

    @Override
    public void initData() {
        // Caches the class cover in memory and falls back to the load-fail drawable when the cover
        // URL cannot be loaded.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnFail(R.drawable.image_load_fail).build();
        Intent intent = getIntent();
        if (intent != null) {
            orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
        }
        if (orderInfo != null) {
            if (orderInfo != null) {
                feeClass = orderInfo.getFeeClass();
            }
            orderNumber.setText(orderInfo.getOrderNo());// 订单编号
            // The total is stored in cents and divided as a float, so 1999 shows as "￥19.99" and
            // 100 shows as "￥1.0".
            priceText.setText("￥" + orderInfo.getTotalPrice() * 1f / 100);// 价格
            orderTime.setText(formatOrderTime());// 创建时间
            stuNameText.setText(orderInfo.getUsername());// 学生姓名
            userPhone.setText(orderInfo.getUserPhone());// 监护人手机号
            // The join-success icon starts out in whatever state the layout gives it, and is shown
            // only for tagged orders.
            if (orderInfo.getTagged()) {
                joinSuccessIcon.setVisibility(View.VISIBLE);
            }
            showClassInfo();
            // The QR code encodes a relative path ending in the order id, such as
            // "orderDetail/orderId/42" for id 42.
            showQrCode("orderDetail/orderId/" + orderInfo.getId());
        }
    }

    /**
     * Builds a path of the form orderDetail/bno/<bno>/bnoId/<bnoId>/date/<yyyy-MM-dd of the
     * creation time>, in the device's default locale.
     */
    private String buildOrderDetailPath() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("orderDetail/").append("bno/").append(orderInfo.getBno()).append("/bnoId/").append(orderInfo.getBnoId())
                .append("/date/").append(dateFormat.format(new Date(orderInfo.getCreateTime())));
        Logger.debug("-----------stringBuilder = " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * 显示班级信息
     */
    private void showClassInfo() {
        if (feeClass != null) {
            // The cover field is a file id, appended as a query parameter to the configured file
            // URL.
            String url = AppConfig.FILE_URL + "?file_id=" + feeClass.getCover();
            ImageLoader.getInstance().displayImage(url, detailImage, imageOptions);
            titleText.setText(feeClass.getName());
            schoolName.setText(feeClass.getSchoolName());
            // Fills the start–end placeholder of the string resource with two dates in yyyy.MM.dd
            // form, joined by "-".
            classTime.setText(String.format(getString(R.string.text_class_start_end_time), formatClassDates()));
            stuClassName.setText(feeClass.getName());
        }
    }

    /**
     * 生成二维码
     */
    private void showQrCode(String url) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            // An empty or null text produces no bitmap and leaves the QR view unchanged.
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            // 把输入的文本转为二维码
            int dpToPx = CommonUtils.dpToPx(120);
            writer.encode(url, BarcodeFormat.QR_CODE, dpToPx, dpToPx);
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // Sets the character set to UTF-8, so non-ASCII characters in the text are encoded in
            // that charset.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,
                    dpToPx, dpToPx, hst);
            int width = dpToPx;
            int height = dpToPx;
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules become opaque black and unset ones opaque white, which
                        // matches the ARGB_8888 bitmap they are copied into.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            Logger.debug("----------getWidth = " + bitmap.getWidth());
            Logger.debug("----------getHeight = " + bitmap.getHeight());
            qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化开班的时间
     */
    private String formatClassDates() {
        // Used only from showClassInfo, after feeClass has been checked for null.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return dateFormat.format(new Date(feeClass.getStartTime())) + "-" + dateFormat.format(new Date(feeClass.getEndTime()));
    }

    private String formatOrderTime() {
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date(orderInfo.getCreateTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_class_info_container:
                // The class area does nothing when the order carries no class.
                if (feeClass == null) {
                    break;
                }
                ChargeClassDetailActivity.start4(this, feeClass);
                break;
            case R.id.btn_common:
                if (feeClass == null) {
                    break;
                }
                // 请求网易云 Im 账号
                showLoading(true);
                sendRequest(new ImAccidRequest(feeClass.getConsultUserId()), this);
                break;

        }
    }

    /**
     * A Handler created with no arguments is bound to the looper of the thread that builds the
     * activity, which is the main thread, so the views and the chat screen are touched there
     * whatever thread delivers the task result.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            showLoading(false);
            switch (msg.what) {
                case 288: // 请求网易云 Im 账号成功
                    // If the request was not an ImAccidRequest, or the account came back empty,
                    // the loading indicator is hidden and nothing else happens.
                    if (!TextUtils.isEmpty(imAccount)) {
                        ChargeClassAttachment attachment = new ChargeClassAttachment(feeClass);
                        IMMessage im = MessageBuilder.createCustomMessage(imAccount, SessionTypeEnum.P2P,
                                attachment);
                        im.setPushContent("收费班级");
                        NIMClient.getService(MsgService.class).sendMessage(im, false);
                        P2PMessageActivity.start(OrderDetailActivity.this, imAccount, null, null);
                    }
                    break;
                case 289: // 获取 im 失败
                    // pendingUrl holds the error message stored by onTaskResult for code 289.
                    showToast(pendingUrl);
                    break;
            }
        }
    };
    @Override
    public void onTaskResult(int taskCode, BaseRequest request) {
        switch (taskCode) {
            case 288: // 获取 IM 账号成功
                if (request instanceof ImAccidRequest) {
                    // The account is stored before the message is posted, so handleMessage reads
                    // the value from this result.
                    imAccount = ((ImAccidRequest) request).getAccid();
                }
                uiHandler.sendEmptyMessage(288);
                break;
            case 289: // 获取 IM 账号失败
                // For code 289 the request is cast to ImAccidRequest without a type check.
                pendingUrl = ((ImAccidRequest) request).getErrorMessage();
                uiHandler.sendEmptyMessage(289);
                break;

            default:
                break;
        }

    }
}
