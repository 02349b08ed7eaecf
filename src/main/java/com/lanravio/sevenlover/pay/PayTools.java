package com.lanravio.sevenlover.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.lanravio.sevenlover.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Third-party payment of an order the server has made (date006 / date011): Alipay with the order
 * string, WeChat with the parts of a pay request. The outcome reaches OnPayResultLinstener on the
 * main thread with the channel (Constants.ZFB_WAY / WX_WAY); only a payment the SDK reports as
 * done counts as paid.
 */
public class PayTools {

    private Activity activity;
    private OnPayResultLinstener onPayResultLinstener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PayTools(Activity activity) {
        this.activity = activity;
    }

    /**
     * A PayTools for this screen; release() it when the screen goes away.
     */
    public static PayTools getInstance(Activity activity) {
        return new PayTools(activity);
    }

    public void setOnPayResultLinstener(OnPayResultLinstener onPayResultLinstener) {
        this.onPayResultLinstener = onPayResultLinstener;
    }

    /**
     * 支付宝: PayTask.pay waits for the payment flow, so it runs on its own thread.
     */
    public void payByZFB(final String payInfo) {
        final Activity payActivity = activity;
        if (payActivity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = new PayResult(new PayTask(payActivity).pay(payInfo)).getResultStatus();
                if ("9000".equals(status)) {
                    postResult(true, Constants.ZFB_WAY, "支付成功");
                } else if ("8000".equals(status)) {
                    postResult(false, Constants.ZFB_WAY, "支付结果确认中");
                } else if ("6001".equals(status)) {
                    postResult(false, Constants.ZFB_WAY, "支付已取消");
                } else {
                    postResult(false, Constants.ZFB_WAY, "支付失败");
                }
            }
        }).start();
    }

    /**
     * 微信: hands the pay request to the WeChat app. Its answer comes back only to a WeChat pay
     * entry activity, which this app does not have; failing to hand it over is reported here.
     */
    public void payByWx(com.lanravio.sevenlover.api.response.PayResult order) {
        if (activity == null) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
        if (!api.isWXAppInstalled()) {
            postResult(false, Constants.WX_WAY, "请先安装微信");
            return;
        }
        PayReq request = new PayReq();
        request.appId = order.getAppid();
        request.partnerId = order.getPartnerid();
        request.prepayId = order.getPrepayid();
        request.packageValue = order.getPackageValue();
        request.nonceStr = order.getNoncestr();
        request.timeStamp = order.getTimestamp();
        request.sign = order.getSign();
        if (!api.sendReq(request)) {
            postResult(false, Constants.WX_WAY, "支付失败");
        }
    }

    private void postResult(final boolean paid, final int channel, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnPayResultLinstener listener = onPayResultLinstener;
                if (listener == null) {
                    return;
                }
                if (paid) {
                    listener.paySuccessfullResult(channel, message);
                } else {
                    listener.faildPayResult(channel, message);
                }
            }
        });
    }

    /**
     * Drops the screen and its listener; a payment still under way then reports to nobody.
     */
    public void release() {
        activity = null;
        onPayResultLinstener = null;
    }

    public interface OnPayResultLinstener {
        void paySuccessfullResult(int channelCode, String result);

        void faildPayResult(int channelCode, String result);
    }
}
