/*
 * Robolectric tests of the mine tab and every screen its rows open, run against a FakeServer that
 * each test starts fresh and whose stored users the assertions read back. A test logs in through
 * TestSupport, touches the mine tab, then opens a row, which starts an ActivityDetail that
 * openStartedDetail hands back. The view helpers find views by id, and the row helper forces a
 * layout pass so RecyclerView rows exist before they are read. Replies arrive asynchronously, so
 * each check of loaded data goes through waitFor or waitForToast rather than asserting at once.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.click;
import static org.garrorio.app.TestSupport.openStartedDetail;
import static org.garrorio.app.TestSupport.showsText;
import static org.garrorio.app.TestSupport.type;
import static org.garrorio.app.TestSupport.waitFor;
import static org.garrorio.app.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.mine.MineFragment;
import org.garrorio.app.model.prefs.PersonalStore;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The mine tab (home tab 4) and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Server-side user ids; logging in uses FakeServer.MOBILE_MING and MOBILE_HONG instead, and
     * the id is what server.user and the id text take.
     */
    private static final String MING = "10001", HONG = "10002";

    private FakeServer server;
    /**
     * Set by the login in each test; mine() and the tab clicks depend on it, so a test must log in
     * before calling them.
     */
    private ActivityMain main;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    /** Logs in and touches the mine tab; returns its view. */
    private View openMineTab(String mobile) throws Exception {
        // The tab is touched only after the login finishes, so the tab's fragment loads that
        // user's data.
        main = TestSupport.logIn(server, mobile);
        click(main, R.id.relative_tabMine);
        return mine();
    }

    private View mine() {
        // The home fragment in frame_main holds the tabs as child fragments, so the mine fragment
        // is found by type among them rather than by id.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        // Reached when the mine fragment is not attached yet, so callers that dereference the
        // result need the tab to have been touched first.
        return null;
    }

    /** Touches this row of the mine tab and returns the screen it starts. */
    private ActivityDetail open(int viewId) throws Exception {
        // The row is looked up in the live mine view on each call, so this works after the tab has
        // been rebuilt.
        mine().findViewById(viewId).performClick();
        return openStartedDetail();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_main);
    }

    private static int rows(Activity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    /** A layout pass over the screen, as the next frame would do it. */
    private static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Both specs are EXACTLY, 480 by 1600, so the RecyclerView gets a fixed size and binds its
        // visible rows; with no pass, no view holders exist and row() would fail.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    /** Row i of the screen's list, as laid out. */
    private static View row(Activity activity, int i) {
        layOut(activity);
        // The layout is redone on every call so that rows changed since the last pass are bound
        // again; this null-checks nothing, so a position past the bound rows fails here.
        return list(activity).findViewHolderForAdapterPosition(i).itemView;
    }

    /** Pulls the screen's list down, as the user's swipe does, and waits for the reload. */
    private static void pullDown(ActivityDetail detail) throws Exception {
        // The swipe gesture is not simulated: the fragment in frame_main is called as a refresh
        // listener with TOP, which is a pull-down, and this cast fails if that fragment does not
        // implement the listener.
        SwipyRefreshLayout swipy = (SwipyRefreshLayout) detail.findViewById(R.id.swipy_main);
        ((SwipyRefreshLayout.OnRefreshListener) detail.getSupportFragmentManager().findFragmentById(R.id.frame_main))
                .onRefresh(SwipyRefreshLayoutDirection.TOP);
        // The reload counts as done once the refresh spinner stops, not when the adapter changes.
        waitFor("the reload", () -> !swipy.isRefreshing());
    }

    /** Opens the settings and returns the drawable resource its music switch shows. */
    private int musicIcon(boolean toggle) throws Exception {
        // Each call opens a new settings screen, so a switch state seen after a later call must
        // have outlived the screen.
        ActivityDetail setup = open(R.id.relative_setup);
        if (toggle) {
            click(setup, R.id.relative_music);
        }
        // The drawable is matched by the resource it was inflated from, so the test checks which
        // icon is shown rather than comparing pixels.
        return shadowOf(((ImageView) setup.findViewById(R.id.image_music)).getDrawable()).getCreatedFromResId();
    }

    private static void assertThisYear(String time) {
        // Only the "year-" prefix is checked, so for year Y the time must start with "Y-"; the
        // rest of the format is left open.
        assertTrue(time, time.startsWith(Calendar.getInstance().get(Calendar.YEAR) + "-"));
    }

    private static void submit(ActivityDetail detail, String code, String toast) throws Exception {
        // Each step waits for its toast before returning, so several submits in a row do not
        // overlap.
        type(detail, R.id.edit_code, code);
        click(detail, R.id.image_confirm);
        waitForToast(toast);
    }

    @Test
    public void mineTabShowsTheUserAndTheUnreadCount() throws Exception {
        main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        // The spending is recorded before the tab opens, so the coins the tab shows must come from
        // the server's new balance.
        server.spend(MING, "抓取皮卡丘抓抓乐", 20, 0);
        click(main, R.id.relative_tabMine);
        View mine = mine();
        JsonObject ming = server.user(MING);
        // The expected cash is read from the server's user after the spending, so the tab must
        // have fetched fresh data, not data cached at login.
        waitFor("the user as the stand-in now has him", () -> showsText(mine, "小明")
                && ming.get("cash").getAsString().equals(text(mine, R.id.text_money)));
        assertEquals(ming.get("vip_level").getAsString(), text(mine, R.id.text_vip));
        assertTrue(mine.findViewById(R.id.linear_vip).isShown());
        assertEquals(ming.get("level").getAsString(), text(mine, R.id.text_leave));
        assertEquals(MING, text(mine, R.id.text_id));
        assertEquals(ming.get("score").getAsString(), text(mine, R.id.text_score));
        // The server holds two unread notices for this user, so the badge reads "2".
        waitFor("the unread badge", () -> visible(mine, R.id.text_notify) && "2".equals(text(mine, R.id.text_notify)));
        ImageView icon = (ImageView) mine.findViewById(R.id.image_icon);
        // A width of 32 tells the avatar fetched from the server apart from any placeholder
        // drawable.
        waitFor("the avatar from the stand-in", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 32);
    }

    @Test
    public void noticesExpandReadAllAndDeleteWithTheBadgeFollowing() throws Exception {
        View mine = openMineTab(FakeServer.MOBILE_MING);
        waitFor("the unread badge", () -> "2".equals(text(mine, R.id.text_notify)));
        ActivityDetail notices = open(R.id.relative_notify);
        // The badge is awaited first, so the unread count has loaded before the list opens.
        waitFor("the notices", () -> rows(notices) == 2);
        TextView first = (TextView) row(notices, 0).findViewById(R.id.text_title);
        assertEquals("设置默认收货地址后，抓到的娃娃就可以申请发货到家。", first.getText().toString());
        // Collapsed notices show one line of title; reading one expands it to 100 lines.
        assertEquals(1, first.getMaxLines());
        assertThisYear(text(row(notices, 0), R.id.text_time));
        assertTrue(visible(row(notices, 0), R.id.image_new));

        // Reading the first notice changes only that row: the second keeps its new mark, and the
        // badge drops from 2 to 1.
        row(notices, 0).findViewById(R.id.relative_check).performClick();
        waitFor("the first read", () -> !visible(row(notices, 0), R.id.image_new));
        assertEquals(100, ((TextView) row(notices, 0).findViewById(R.id.text_title)).getMaxLines());
        assertTrue(visible(row(notices, 1), R.id.image_new));
        waitFor("the badge at 1", () -> "1".equals(text(mine, R.id.text_notify)));

        // "Read all" clears the second notice, and the badge goes to GONE at 0 rather than showing
        // "0".
        click(notices, R.id.relative_read);
        waitFor("all read", () -> !visible(row(notices, 1), R.id.image_new));
        waitFor("the badge hidden at 0", () -> mine.findViewById(R.id.text_notify).getVisibility() == View.GONE);

        // Deleting row 0 leaves one row; the pull-down then checks that the server also dropped it
        // and kept the remaining notice as read.
        row(notices, 0).findViewById(R.id.relative_delete).performClick();
        waitFor("one notice left", () -> rows(notices) == 1);
        pullDown(notices);
        assertEquals(1, rows(notices));
        assertTrue(text(row(notices, 0), R.id.text_title).startsWith("欢迎来到"));
        assertFalse(visible(row(notices, 0), R.id.image_new));
    }

    @Test
    public void coinsLogShowsIncomeAndSpendingWithSignedAmounts() throws Exception {
        // A 20-coin spending with no points, so the spending tab has exactly one row.
        server.spend(MING, "抓取皮卡丘抓抓乐", 20, 0);
        openMineTab(FakeServer.MOBILE_MING);
        ActivityDetail coins = open(R.id.linear_money);
        assertEquals(server.user(MING).get("cash").getAsString(), text(coins, R.id.text_money));
        waitFor("the income", () -> rows(coins) > 0);
        // The newcomer reward is the oldest entry and sits last, so the list runs newest first.
        View last = row(coins, rows(coins) - 1);
        assertEquals("新人奖励", text(last, R.id.text_title));
        assertEquals("+100", text(last, R.id.text_status));
        assertThisYear(text(last, R.id.text_time));

        click(coins, R.id.text_cost);
        // The tab counts as switched once its underline view, relative_cost, becomes visible; the
        // income underline turns INVISIBLE, not GONE.
        waitFor("the spending", () -> visible(coins.getWindow().getDecorView(), R.id.relative_cost));
        assertEquals(1, rows(coins));
        assertEquals("抓取皮卡丘抓抓乐", text(row(coins, 0), R.id.text_title));
        assertEquals("-20", text(row(coins, 0), R.id.text_status));
        assertEquals(View.INVISIBLE, coins.findViewById(R.id.relative_eran).getVisibility());
    }

    @Test
    public void coinsTabsTouchedQuicklyShowTheLastOneAndPageOnFromIt() throws Exception {
        // Ten rewards plus the newcomer reward make 11 income entries, one more than the 10 shown
        // on the first page.
        for (int i = 0; i < 10; i++) {
            server.reward(MING, "签到奖励", 10);
        }
        server.spend(MING, "抓取皮卡丘抓抓乐", 20, 0);
        openMineTab(FakeServer.MOBILE_MING);
        ActivityDetail coins = open(R.id.linear_money);
        waitFor("the first page of income", () -> rows(coins) == 10);
        // The spending tab's reply is on its way when the income tab is touched again.
        click(coins, R.id.text_cost);
        // The 500 ms pause sends the spending request and leaves time for its reply to be in
        // flight when the income tab is touched again.
        Thread.sleep(500);
        click(coins, R.id.text_eran);
        SwipyRefreshLayout swipy = (SwipyRefreshLayout) coins.findViewById(R.id.swipy_main);
        // The wait runs at least a second past the second touch and until the spinner stops, so
        // both replies have landed; the income tab must still show its 10 rows, not the late
        // spending reply.
        final long end = System.currentTimeMillis() + 1000;
        waitFor("both replies", () -> System.currentTimeMillis() > end && !swipy.isRefreshing());
        assertEquals(10, rows(coins));
        assertEquals("+10", text(row(coins, 0), R.id.text_status));

        ((SwipyRefreshLayout.OnRefreshListener) coins.getSupportFragmentManager().findFragmentById(R.id.frame_main))
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // Loading from BOTTOM pages on from the income tab that was touched last, adding the 11th
        // entry, the newcomer reward at position 10.
        waitFor("the second page", () -> rows(coins) == 11);
        assertEquals("新人奖励", text(row(coins, 10), R.id.text_title));
    }

    @Test
    public void pointsLogShowsEarnedAndSpentTabs() throws Exception {
        // Zero coins and 14 points, so only the points log gains a spent row.
        server.spend(MING, "邮费抵扣", 0, 14);
        openMineTab(FakeServer.MOBILE_MING);
        ActivityDetail points = open(R.id.linear_score);
        assertEquals(server.user(MING).get("score").getAsString(), text(points, R.id.text_score));
        waitFor("the earned points", () -> rows(points) > 0);
        View last = row(points, rows(points) - 1);
        assertEquals("新人奖励", text(last, R.id.text_title));
        assertEquals("+50", text(last, R.id.text_status));

        click(points, R.id.text_cost);
        waitFor("the spent points", () -> visible(points.getWindow().getDecorView(), R.id.relative_cost));
        assertEquals(1, rows(points));
        assertEquals("邮费抵扣", text(row(points, 0), R.id.text_title));
        assertEquals("-14", text(row(points, 0), R.id.text_status));
    }

    @Test
    public void grabRecordsShowAllAndWonTabs() throws Exception {
        // This adds a failed grab, which the all tab lists first; the won tab leaves it out and
        // shows only the two prizes.
        server.addGrab(MING, "r1", false);
        openMineTab(FakeServer.MOBILE_MING);
        ActivityDetail records = open(R.id.relative_record);
        assertTrue(visible(records.getWindow().getDecorView(), R.id.relative_all));
        // The won tab's marker is INVISIBLE until touched, and the two markers swap after the
        // click.
        assertEquals(View.INVISIBLE, records.findViewById(R.id.relative_success).getVisibility());
        waitFor("all grabs", () -> rows(records) == 3);
        String[][] all = {{"皮卡丘公仔", "抓取失败"}, {"10元话费卡", "获得积分"}, {"皮卡丘公仔", "获取实物"}};
        for (int i = 0; i < all.length; i++) {
            assertEquals(all[i][0], text(row(records, i), R.id.text_title));
            assertEquals(all[i][1], text(row(records, i), R.id.text_status));
        }
        assertThisYear(text(row(records, 0), R.id.text_time));

        click(records, R.id.text_success);
        waitFor("the won grabs", () -> rows(records) == 2);
        assertEquals("获得积分", text(row(records, 0), R.id.text_status));
        assertEquals("获取实物", text(row(records, 1), R.id.text_status));
        assertTrue(visible(records.getWindow().getDecorView(), R.id.relative_success));
        assertEquals(View.INVISIBLE, records.findViewById(R.id.relative_all).getVisibility());
    }

    @Test
    public void inviteCodeShowsAgentRowsAndShareIsRefusedByTheSdk() throws Exception {
        openMineTab(FakeServer.MOBILE_MING);
        ActivityDetail invite = open(R.id.relative_invite);
        View page = invite.getWindow().getDecorView();
        waitFor("the invite info", () -> "YQ10001".equals(text(page, R.id.text_code)));
        assertEquals("最多可邀请20位好友", text(page, R.id.text_limit));
        assertEquals("80", text(page, R.id.text_money));
        assertEquals("YQ10001", text(page, R.id.share_text_code));
        assertEquals("80", text(page, R.id.share_text_invite));
        // Before the user is made an agent, the commission and total rows are hidden.
        assertFalse(visible(page, R.id.linear_percent));
        assertFalse(visible(page, R.id.linear_moneyAll));

        // Making the user an agent at 10 shows up only after a reload, which is why the pull-down
        // follows before the rows are checked.
        server.makeAgent(MING, 10);
        pullDown(invite);
        assertTrue(visible(page, R.id.linear_percent) && visible(page, R.id.linear_day));
        assertTrue(visible(page, R.id.linear_moneyWait) && visible(page, R.id.linear_moneyAll));
        assertEquals("10%", text(page, R.id.text_percent));
        assertEquals("每月1日", text(page, R.id.text_day));
        assertEquals("0", text(page, R.id.text_moneyAll));

        click(invite, R.id.image_share);
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The chat option in the share dialog is refused with the not-installed toast, as no such
        // app exists under Robolectric.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_chat).performClick();
        waitForToast("您尚未安装微信!");
    }

    @Test
    public void enteringAnInviteCodeAddsTheRewardAndLocksTheField() throws Exception {
        View mine = openMineTab(FakeServer.MOBILE_HONG);
        // This user has no VIP row showing; the cash is read now so the reward can be checked as a
        // difference.
        assertFalse(mine.findViewById(R.id.linear_vip).isShown());
        int cash = server.user(HONG).get("cash").getAsInt();
        ActivityDetail input = open(R.id.relative_inviteInput);
        assertEquals("50", text(input, R.id.text_money));
        assertTrue(input.findViewById(R.id.edit_code).isEnabled());

        // The empty code and the unknown code each give their error toast and leave the field
        // editable for the next try.
        submit(input, "", "请输入邀请码!");
        submit(input, "YQ99999", "邀请码不存在");
        submit(input, "YQ10001", "获得奖励50霸币");
        waitFor("the used code, read-only", () -> "YQ10001".equals(text(input, R.id.edit_code))
                && !input.findViewById(R.id.edit_code).isEnabled());
        // After a code is accepted, the confirm button is GONE and the field is disabled, so a
        // second code cannot be sent.
        assertEquals(View.GONE, input.findViewById(R.id.relative_confirm).getVisibility());
        assertEquals("YQ10001", server.user(HONG).get("invited_code").getAsString());
        assertEquals(cash + 50, server.user(HONG).get("cash").getAsInt());
        // The mine tab updates to cash + 50 without a reload being started by the test.
        waitFor("the coins on the mine tab", () -> String.valueOf(cash + 50).equals(text(mine, R.id.text_money)));
    }

    @Test
    public void exchangeCodeGivesItsRewardAndGrowsTheHistory() throws Exception {
        View mine = openMineTab(FakeServer.MOBILE_MING);
        JsonObject before = server.user(MING);
        ActivityDetail exchange = open(R.id.relative_exchangeInput);
        SwipyRefreshLayout swipy = (SwipyRefreshLayout) exchange.findViewById(R.id.swipy_main);
        // The history is read only after the first load ends, so the 0 rows are the loaded result,
        // not an empty list that has not loaded yet.
        waitFor("the empty history", () -> !swipy.isRefreshing());
        assertEquals(0, rows(exchange));

        submit(exchange, "", "请输入兑换码!");
        submit(exchange, "HELLO2024", "获得奖励100霸币、50积分");
        waitFor("the history", () -> rows(exchange) == 1);
        assertEquals("100霸币、50积分", text(row(exchange, 0), R.id.text_content));
        assertEquals("HELLO2024", text(row(exchange, 0), R.id.text_code));
        assertThisYear(text(row(exchange, 0), R.id.text_time));
        // Expected balances are the earlier values plus 100 coins and 50 points, as the reward
        // toast states.
        int cash = before.get("cash").getAsInt() + 100, score = before.get("score").getAsInt() + 50;
        assertEquals(cash, server.user(MING).get("cash").getAsInt());
        assertEquals(score, server.user(MING).get("score").getAsInt());
        waitFor("the balances on the mine tab", () -> String.valueOf(cash).equals(text(mine, R.id.text_money))
                && String.valueOf(score).equals(text(mine, R.id.text_score)));

        // A code already used and an unknown code are both refused, and the history stays at one
        // row.
        submit(exchange, "HELLO2024", "该兑换码已被使用");
        submit(exchange, "NOSUCHCODE", "兑换码无效");
        assertEquals(1, rows(exchange));
    }

    @Test
    public void customerServiceSettingsMusicAndAbout() throws Exception {
        openMineTab(FakeServer.MOBILE_HONG);
        assertTrue(showsText(open(R.id.relative_customer).getWindow().getDecorView(), "联系客服"));

        // The switch starts on, shown by the pressed icon; each toggle flips it, and the next new
        // screen shows the same icon, so the setting persists between screens.
        assertEquals(R.drawable.check_pressed_music, musicIcon(false));
        assertEquals(R.drawable.check_normal_music, musicIcon(true));
        assertEquals(R.drawable.check_normal_music, musicIcon(false));
        assertEquals(R.drawable.check_pressed_music, musicIcon(true));
        assertEquals(R.drawable.check_pressed_music, musicIcon(false));

        // The about screen is a second ActivityDetail started from settings, so it is fetched with
        // openStartedDetail.
        click(open(R.id.relative_setup), R.id.relative_about);
        assertEquals("1.0", text(openStartedDetail(), R.id.text_version));
    }

    @Test
    public void signPageLoadsThisUsersUrlWithTheLoginCookie() throws Exception {
        openMineTab(FakeServer.MOBILE_MING);
        WebView web = (WebView) open(R.id.relative_sign).findViewById(R.id.web_main);
        // The page is loaded asynchronously, so the test waits until a URL has been loaded.
        waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = "http://web.shop.example/h5/user/sign/" + MING + "?channel_id=1000";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The login cookie kept in PersonalStore is set for the page URL, so the page is requested
        // as the logged-in user.
        assertEquals(PersonalStore.getInstance().get("cookie"), CookieManager.getInstance().getCookie(url));

        // The page's own link stays in the view; another site's opens in the browser.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the page's own site loads in the WebView and becomes the last loaded URL.
        client.shouldOverrideUrlLoading(web, url + "&do=1");
        assertEquals(url + "&do=1", shadowOf(web).getLastLoadedUrl());
        // A link to another site leaves the WebView's URL unchanged and starts an ACTION_VIEW
        // intent for the browser.
        client.shouldOverrideUrlLoading(web, "http://other.example/");
        assertEquals(url + "&do=1", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/", browser.getDataString());

        // An image that fails leaves the page; an alert lets the page's script go on once closed.
        client.onReceivedError(web, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("http://web.shop.example/missing.png");
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        }, null);
        assertEquals(url + "&do=1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getRootView().findViewById(R.id.linear_empty).getVisibility());
        // A one-element array lets the lambda record the result, because the lambda cannot assign
        // a local variable.
        final boolean[] confirmed = new boolean[1];
        // The JsResult listener records whether the alert was confirmed, and clicking the dialog's
        // positive button makes the result true.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "签到成功", new JsResult(result -> confirmed[0] = result.getResult()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the alert's result", () -> confirmed[0]);
    }

    /**
     * Native graphics make the PNG encode and decode with real pixels, so the upload's size can be
     * checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void personalInfoChangesAvatarAndNicknameAndWechatIsRefused() throws Exception {
        openMineTab(FakeServer.MOBILE_HONG);
        ActivityDetail info = open(R.id.relative_user);
        String oldHead = server.user(HONG).get("head_img_url").getAsString();

        File picture = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 120 by 80 picture; the avatar shown after upload is 80 wide, so it is cropped to a
            // square of the shorter side.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.relative_icon);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // The picker's result is fed back by hand with the file's URI, as the picker activity
        // never runs.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView icon = (ImageView) info.findViewById(R.id.image_icon);
        waitFor("the uploaded square on screen", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 80);
        String head = server.user(HONG).get("head_img_url").getAsString();
        assertFalse(head.equals(oldHead));
        // The new avatar URL lands both on the server and in the local user record.
        assertEquals(head, UserDao.queryUser().getUserIcon());

        click(info, R.id.relative_name);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit.isShowing());
        EditText name = (EditText) edit.findViewById(R.id.edit_content);
        assertEquals("小红", name.getText().toString());
        name.setText("");
        // An empty nickname is refused with a toast, and the dialog stays open so the user can
        // retype.
        edit.findViewById(R.id.text_dialogPositive).performClick();
        waitForToast("请输入昵称!");
        assertTrue(edit.isShowing());
        name.setText("红红");
        edit.findViewById(R.id.text_dialogPositive).performClick();
        waitFor("the new nickname", () -> "红红".equals(text(info, R.id.text_name)));
        assertEquals("红红", server.user(HONG).get("nickname").getAsString());
        assertEquals("红红", UserDao.queryUser().getUserName());

        // The WeChat row shows it is unbound, and touching it gives the same not-installed toast
        // as sharing does.
        assertEquals("绑定", text(info, R.id.text_wechatBind));
        click(info, R.id.relative_wechatBind);
        waitForToast("您尚未安装微信!");
    }
}
