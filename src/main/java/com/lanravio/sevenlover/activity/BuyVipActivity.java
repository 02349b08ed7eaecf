/*
 * Lets the user pick a VIP duration and a payment channel, then pays through a "date006" server
 * request whose PayResult goes to PayTools for the chosen channel. On start it also loads VIP
 * price items to replace the default selection, and sends a "date017" wallet request that
 * refreshes the stored coin balances. After a successful payment it marks the user as VIP and
 * requests "date034". That reply stores the VIP flag, status and end time, and then
 * doWithPaidSuccess returns RESULT_OK and finishes. The grid, radio group and submit handler share
 * the selection state in choseItem and payType.
 */
package com.lanravio.sevenlover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.entity.VipItem;
import com.lanravio.sevenlover.api.request.PageableRequestBody;
import com.lanravio.sevenlover.api.request.PayRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.PayResult;
import com.lanravio.sevenlover.api.response.VipExpiredTime;
import com.lanravio.sevenlover.api.response.WalletResult;
import com.lanravio.sevenlover.pay.PayTools;
import com.lanravio.sevenlover.utils.DateUtil;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.RadioGroup;
import com.lanravio.sevenlover.widget.VipGridLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

/**
 * <p>
 * Buy Vips.
 */
public class BuyVipActivity extends NetworkActivity implements VipGridLayout.OnVipCheckedListener,
        RadioGroup.OnCheckedChangeListener, OnRippleCompleteListener {

    public static final int ZHIFUBAO = 0;

    public static final int WECHAT = 1;

    /**
     * Always starts as a default item built from the first VIP constants, never from the intent.
     */
    private VipItem choseItem;

    private VipGridLayout vipGridLayout;

    private TextView originalPriceView;

    private TextView priceView;

    private TextView descriptionView;

    private int payType;

    private LinearRippleView zhifubaoLayout, wechatLayout;

    private RadioGroup paymentTypeChooseGroup;

    private RippleButton submitBtn;

    private PayTools payTools;

    private TextView dueTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        setTitle("购买VIP");
        choseItem = new VipItem();
        choseItem.setVip_number(Constants.DEFAULT_VIP_MONTH_ARRAY[0]);
        choseItem.setPrice(Constants.DEFAULT_VIP_PRICE_ARRAY[0]);
        choseItem.setOld_price(String.valueOf(Constants.DEFAULT_VIP_PRICE_ARRAY[0]));
        originalPriceView = (TextView)findViewById(R.id.original_price);
        priceView = (TextView)findViewById(R.id.paid_price);
        vipGridLayout = (VipGridLayout)findViewById(R.id.vip_grid_layout);
        // Highlights a count of 1 at first; the load callback later checks the count of the loaded
        // item.
        vipGridLayout.checkVipCount(1);
        originalPriceView.setText(choseItem.getIs_valid() == 1 ? "¥"+choseItem.getOld_price() : Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
        priceView.setText(Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
        descriptionView = (TextView)findViewById(R.id.description);
        wechatLayout = (LinearRippleView)findViewById(R.id.wechat_layout);
        zhifubaoLayout = (LinearRippleView)findViewById(R.id.zhifubao_layout);
        dueTimeView = (TextView)findViewById(R.id.due_time);
        wechatLayout.setOnRippleCompleteListener(this);
        zhifubaoLayout.setOnRippleCompleteListener(this);
        vipGridLayout.setOnVipCheckedListener(this);
        paymentTypeChooseGroup = (RadioGroup)findViewById(R.id.payment_type_choose_group);
        paymentTypeChooseGroup.setOnCheckedChangeListener(this);
        submitBtn = (RippleButton)findViewById(R.id.submit);
        submitBtn.setOnRippleCompleteListener(this);
        // Existing VIP members see a renew label and their current end date; for other users the
        // due-date row is hidden.
        if (User.get().isVip()) {
            submitBtn.setText("立即续费");
            dueTimeView.setText(DateUtil.getTimeEndWithDayFormat(User.get().getEnd_time())+ "到期");
        } else {
            dueTimeView.setVisibility(View.GONE);
            submitBtn.setText("确定");
        }
        paymentTypeChooseGroup.check(R.id.zhifubao_choice);
        payType = ZHIFUBAO;
        submitBtn.setEnabled(true);
        payTools = PayTools.getInstance(this);
        payTools.setOnPayResultLinstener(new PayTools.OnPayResultLinstener() {
            @Override
            public void paySuccessfullResult(int channelCode, String result) {
                ToastMaster.shortToast("购买成功");
                // The flag is set to 1 at once, before the date034 reply arrives; that reply may
                // set it back to 0 if the result reports expiry.
                User.get().storeIsVip(1);
                // fetch the new VIP expiry from the server
                Request getVipStatus = new Request(RequestHeader.create("date034"), null);
                // The reply is handled in doStuffWithResult, which stores the VIP state and closes
                // the screen.
                asynRequest(getVipStatus);
            }

            @Override
            public void faildPayResult(int channelCode, String result) {
                ToastMaster.shortToast(result);
            }
        });
        Utils.asynGetVipItems(this, false, false, new Utils.OnVipItemsLoadedListener() {
            @Override
            public void onVipItemsLoaded(List<VipItem> items) {
                vipGridLayout.setVipItems(items);
                // indexOf relies on VipItem.equals. A match replaces the default with the loaded
                // entry; with no match the first loaded entry is used, and an empty list keeps the
                // default.
                int pos = items.indexOf(choseItem);
                if (pos > -1) {
                    choseItem = items.get(pos);
                } else if (items.size() > 0)
                    choseItem = items.get(0);
                // The description changes only for a non-empty remark; otherwise the text set in
                // onCreate stays.
                if (!TextUtils.isEmpty(choseItem.getRemark()))
                    descriptionView.setText(choseItem.getIs_valid() == 1 ? choseItem.getRemark() : "无优惠");
                originalPriceView.setText(choseItem.getIs_valid() == 1 ?"¥"+choseItem.getOld_price() : Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
                priceView.setText(Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
                vipGridLayout.checkVipCount(choseItem.getVip_number());
            }
        });
        // Sets the description from whatever choseItem holds at this point, which is the default
        // item unless the load callback has already run.
        descriptionView.setText(choseItem.getIs_valid() == 1 ? choseItem.getRemark() : "无优惠");
        // Wallet request with a PageableRequestBody; its reply only stores the balances and leaves
        // the screen open.
        Request getCoinNuber = new Request(RequestHeader.create("date017"), new PageableRequestBody());
        asynRequest(getCoinNuber);
    }

    /**
     * Reached only from the date034 reply, so the caller gets RESULT_OK after the VIP state has
     * been stored, and User observers are notified before finishing.
     */
    private void doWithPaidSuccess() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        User.get().notifyChange();
        finish();
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> response) {
        super.doStuffWithResult(request, response);
        if (request.getMethod() == "date017") {
            WalletResult result = (WalletResult)response.getData();
            User.get().storeCoinNumber(result.getCoin_number());
            User.get().storeBlockedCoinNumber(result.getBlocked_coin_number());
        } else if (request.getMethod() == "date006") {
            // payType is read when this reply arrives, which decides which PayTools method
            // receives the order.
            PayResult result = (PayResult)response.getData();
            if (payType == ZHIFUBAO) {
                payTools.payByZFB(result.getPayInfo());
            } else {
                payTools.payByWx(result);
            }
        } else if (request.getMethod() == "date034") {
            VipExpiredTime result = (VipExpiredTime)response.getData();
            // expired() decides the stored flag, overriding the 1 set in the payment callback.
            if (result.expired())
                User.get().storeIsVip(0);
            else
                User.get().storeIsVip(1);
            User.get().storeStatus(result.getStatus());
            User.get().storeEndTime(result.getEnd_time());
            doWithPaidSuccess();
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        // For the VIP pay request, error code -2 shows the cause message and -1 a generic retry
        // message; other codes show nothing here.
        if ("date006".equals(request.getMethod())) {
            if (error.getErrorCode() == -2) {
                ToastMaster.shortToast(error.getCauseMessage());
            } else if (error.getErrorCode() == -1) {
                ToastMaster.shortToast("操作失败，稍后再试试吧");
            }
        }
    }

    /**
     * No item is passed, so the screen always opens on the default VIP item.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BuyVipActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCheckedChanged(com.lanravio.sevenlover.widget.RadioGroup group, int checkedId) {
        // Ids other than the two channel choices leave payType unchanged.
        if (checkedId == R.id.zhifubao_choice) {
            payType = ZHIFUBAO;
        } else if (checkedId == R.id.wechat_choice) {
            payType = WECHAT;
        }
    }

    @Override
    public void onComplete(View v) {
        // A single ripple callback serves both channel rows and the submit button; the rows only
        // check their radio button.
        switch (v.getId()) {
            case R.id.zhifubao_layout: {
                paymentTypeChooseGroup.check(R.id.zhifubao_choice);
                break;
            }
            case R.id.wechat_layout: {
                paymentTypeChooseGroup.check(R.id.wechat_choice);
                break;
            }
            case R.id.submit: {
                if (payType == ZHIFUBAO || payType == WECHAT) {
                    Map<String, String> map = new HashMap<>();
                    map.put("and_pay_type", (payType == ZHIFUBAO) ? "支付宝" : "微信");
                    MobclickAgent.onEvent(this, "5", map);
                    PayRequest payRequest = new PayRequest();
                    // Sends vip_number as a string together with the channel; the displayed price
                    // is not sent.
                    payRequest.setVip_number(String.valueOf(choseItem.getVip_number()));
                    payRequest.setThree_type(payType);
                    Request request = new Request(RequestHeader.create("date006"), payRequest);
                    asynRequest(request);
                }
                break;
            }
        }
    }


    @Override
    public void onVipChecked(VipItem item) {
        // Picking a duration keeps the current payment channel, and the description changes only
        // when the new item's remark is non-empty.
        choseItem = item;
        priceView.setText(Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
        if (!TextUtils.isEmpty(item.getRemark())) {
            descriptionView.setText(choseItem.getIs_valid() == 1 ? choseItem.getRemark() : "无优惠");
        }
        originalPriceView.setText(choseItem.getIs_valid() == 1 ? "¥"+choseItem.getOld_price() : Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
        priceView.setText(Utils.ifShowDecimalPointRMB(item.getPrice()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PayTools instance from onCreate; the null check covers a destroy before it
        // was assigned.
        if (payTools != null) {
            payTools.release();
        }
    }
}
