/*
 * Runs an Alipay purchase for one OrderData. execute stores the order, records alipay as the last
 * third-party channel, builds a trade number and posts it to the alipay order endpoint as action
 * 174. onRequestSuccess branches on the action and the returned order status: status 4 retries
 * with a fresh order id, status 3 stops after dismissing the loading view, and any other status
 * saves the order locally and starts a pay thread. Action 174 passes the server's order string to
 * the pay thread as returned, while action 3 (make order) builds and signs the order string here.
 * AlipayResultHandler, held in handler, later reads orderData, activity and resultMessage from
 * this object, so they must be set before a pay thread starts.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bridetra.platform.single.alipay.SignUtils;
import com.bridetra.platform.single.controller.EventType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.crypto.SingleSdkCrypto;
import com.bridetra.platform.single.db.OrderDbHelper;
import com.bridetra.platform.single.model.OrderData;
import com.bridetra.platform.single.network.HttpClient;
import com.bridetra.platform.single.network.RequestCallback;
import com.bridetra.platform.single.network.response.AlipayOrderResponse;
import com.bridetra.platform.single.network.response.MakeOrderResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.request.RequestDataFactory;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceHelper;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Implements RequestCallback so HttpClient replies to both order requests arrive in
 * onRequestSuccess and onRequestFailed, told apart by the action number sent with each request (3
 * or 174).
 */
public class AlipayPayment extends BasePayment implements RequestCallback {
    /**
     * Set by execute and changed during the flow (orderId, tradeNo, paySuccess), both here and in
     * AlipayResultHandler.
     */
    OrderData orderData;
    private static final int REQUEST_ALIPAY = 1;
    private ProgressDialog progressDialog = null;
    private Logger logger = Logger.getLogger(AlipayPayment.class
            .getSimpleName());
    private int requestCode;
    /**
     * Taken from the SDK controller in execute, not from the activity parameters of startPay and
     * startSignedPay; used for toasts, string lookups and the order database.
     */
    Activity activity;
    /**
     * Server message from the alipay order reply; the result handler gives it to PayResult before
     * parsing, so it must be set before startPay.
     */
    String resultMessage;

    private SingleSdkCrypto sdkCrypto;

    /**
     * Built at construction, so this Handler is bound to the Looper of the thread that creates the
     * payment object.
     */
    Handler handler = new AlipayResultHandler(this);

