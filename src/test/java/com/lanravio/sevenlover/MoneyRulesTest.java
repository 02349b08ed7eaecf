/*
 * Drives the coin and VIP purchase screens and the app-install reward under Robolectric, checking
 * the rules those flows keep as well as their success paths. Each test first sets up an account
 * through Fixtures, then builds screens with Robolectric and acts on them by clicking views.
 * Results arrive after the click returns, so tests wait on toasts, caches or a finishing screen
 * through Await instead of asserting at once. Shared steps come from Fixtures (accounts, server
 * data, screen text) and from MoneyJobsTest (tapping a coin row, the last order's text,
 * downloading an app).
 */
package com.lanravio.sevenlover;

import static com.lanravio.sevenlover.Fixtures.next;
import static com.lanravio.sevenlover.Fixtures.serverCoins;
import static com.lanravio.sevenlover.Fixtures.text;
import static com.lanravio.sevenlover.MoneyJobsTest.downloadFirstApp;
import static com.lanravio.sevenlover.MoneyJobsTest.lastOrder;
import static com.lanravio.sevenlover.MoneyJobsTest.tapCoinRow;
import static com.lanravio.sevenlover.MoneyJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.lanravio.framework.Session;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.sevenlover.activity.BuyCoinsActivity;
import com.lanravio.sevenlover.activity.BuyVipActivity;
import com.lanravio.sevenlover.activity.LoginActivity;
import com.lanravio.sevenlover.activity.MyCoinActivity;
import com.lanravio.sevenlover.activity.OpenVipActivity;
import com.lanravio.sevenlover.activity.TaskListActivity;
import com.lanravio.sevenlover.api.response.VipExpiredTime;
import com.lanravio.sevenlover.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The rules and error paths the money jobs rest on: who may buy, the channel and package choices,
 * the server's refusals, what a paid answer leads to, and the install reward.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyRulesTest {

    /** Test-only Alipay that reports every order as paid (the stand-in never does). */
    @Implements(PayTask.class)
    public static class PaidPayTask {

        /**
         * Ignores payInfo and returns the same fixed reply on every call; the Config on the paid
         * test registers this shadow and instruments the Alipay package, which is what lets
         * Robolectric route PayTask.pay here.
         */
        @Implementation
        public String pay(String payInfo) {
            return "resultStatus={9000};memo={};result={}";
        }
    }

    /**
     * Returns a BuyVipActivity built from the very intent OpenVipActivity started for a result, so
     * it gets the extras the real flow passes; the caller still holds that pending request and can
     * answer it later with receiveResult.
     */
    private static BuyVipActivity buyVipFrom(OpenVipActivity open) {
        open.findViewById(R.id.open_vip).performClick();
        IntentForResult forResult = shadowOf(open).getNextStartedActivityForResult();
        return Robolectric.buildActivity(BuyVipActivity.class, forResult.intent).setup().get();
    }

    /**
     * Waits until the application's coin-package cache is filled before tapping, so the row for
     * the given coin count is present when tapCoinRow looks for it; returns the purchase screen
     * that row started.
     */
    private static BuyCoinsActivity buyCoins(String coins) {
        MyCoinActivity myCoins = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        Await.until(() -> DateApplication.getInstance().getCache(Constants.ApplicationExtra.COIN_TIEMS) != null);
        tapCoinRow(myCoins, coins);
        return next(myCoins, BuyCoinsActivity.class);
    }

    @Test
    public void visitorIsSentToLogInInsteadOfBuyingVip() {
        // The assertTrue checks the premise: if Fixtures stopped producing a visitor, the redirect
        // check below would prove nothing.
        Fixtures.visitorAccount();
        assertTrue(User.get().isVisitor());
        OpenVipActivity open = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        open.findViewById(R.id.open_vip).performClick();
        Fixtures.nextIntent(open, LoginActivity.class);
    }

    @Test
    public void vipUserSeesRenewalAndExpiry() throws Exception {
        Fixtures.signedInUser(1);
        User.get().storeIsVip(1);
        // The end time is stored before the screen is built so it is there when the labels are
        // filled; both expected texts use the same DateUtil call, so they follow its formatting
        // instead of a hard-coded date.
        User.get().storeEndTime("2031-05-20 12:00:00");
        OpenVipActivity open = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        assertEquals("立即续费", text(open, R.id.open_vip));
        assertEquals("您的到期时间为：" + DateUtil.getTimeEndWithDayFormat("2031-05-20 12:00:00"), text(open, R.id.desp));
        BuyVipActivity buy = buyVipFrom(open);
        assertEquals("立即续费", text(buy, R.id.submit));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.due_time).getVisibility());
        assertEquals(DateUtil.getTimeEndWithDayFormat("2031-05-20 12:00:00") + "到期", text(buy, R.id.due_time));
    }

    /**
     * Picking WeChat and then another coin package puts the order back on Alipay: 480 goes out by
     * wechat at 48.00, then 2000 by alipay at ¥140. On the VIP screen the channel chosen before
     * the package survives the package tap, so the 6-month order still goes by wechat at 146.00.
     */
    @Test
    public void coinChoiceResetsTheChannelToAlipayWhileVipChoiceKeepsIt() throws Exception {
        Fixtures.signedInUser(1);
        BuyCoinsActivity coins = buyCoins("480");
        coins.findViewById(R.id.wechat_layout).performClick();
        coins.findViewById(R.id.submit).performClick();
        Await.toast("请先安装微信");
        // Even though payment stops at the missing-WeChat toast, lastOrder shows the order was
        // already sent, and the screen stays open for another try.
        assertEquals("480金币, 48.00 yuan by wechat", lastOrder());
        assertFalse(coins.isFinishing());

        withText(coins.findViewById(R.id.coin_grid_layout), "2000").performClick();
        assertEquals("¥140", text(coins, R.id.paid_price));
        coins.findViewById(R.id.submit).performClick();
        Await.toast("支付已取消");
        // Without a paid answer from Alipay the cancel toast appears, yet the order text still
        // records the alipay channel chosen by the reset.
        assertEquals("2000金币, 140.00 yuan by alipay", lastOrder());

        BuyVipActivity vip = buyVipFrom(Robolectric.buildActivity(OpenVipActivity.class).setup().get());
        // The VIP package grid is filled from this cache; tapping before it loads would find no
        // 6个月 row.
        Await.until(() -> DateApplication.getInstance().getCache(Constants.ApplicationExtra.VIP_TIEMS) != null);
        vip.findViewById(R.id.wechat_layout).performClick();
        withText(vip.findViewById(R.id.vip_grid_layout), "6个月").performClick();
        vip.findViewById(R.id.submit).performClick();
        Await.toast("请先安装微信");
        assertEquals("VIP会员6个月, 146.00 yuan by wechat", lastOrder());
    }

    @Test
    public void refusedOrderShowsTheServersReason() throws Exception {
        Fixtures.signedInUser(1);
        BuyCoinsActivity coins = buyCoins("1000");
        BuyVipActivity vip = buyVipFrom(Robolectric.buildActivity(OpenVipActivity.class).setup().get());
        Await.until(() -> DateApplication.getInstance().getCache(Constants.ApplicationExtra.VIP_TIEMS) != null);
        // Both screens are fully set up before the id is swapped, so only the two submits use the
        // unknown account.
        User.get().storeId("1"); // an account the server no longer knows
        coins.findViewById(R.id.submit).performClick();
        Await.toast("用户不存在，请重新登录");
        // Clearing toasts between the submits makes the second wait prove the VIP screen raised
        // its own toast instead of matching the coin screen's.
        ShadowToast.reset();
        vip.findViewById(R.id.submit).performClick();
        Await.toast("用户不存在，请重新登录");
        assertFalse(coins.isFinishing());
        assertFalse(vip.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidAnswerIsSettledWithTheServersWalletAndVipState() throws Exception {
        Fixtures.signedInUser(1);
        BuyCoinsActivity coins = buyCoins("1000");
        // Zeroing the local balance here, and setting a stale status and a past end time below,
        // makes the later equalities prove the values were reloaded from the server rather than
        // kept or computed locally.
        User.get().storeCoinNumber(0);
        coins.findViewById(R.id.submit).performClick();
        Await.toast("购买成功");
        assertTrue(coins.isFinishing());
        assertEquals(serverCoins(), User.get().getCoin_number()); // date017: the server holds no payment

        OpenVipActivity open = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        BuyVipActivity vip = buyVipFrom(open);
        User.get().storeStatus(7);
        User.get().storeEndTime("2000-01-01 00:00:00");
        vip.findViewById(R.id.submit).performClick();
        // The toast is read only after the screen has finished, so the check covers the message
        // shown on the way out.
        Await.until(vip::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        // Expected VIP state is fetched straight from the server (date034) and compared field by
        // field with what the User singleton now holds.
        VipExpiredTime server = Fixtures.data("date034", null);
        assertEquals(!server.expired(), User.get().isVip());
        assertEquals(server.getStatus(), User.get().getStatus());
        assertEquals(server.getEnd_time(), User.get().getEnd_time());
        // Feeding the buy screen's own result back to OpenVipActivity checks that a successful
        // purchase also closes the screen that started it.
        shadowOf(open).receiveResult(shadowOf(open).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(vip).getResultIntent());
        assertTrue(open.isFinishing());
    }

    @Test
    public void downloadedAppInstallsAtOnceAndIsRewardedOnlyOnce() throws Exception {
        // The starting balance is captured so the end checks read start plus 50, both locally and
        // on the server; if the reward were paid twice the balance would be start plus 100.
        int coins = Fixtures.signedInUser(1).getCoin_number();
        Fixtures.startXmppService();
        TaskListActivity tasks = downloadFirstApp("com.example.weather2");
        // Waits until the application has started an activity once the download is done, before
        // the package-added broadcast is sent.
        Await.until(() -> shadowOf(DateApplication.getInstance()).getNextStartedActivity() != null);
        tasks.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather2")));
        Await.toast("安装成功，获得50金币");

        ShadowToast.reset();
        tasks.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather2")));
        tasks.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // settle lets pending work run, so the null toast means no reward toast was posted at all,
        // not merely that none was posted yet.
        Await.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(coins + 50, User.get().getCoin_number());
        assertEquals(coins + 50, serverCoins());

        // a second tap installs the file already there
        DownloadInfo download = Session.getInstance().getDownloadManager().getDownloadingApks().get("app_weather");
        ListView list = MoneyJobsTest.list(tasks, R.id.task_list);
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent install = shadowOf(tasks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(download.mData, install.getData().getPath());
        // assertSame against the entry fetched before the tap shows that installing a file already
        // present reuses the download record instead of replacing it.
        assertSame(download, Session.getInstance().getDownloadManager().getDownloadingApks().get("app_weather"));

        // once its file is gone, a tap downloads it again
        new File(download.mData).delete();
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        assertEquals("成功添加到下载列表", ShadowToast.getTextOfLatestToast());
        // With the file deleted the same tap takes the download path: a queue toast, no install
        // intent from the screen, and the next start coming from the application once the new
        // download ends.
        assertNull(shadowOf(tasks).getNextStartedActivity());
        Await.until(() -> shadowOf(DateApplication.getInstance()).getNextStartedActivity() != null);
    }
}
