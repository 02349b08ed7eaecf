/*
 * Lets the user pick a coin package and a payment channel, then pays for it in two steps: a
 * "date011" server request, then a PayTools call for the chosen channel using the returned
 * PayResult. The selected package starts from the launch intent's "coin_item" extra or the first
 * default constants. Once the server coin list loads, an equal loaded item replaces it. A
 * successful payment triggers a "date017" request whose WalletResult updates the stored balances,
 * notifies User observers, shows a toast and closes the screen. The grid, radio group and submit
 * handler share the selection state in choseItem and payType.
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
import com.lanravio.sevenlover.api.entity.GoldCoinPrice;
import com.lanravio.sevenlover.api.request.PayRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.PayResult;
import com.lanravio.sevenlover.api.response.WalletResult;
import com.lanravio.sevenlover.pay.PayTools;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.CoinGridLayout;
import com.lanravio.sevenlover.widget.RadioGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

/**
 * <p>
 * Buy coins.
 */
public class BuyCoinsActivity extends NetworkActivity implements CoinGridLayout.OnCoinCheckedListener,
        RadioGroup.OnCheckedChangeListener, OnRippleCompleteListener {

    /**
     * Value of payType for the ZHIFUBAO choice; submit sends it unchanged as three_type in the pay
     * request.
     */
    public static final int ZHIFUBAO = 0;

    public static final int WECHAT = 1;

    /**
     * Package whose coin_number the submit sends; onCreate makes it non-null before any listener
     * is registered.
     */
    private GoldCoinPrice choseItem;

    private CoinGridLayout coinGridLayout;

    private TextView originalPriceView;

    private TextView priceView;

    private TextView descriptionView;

    private int payType;

    private LinearRippleView zhifubaoLayout, wechatLayout;

    private RadioGroup paymentTypeChooseGroup;

    private RippleButton submitBtn;

    private TextView buyCoinNumberTv;

    private PayTools payTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);
        setTitle("购买金币");
        // The extra is read as a Serializable, so callers should pass a GoldCoinPrice through
        // launchForResult; if the extra is missing the result is null and the first default
        // package is used.
        choseItem = (GoldCoinPrice)getIntent().getSerializableExtra("coin_item");
        if (choseItem == null) {
            choseItem = new GoldCoinPrice();
            choseItem.setCoin_number(Constants.DEFAULT_COIN_COUNT_ARRAY[0]);
            choseItem.setPrice(Constants.DEFAULT_COIN_PRICE_ARRAY[0]);
            choseItem.setOld_price(String.valueOf(Constants.DEFAULT_COIN_PRICE_ARRAY[0]));
        }
        originalPriceView = (TextView)findViewById(R.id.original_price);
        priceView = (TextView)findViewById(R.id.paid_price);
        coinGridLayout = (CoinGridLayout)findViewById(R.id.coin_grid_layout);
        buyCoinNumberTv = (TextView)findViewById(R.id.buy_coin_number_tv);
        // Highlights the grid cell for this coin count; it is called again after the server list
        // loads, because the selected item may change then.
        coinGridLayout.checkVipCount(choseItem.getCoin_number());
        // When is_valid is 1 the original-price view shows the old price prefixed with a yuan
        // sign; otherwise it shows the same formatted price as the paid view.
        originalPriceView.setText(choseItem.getIs_valid() == 1 ? "¥"+choseItem.getOld_price() : Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
        priceView.setText(Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
        descriptionView = (TextView)findViewById(R.id.description);
        descriptionView.setText(choseItem.getIs_valid() == 1 ? choseItem.getRemark() : "无优惠");
        zhifubaoLayout = (LinearRippleView)findViewById(R.id.zhifubao_layout);
        wechatLayout = (LinearRippleView)findViewById(R.id.wechat_layout);
        wechatLayout.setOnRippleCompleteListener(this);
        zhifubaoLayout.setOnRippleCompleteListener(this);
        coinGridLayout.setOnCoinCheckedListener(this);
        paymentTypeChooseGroup = (RadioGroup)findViewById(R.id.payment_type_choose_group);
        paymentTypeChooseGroup.setOnCheckedChangeListener(this);
        submitBtn = (RippleButton)findViewById(R.id.submit);
        submitBtn.setOnRippleCompleteListener(this);
        // Preselects ZHIFUBAO and also sets payType directly, so payType is correct whether or not
        // check() fires the listener.
        paymentTypeChooseGroup.check(R.id.zhifubao_choice);
        payType = ZHIFUBAO;
        submitBtn.setEnabled(true);
        payTools = PayTools.getInstance(this);
        payTools.setOnPayResultLinstener(new PayTools.OnPayResultLinstener() {
            @Override
            public void paySuccessfullResult(int channelCode, String result) {
                // refresh the wallet after a successful payment
                Request getCoinNuber = new Request(RequestHeader.create("date017"), null);
                // The reply comes back through doStuffWithResult under "date017", which stores the
                // balances and finishes the activity.
                asynRequest(false, getCoinNuber);
            }

            @Override
            public void faildPayResult(int channelCode, String result) {
                // The message is shown as it is, and the screen stays open so the user can submit
                // again.
                ToastMaster.shortToast(result);
            }
        });
        // Until this asynchronous load returns, the views show the intent item or the defaults.
        Utils.asynGetCoinItems(this, false, false, new Utils.OnCoinItemsLoadedListener() {
            @Override
            public void onCoinItemsLoaded(List<GoldCoinPrice> items) {
                coinGridLayout.setCoinItems(items);
                // indexOf relies on GoldCoinPrice.equals. If an equal item sits at index 2, pos is
                // 2 and that loaded entry becomes choseItem, so its prices and remark are used.
                // With no match in a non-empty list the first entry is used, and an empty list
                // keeps the current item.
                int pos = items.indexOf(choseItem);
                if (pos > -1) {
                    choseItem = items.get(pos);
                } else if (items.size() > 0)
                    choseItem = items.get(0);
                buyCoinNumberTv.setText(String.format(getString(R.string.buy_coion_num), choseItem.getCoin_number()));
                descriptionView.setText(choseItem.getIs_valid() == 1 ? choseItem.getRemark() : "无优惠");
                originalPriceView.setText(choseItem.getIs_valid() == 1 ? "¥"+choseItem.getOld_price() : Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
                priceView.setText(Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
                coinGridLayout.checkVipCount(choseItem.getCoin_number());
            }
        });
    }

    private void doWithPaidSuccess() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> response) {
        super.doStuffWithResult(request, response);
        if (request.getMethod() == "date017") {
            WalletResult result = (WalletResult)response.getData();
            User.get().storeBlockedCoinNumber(result.getBlocked_coin_number());
            User.get().storeCoinNumber(result.getCoin_number());
            User.get().notifyChange();
            ToastMaster.shortToast("购买成功");
            finish();
        } else if (request.getMethod() == "date011") {
            // payType is read when this reply arrives, not when submit was tapped, so it selects
            // which PayTools method gets the order.
            PayResult result = (PayResult)response.getData();
            if (payType == ZHIFUBAO) {
                payTools.payByZFB(result.getPayInfo());
            } else {
                payTools.payByWx(result);
            }
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        if ("date011".equals(request.getMethod())) {
            // For the pay request, error code -2 shows the error's own cause message and -1 a
            // generic retry message; other codes show nothing here.
            if (error.getErrorCode() == -2) {
                ToastMaster.shortToast(error.getCauseMessage());
            } else if (error.getErrorCode() == -1) {
                ToastMaster.shortToast("操作失败，稍后再试试吧");
            }
        }
    }

    /**
     * Starts the screen with coinItem preselected; passing null opens it on the first default
     * package.
     */
    public static void launchForResult(Activity activity, GoldCoinPrice coinItem, int requestCode) {
        Intent intent = new Intent(activity, BuyCoinsActivity.class);
        intent.putExtra("coin_item", coinItem);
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
        // check the matching radio button in the group.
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
                    // Records analytics event "5" with the chosen channel name before the order
                    // request is sent.
                    MobclickAgent.onEvent(this, "5", map);
                    PayRequest payRequest = new PayRequest();
                    // Only the coin count and the channel go to the server; the price shown on
                    // screen is not sent.
                    payRequest.setCoin_number(String.valueOf(choseItem.getCoin_number()));
                    payRequest.setThree_type(payType);
                    Request request = new Request(RequestHeader.create("date011"), payRequest);
                    asynRequest(request);
                }
                break;
            }
        }
    }

    /**
     * Resets the channel to ZHIFUBAO; onCoinChecked calls it each time a package is picked.
     */
    private void updateBalancePayEnable() {
        payType = ZHIFUBAO;
        paymentTypeChooseGroup.check(R.id.zhifubao_choice);
    }


    @Override
    public void onCoinChecked(GoldCoinPrice item) {
        // The description is updated only when the new item has a non-empty remark; otherwise the
        // previous package's description stays on screen.
        choseItem = item;
        priceView.setText(Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
        if (!TextUtils.isEmpty(item.getRemark())) {
            descriptionView.setText(choseItem.getIs_valid() == 1 ? choseItem.getRemark() : "无优惠");
        }
        buyCoinNumberTv.setText(String.format(getString(R.string.buy_coion_num), choseItem.getCoin_number()));
        originalPriceView.setText(choseItem.getIs_valid() == 1 ?"¥"+choseItem.getOld_price() : Utils.ifShowDecimalPointRMB(choseItem.getPrice()));
        priceView.setText(Utils.ifShowDecimalPointRMB(item.getPrice()));
        updateBalancePayEnable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PayTools instance obtained in onCreate; the null check covers a destroy
        // that happens before that assignment.
        if (payTools != null) {
            payTools.release();
        }
    }
}
