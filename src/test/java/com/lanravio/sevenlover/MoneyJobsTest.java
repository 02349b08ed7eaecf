/*
 * Checks each money job of the app from the screen where a user starts it: buying coins, opening
 * VIP, the deal history, the task wall's download reward, paying in the mall page and the terms
 * page. Most tests first sign in a fresh user through Fixtures, which sends real requests to the
 * API server. Each test then builds activities with Robolectric and follows the intents they start
 * with Fixtures.next. It waits with Await for answers that arrive asynchronously. The checks cover
 * both what the screen shows and what the server holds, read through serverCoins or the orders the
 * server logged (lastOrder).
 */
package com.lanravio.sevenlover;

import static com.lanravio.sevenlover.Fixtures.next;
import static com.lanravio.sevenlover.Fixtures.serverCoins;
import static com.lanravio.sevenlover.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.framework.download.Helper;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.sevenlover.activity.BuyCoinsActivity;
import com.lanravio.sevenlover.activity.BuyVipActivity;
import com.lanravio.sevenlover.activity.DealDetailActivity;
import com.lanravio.sevenlover.activity.MainActivity;
import com.lanravio.sevenlover.activity.MallActivity;
import com.lanravio.sevenlover.activity.MyCoinActivity;
import com.lanravio.sevenlover.activity.OpenVipActivity;
import com.lanravio.sevenlover.activity.RegisterActivity;
import com.lanravio.sevenlover.activity.SimpleBrowserActivity;
import com.lanravio.sevenlover.activity.TaskListActivity;
import com.lanravio.sevenlover.api.entity.GoldCoinPrice;
import com.lanravio.sevenlover.api.response.UserInfoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The money jobs, each from where the user starts it, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    // ---- helpers of the money tests ----

    /** The view showing this text inside root (e.g. a cell of a price grid). */
    static View withText(View root, String text) {
        // Depth-first search in child order; a TextView matches only when its whole text equals
        // the given one, so "1000" does not match "10000".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The first match found in any child ends the search, so with duplicate texts the one
        // earliest in tree order is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers dereference the result directly, so a text that is not on screen fails the test
        // with a NullPointerException.
        return null;
    }

    /** Taps the row of this package on my coins. */
    static void tapCoinRow(MyCoinActivity myCoins, String coins) {
        ((View) withText(myCoins.findViewById(R.id.coin_list), coins).getParent()).performClick();
    }

    /** The last order the server logged for the current user, e.g. "1000金币, 90.00 yuan by alipay". */
    static String lastOrder() throws Exception {
        // Filtering by the current user's id keeps orders logged for users of earlier tests out;
        // lastLogged keeps the last match, so this is the newest order, or null when the user has
        // none.
        return Fixtures.lastLogged("order \\S+ by " + User.get().getId() + ": (.*) \\(not paid here\\)");
    }

    /** The inner list of a LazyloadListView / SwipeRefreshListView. */
    static ListView list(Activity activity, int id) {
        // The custom list view wraps a plain ListView whose id is list_view; the rows and header
        // counts are read from that inner list.
        return (ListView) activity.findViewById(id).findViewById(R.id.list_view);
    }

    /** Opens the task wall from my coins and taps the first app, whose file holds the given package. */
    static TaskListActivity downloadFirstApp(String packageName) throws Exception {
        MyCoinActivity myCoins = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        myCoins.findViewById(R.id.do_task_lay).performClick();
        TaskListActivity tasks = next(myCoins, TaskListActivity.class);
        ListView list = list(tasks, R.id.task_list);
        // Rows only exist after the task list has loaded, so this waits for the first row below
        // the header views to be a LinearRippleView.
        Await.until(() -> list.getChildAt(list.getHeaderViewsCount()) instanceof LinearRippleView);
        // what the system reads from the downloaded package
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The PackageInfo is registered for the path Helper.generateSaveFile gives "app_weather",
        // so it must be set before the row is tapped and the download is saved there.
        shadowOf(tasks.getPackageManager()).setPackageArchiveInfo(Helper.generateSaveFile("app_weather", null, 0, 0, 0), info);
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("晴雨天气", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("50", ((TextView) row.findViewById(R.id.earning)).getText().toString());
        // Tapping the row starts the app's download of that task's file.
        row.performClick();
        return tasks;
    }

    // ---- the jobs ----

    @Test
    public void myCoinsShowBalanceAndPackagesAndHandOnTheTappedOne() throws Exception {
        Fixtures.signedInUser(1);
        MainActivity main = Fixtures.main(1);
        main.findViewById(R.id.my_coins_layout).performClick();
        MyCoinActivity myCoins = next(main, MyCoinActivity.class);
        // The balance on screen must equal the wallet the server reports now.
        assertEquals(String.valueOf(serverCoins()), text(myCoins, R.id.coins));
        // The coin rows are built from this cache, so tapping before it is filled would find no
        // "1000" cell.
        Await.until(() -> DateApplication.getInstance().getCache(Constants.ApplicationExtra.COIN_TIEMS) != null);

        // The matching text is a cell inside its row, so tapCoinRow clicks the cell's parent to
        // hand on that package.
        tapCoinRow(myCoins, "1000");
        Intent buy = Fixtures.nextIntent(myCoins, BuyCoinsActivity.class);
        // The tapped package is handed to BuyCoinsActivity whole, as the Serializable extra
        // "coin_item".
        GoldCoinPrice chosen = (GoldCoinPrice) buy.getSerializableExtra("coin_item");
        assertEquals(1000, chosen.getCoin_number());
        assertEquals("1000金币，优惠10元", chosen.getRemark());
    }

    @Test
    public void buyingCoinsIsAnsweredUnpaidAndChangesNothing() throws Exception {
        int coins = Fixtures.signedInUser(1).getCoin_number();
        MyCoinActivity myCoins = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        Await.until(() -> DateApplication.getInstance().getCache(Constants.ApplicationExtra.COIN_TIEMS) != null);
        tapCoinRow(myCoins, "1500");
        BuyCoinsActivity buy = next(myCoins, BuyCoinsActivity.class);
        assertEquals("¥120", text(buy, R.id.paid_price));
        assertEquals("¥150", text(buy, R.id.original_price));
        assertEquals("1500金币，优惠30元", text(buy, R.id.description));

        buy.findViewById(R.id.submit).performClick();
        // The purchase ends with the cancelled-payment toast; the order is still logged by the
        // server before payment.
        Await.toast("支付已取消");
        assertEquals("1500金币, 120.00 yuan by alipay", lastOrder());
        // An unpaid order leaves the buying screen open.
        assertFalse(buy.isFinishing());
        // Neither the stored balance nor the server's changes when nothing is paid.
        assertEquals(coins, User.get().getCoin_number());
        assertEquals(coins, serverCoins());
    }

    @Test
    public void openingVipIsAnsweredUnpaidAndVipStaysOff() throws Exception {
        int coins = Fixtures.signedInUser(1).getCoin_number();
        // Storing -1 makes the local balance differ from the real one, so the wait below passes
        // only once BuyVipActivity has fetched the wallet and stored it again.
        User.get().storeCoinNumber(-1);
        OpenVipActivity open = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        assertEquals("立即开通VIP", text(open, R.id.open_vip));
        open.findViewById(R.id.open_vip).performClick();
        IntentForResult forResult = shadowOf(open).getNextStartedActivityForResult();
        // OpenVipActivity starts the buying screen for a result with this request code; that
        // intent builds BuyVipActivity here.
        assertEquals(0x30, forResult.requestCode);
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, forResult.intent).setup().get();
        // A user who is not VIP is shown no due time.
        assertEquals(View.GONE, buy.findViewById(R.id.due_time).getVisibility());
        Await.until(() -> User.get().getCoin_number() == coins); // the wallet (date017)
        Await.until(() -> DateApplication.getInstance().getCache(Constants.ApplicationExtra.VIP_TIEMS) != null);
        // The price grid cells are found by their text, as the coin rows are.
        withText(buy.findViewById(R.id.vip_grid_layout), "3个月").performClick();
        assertEquals("¥80", text(buy, R.id.paid_price));
        assertEquals("3个月，优惠10元", text(buy, R.id.description));

        buy.findViewById(R.id.submit).performClick();
        Await.toast("支付已取消");
        assertEquals("VIP会员3个月, 80.00 yuan by alipay", lastOrder());
        assertFalse(buy.isFinishing());
        // The VIP flag is still off after the unpaid order.
        assertFalse(User.get().isVip());
    }

    @Test
    public void dealHistoryShowsSpendsAndGains() throws Exception {
        // The other user signs in first, so the stored user is me when paying; my history then
        // holds two deals, the 100-coin spend and the registration gift.
        UserInfoResult other = Fixtures.signedInUser(0);
        UserInfoResult me = Fixtures.signedInUser(1);
        Fixtures.payCoins(other.getUser_id());

        MyCoinActivity myCoins = Robolectric.buildActivity(MyCoinActivity.class).setup().get();
        myCoins.getSupportedActionBar().getRightView().performClick();
        DealDetailActivity deals = next(myCoins, DealDetailActivity.class);
        ListView list = list(deals, R.id.deal_list);
        // The adapter's count includes header and footer views, so exactly two deals means two
        // more than those.
        Await.until(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // getView is called on the adapter directly, at positions offset by the header count, so
        // rows need not be laid out.
        TextView spend = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.coin_count_tv);
        TextView gain = (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.coin_count_tv);
        assertEquals("-100枚", spend.getText().toString());
        assertEquals(deals.getResources().getColor(R.color.text_hint), spend.getCurrentTextColor());
        assertEquals("+" + me.getCoin_number() + "枚", gain.getText().toString()); // the gift at registering
        assertEquals(deals.getResources().getColor(R.color.text_orange), gain.getCurrentTextColor());
        // the pull-down header takes no room until it is pulled
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at a fixed 1080 by 1920 gives the children real heights; child
        // 0 is the pull-down header.
        list.layout(0, 0, 1080, 1920);
        assertEquals(0, list.getChildAt(0).getHeight());
    }

    @Test
    public void taskWallDownloadsTheAppAndRewardsItsInstall() throws Exception {
        int coins = Fixtures.signedInUser(1).getCoin_number();
        // The chat service is started and logged in before the download starts.
        Fixtures.startXmppService();
        TaskListActivity tasks = downloadFirstApp("com.example.weather");
        // The toast is read without waiting, so it must already show when downloadFirstApp
        // returns.
        assertEquals("成功添加到下载列表", ShadowToast.getTextOfLatestToast());
        // the finished download is handed to the package installer
        Await.until(() -> shadowOf(DateApplication.getInstance()).peekNextStartedActivity() != null);
        // The finished download is started on the application's context, not the task screen, so
        // it is taken from the application's shadow.
        Intent install = shadowOf(DateApplication.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed over must have real content, at least 1024 bytes.
        assertTrue(Files.size(Paths.get(install.getData().getPath())) >= 1024);

        // The package name in this broadcast matches the PackageInfo given to the downloaded file,
        // which ties the install to the task.
        tasks.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        Await.toast("安装成功，获得50金币");
        // The reward equals the 50 shown as the row's earning, both locally and on the server.
        assertEquals(coins + 50, User.get().getCoin_number());
        assertEquals(coins + 50, serverCoins());
    }

    @Test
    public void mallPayIsAnsweredUnpaidToThePage() throws Exception {
        Fixtures.signedInUser(1);
        MainActivity main = Fixtures.main(1);
        main.findViewById(R.id.mall_layout).performClick();
        MallActivity mall = next(main, MallActivity.class);
        WebView web = mall.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/weimao/index.html"));

        // the page calls the bridge's nativePay
        Object bridge = shadowOf(web).getJavascriptInterface("WemartJSBridgeNative");
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        Method callHandler = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        callHandler.setAccessible(true);
        // The arguments are the handler name, a JSON body whose payInfo holds an out_trade_no, and
        // the callback id the answer must carry.
        callHandler.invoke(bridge, "nativePay", "{\"payInfo\":\"out_trade_no=\\\"M1\\\"\"}", "cb1");
        // String.valueOf keeps the check from failing while no script has been evaluated yet and
        // the value is null.
        Await.until(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"cb1\""));
        // The page's callback is answered with the result code the app returns for this unpaid
        // payment.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("_handleNativeCallBack(\"cb1\",\"6001\")"));
    }

    @Test
    public void termsPageOpensFromRegisterAndOffersRetryWhenItFails() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.protocol_tv).performClick();
        SimpleBrowserActivity browser = next(register, SimpleBrowserActivity.class);
        assertEquals("使用条款", browser.getTitle().toString());
        WebView web = browser.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("zcxy_qrqr.html"));

        // Reports a load error with code -2 for the URL that was loaded, as the WebView would on a
        // failed host lookup.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", shadowOf(web).getLastLoadedUrl());
        // On error the ViewAnimator switches from the page to child 1, the prompt with the network
        // message.
        assertEquals(1, ((ViewAnimator) browser.findViewById(R.id.viewAnimator)).getDisplayedChild());
        assertEquals(browser.getString(R.string.network_unavailable), text(browser, R.id.net_prompt_view));
        View retry = browser.findViewById(R.id.circularButton);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Retrying reloads the page once, shows the loading text again and hides the retry button
        // until the next error.
        retry.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(browser.getString(R.string.in_loading), text(browser, R.id.net_prompt_view));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