    /**
     * Reached only from a make-order reply (action 3) whose status is neither 3 nor 4. By then the
     * loading view is already dismissed.
     */
    private void startSignedPay(final Activity activity) {
        if (!canPay()) {
            return;
        }

        try {
            // Reads tradeNo, subject, body and fee from orderData, so execute must have set the
            // trade number first.
            String orderInfo = buildOrderInfo();
            // 对订单做RSA 签名
            String sign = signOrder(getSignType(), orderInfo);
            try {
                // 仅需对sign 做URL编码
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // 编码失败时使用未编码的签名
            }

            // 完整的符合支付宝参数规范的订单信息
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                    + getSignType();

            // payInfo is orderInfo, then &sign="<encoded sign>", then &sign_type="RSA"; only the
            // signature is URL-encoded, and every other value keeps the quoting from
            // buildOrderInfo.
            logger.debug("orderInfo:" + payInfo);

            // 必须异步调用
            new AlipaySignedPayThread(this, payInfo).start();

        } catch (Exception ex) {
            // Any exception while building or signing shows the remote_call_failed toast, and no
            // pay thread starts.
            Toast.makeText(
                    this.activity,
                    ResourceUtil.getStringId(this.activity,
                            "remote_call_failed"),
                    Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Unlike startSignedPay, nothing is signed or rebuilt here; the server's order string goes to
     * the pay thread unchanged.
     */
    private void startPay(final Activity activity, String orderInfo) {

        try {
            logger.debug("orderInfo:" + orderInfo);

            // 必须异步调用
            new AlipayPayThread(this, orderInfo).start();
        } catch (Exception ex) {
            // Only a failure to start the thread lands here; errors inside the thread are not
            // caught by this block.
            Toast.makeText(
                    this.activity,
                    ResourceUtil.getStringId(this.activity,
                            "remote_call_failed"),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 退出时，以前第三方支付成功，清除数据
     */
    void clearLastThirdPaySuccess(Context context) {
        // Clears the flag only when it currently names alipay, so a success recorded for another
        // channel is kept.
        if (PreferenceHelper.getInstance(context)
                .getString("share_last_thirdpay_success").equals("alipay")) {
            PreferenceHelper.getInstance(context).saveString("share_last_thirdpay_success",
                    "");
        }
    }


    /**
     * Sends order id, price, product and extra info as action 174; onRequestSuccess may call this
     * again with a new id when the server answers status 4.
     */
    private void submitAlipayOrder(String orderId) {
        Log.e("", orderId + "");
        String requestStr = RequestDataFactory.getInstance()
                .buildAlipayOrderRequest(orderId, orderData.price, orderData.productId, orderData.productName, orderData.extraInfo);
        HttpClient.getInstance().sendRequest("https://gamesdk.payhost.example/standalone/alipay", 174, requestStr, this);
    }

    //提交订单
    private void submitMakeOrder(String oldOrderId) {

        // Sent as action 3 with the given id as the old order id; the reply goes through the
        // action 3 branch of onRequestSuccess.
        String requestStr = RequestDataFactory.getInstance()
                .buildMakeOrderRequest(orderData.payChannel, oldOrderId, orderData.price, orderData.productId, "",
                        orderData.orderDesc, orderData.extraInfo);
        HttpClient.getInstance().sendRequest(MAKE_ORDER_URL, 3, requestStr, this);

    }


    private boolean canPay() {
        return true;
    }

    /**
     * create the order info. 创建订单信息
     */
    private String buildOrderInfo() {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 空的 token 段
        String token = "";
        orderInfo += "&" + token;

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderData.getTradeNo()
                + "\"";


        // 商品名称
        orderInfo += "&subject=" + "\"" + orderData.getSubject()
                + "\"";


        // 商品详情
        String bodyTemp = RequestDataFactory.getInstance().buildOrderBody(orderData.productId, orderData.extraInfo, "alipay");
        // The body text comes from RequestDataFactory with the "alipay" tag, built from the
        // product id and extra info.
        orderInfo += "&body=" + "\"" + bodyTemp
                + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + orderData.getTotalFee()
                + "\"";

        // 服务器异步通知页面路径，支付宝服务器主动通知商户网站里指定的页面http路径。
        orderInfo += "&notify_url=" + "\""
                + "http://dl.payhost.example/sdk/pay/alipay/standalone/game_notify_url.php" + "\"";

        // 接口名称， 固定为mobile.securitypay.pay
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值1
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值utf-8
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"1d\"";

        // Every value is wrapped in double quotes, and the whole string is both signed and sent,
        // so any change here changes the signed content.
        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    String getSignType() {
        // The same string goes to signOrder and is appended as the last parameter of payInfo.
        return "sign_type=\"RSA\"";
    }

    String signOrder(String signType, String content) {
        return SignUtils.sign(content,
                "");
    }

    /**
     * The reply is cast to the type the action implies: MakeOrderResponse for 3,
     * AlipayOrderResponse for 174. Other actions are ignored.
     */
    @Override
    public void onRequestSuccess(int action, ResponseData responseData
            , int requestCode) {

        if (action == 3
        ) {
            MakeOrderResponse aliMakeOrderData = (MakeOrderResponse) responseData;
            // A non-zero error code skips all status handling and only shows the
            // dk_payment_error_1001 toast.
            if (aliMakeOrderData.getErrorCode() == 0) {
                if (aliMakeOrderData.getOrderStatus() == 4) {

                    // Status 4 gives a new id: the prefix, if it has content, followed by
                    // 15-length random text. For example, prefix "GM" gives "GM" plus the random
                    // part.
                    orderData.orderId = RandomUtil.randomString(15);
                    if (DKStringUtil.haveContent(orderData.orderIdPrefix)) {
                        orderData.orderId = orderData.orderIdPrefix + orderData.orderId;
                    }
                    // Sends the make-order request again with the new id, so this branch repeats
                    // for as long as the server keeps answering status 4.
                    submitMakeOrder(orderData.orderId);

                    return;
                } else if (aliMakeOrderData.getOrderStatus() == 3) {
                    // Status 3 ends the flow with no order record and no payment.
                    SdkManager.getInstance().getController().getActivity().dismissLoading();
                    return;
                }
                SdkManager.getInstance().getController().getActivity().dismissLoading();
                // The order row is written before paying, so the result handler can later update
                // it by trade number.
                saveOrderRecord(orderData);
                startSignedPay(activity);
            } else {
                SdkManager.getInstance().getController().getActivity().dismissLoading();
                Toast.makeText(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_payment_error_1001")), Toast.LENGTH_SHORT).show();

            }
            return;
        }

        //获取安全支付的订单号串对的返回
        if (action == 174) {

            Log.e("", "");
            String strResultBody = "";
            AlipayOrderResponse aliPayData = (AlipayOrderResponse) responseData;

            // Same status rules as the action 3 branch, but the retry goes back to the alipay
            // endpoint. tradeNo keeps the value set in execute; only orderId changes.
            if (aliPayData.getOrderStatus() == 4) {

                orderData.orderId = RandomUtil.randomString(15);
                Log.e("", "orderstatus=4 ");
                if (DKStringUtil.haveContent(orderData.orderIdPrefix)) {
                    orderData.orderId = orderData.orderIdPrefix + orderData.orderId;
                }
                submitAlipayOrder(orderData.orderId);
                return;


            } else if (aliPayData.getOrderStatus() == 3) {
                Log.e("", "orderstatus=3 ");
                SdkManager.getInstance().getController().getActivity().dismissLoading();
                return;
            } else {
                SdkManager.getInstance().getController().getActivity().dismissLoading();
                saveOrderRecord(orderData);
                // resultMessage and the order string are taken before startPay, because the result
                // handler reads resultMessage once payment finishes.
                resultMessage = aliPayData.getResultMessage();
                strResultBody = aliPayData.getOrderString();
                Log.e("", "");
                startPay(activity, strResultBody);
            }

            return;

        }
    }

    /**
     * The loading view is closed only for the two order actions, while the error toast is shown
     * for every failed action.
     */
    @Override
    public void onRequestFailed(int action, int errorcode,
                  int messageId, String message) {

        //下单请求失败时关闭等待对话框
        if (action == 3 || action == 174) {
            SdkManager.getInstance().getController().getActivity().dismissLoading();
        }

        ToastUtil.showRequestError(
                activity,
                action, errorcode, messageId, message);

        if (action == 174) {
            Log.e("", message + "");

        }
    }

    @Override
    public void onRequestProgress(
            RequestCallback.RequestProgress progress,
            int id) {

    }

    @Override
    public void onDownloadProgress(long totleLength, long downLength,
                  int id) {
    }

    /**
     * Expects args[0] to be an OrderData and args[1] an Integer request code; other types fail the
     * casts.
     */
    @Override
    public void execute(Object... args) {
        orderData = (OrderData) args[0];
        requestCode = (Integer) args[1];
        activity = SdkManager.getInstance().getController().getActivity();
        sdkCrypto = SingleSdkCrypto.getInstance();
        sdkCrypto.init();
        // Records alipay as the last third-party channel before any request is sent.
        PreferenceHelper.getInstance(activity).saveString("share_last_thirdpay", "alipay");
        String serverOderId = "";
        if ("".equals(serverOderId)) {
            // The trade number is the order's prefix, when it has content, followed by random
            // text; it becomes both the trade number and the first order id sent.
            String randomStr = RandomUtil.randomString(15);
            if (DKStringUtil.haveContent(orderData.orderIdPrefix)) {
                randomStr = orderData.orderIdPrefix + randomStr;
            }
            serverOderId = serverOderId
                    + randomStr;
        } else {
            SdkManager.getInstance().getController().dispatchEvent(
                    EventType.ET_GOAlipayView,
                    null, requestCode);
        }
        // Set before submitting, so buildOrderInfo and the result handler's database update both
        // use this value.
        orderData.setTradeNo(serverOderId);
        submitAlipayOrder(serverOderId);
        return;
    }

    /**
     * Returns false when OrderDbHelper.saveOrder reports -1, otherwise true.
     */
    public boolean saveOrderRecord(OrderData orderData) {

        OrderDbHelper orderDbHelper = OrderDbHelper.getInstance(activity.getApplicationContext());
        long rowId = orderDbHelper.saveOrder(orderData);
        if (rowId == -1) {
            return false;
        } else {
            return true;
        }
    }
}
