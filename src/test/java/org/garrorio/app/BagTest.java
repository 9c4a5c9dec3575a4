/*
 * Tests the bag screens reached from the mine tab against the fake server: the list and its status
 * tabs, paging, the detail screen for each item status, exchange for coins, delivery applications
 * and receipt. Each test gets a fresh server and start time from the Before/After pair and logs in
 * through openBag. It then drives clicks and dialogs, waiting on view state because loads finish
 * asynchronously. Server state is set up either with the fake server's helpers or with post, which
 * sends the form calls the app itself would send. Results are checked on screen and also in the
 * server's user record through cash.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.click;
import static org.garrorio.app.TestSupport.openStartedDetail;
import static org.garrorio.app.TestSupport.showsText;
import static org.garrorio.app.TestSupport.waitFor;
import static org.garrorio.app.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.mine.AddressListFragment;
import org.garrorio.app.control.fragment.mine.BagExchangeFragment;
import org.garrorio.app.control.fragment.mine.BagFragment;
import org.garrorio.app.control.fragment.mine.BagPendingFragment;
import org.garrorio.app.control.fragment.mine.BagReceiveFragment;
import org.garrorio.app.control.fragment.mine.BagSendFragment;
import org.garrorio.app.control.fragment.mine.DispatchApplyFragment;
import org.garrorio.app.control.fragment.mine.DispatchExchangeFragment;
import org.garrorio.app.control.fragment.mine.MineCustomerFragment;
import org.garrorio.app.control.fragment.mine.MoneyFragment;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Mine → bag: the tabs, the screen of each status, exchange for coins, delivery and receipt (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class BagTest {

    /**
     * User id sent by post and read by cash; the server helpers get it as the owner of given,
     * shipped and priced items.
     */
    private static final String MING = "10001";
    /**
     * Milliseconds in a day (24 × 3600 × 1000), used to build expected due times.
     */
    private static final long DAY = 86400000L;

    private FakeServer server;
    /**
     * Wall-clock time taken right after the server starts. Due times shown by the app are checked
     * as offsets from it, within assertTime's two-minute window.
     */
    private long started;
    /**
     * Set by openBag and read by mineText and the recharge test, so both need openBag to have run
     * first.
     */
    private ActivityMain main;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        started = System.currentTimeMillis();
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    /** Logs in, goes to mine (tab 4) → bag, and waits for the all tab to list this many items. */
    private ActivityDetail openBag(String mobile, int items) throws Exception {
        main = TestSupport.logIn(server, mobile);
        click(main, R.id.relative_tabMine);
        // The bag entry only exists once the mine tab has been built and shown, so clicking before
        // this wait would find no view.
        waitFor("the mine tab", () -> main.findViewById(R.id.relative_bag) != null && main.findViewById(R.id.relative_bag).isShown());
        click(main, R.id.relative_bag);
        // The bag is a separate detail activity, taken from the activity the click started.
        ActivityDetail bag = openStartedDetail();
        waitLoaded(bag);
        // Checked right after the first load; callers pass the count their server setup implies,
        // e.g. 2 for the default user with no extra items.
        assertEquals(items, recycler(bag).getAdapter().getItemCount());
        return bag;
    }

    /** What the mine tab shows under this id (other tabs of home use the same ids). */
    private String mineText(int id) {
        // Other tabs of home reuse the same ids, so the lookup climbs from the bag entry to the
        // page whose parent is the ViewPager and searches only inside that page.
        View mine = main.findViewById(R.id.relative_bag);
        while (!(mine.getParent() instanceof ViewPager)) mine = (View) mine.getParent();
        return text(mine, id);
    }

    /** Waits for the screen's pull-to-refresh load to end. */
    private static void waitLoaded(final Activity screen) throws Exception {
        // The refresh indicator stays on while the first load runs; once it is off, the adapter
        // holds the loaded rows.
        waitFor("the load", () -> !((SwipyRefreshLayout) screen.findViewById(R.id.swipy_main)).isRefreshing());
    }

    private static RecyclerView recycler(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler_main);
    }

    /** The laid-out row at this adapter position. */
    private static View row(final RecyclerView list, final int position) throws Exception {
        // A RecyclerView only binds rows near its visible window, so this scrolls first and then
        // waits for the holder, which appears after the next layout pass.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches the bag row and returns the screen it opens, after its detail load. */
    private static ActivityDetail openRow(Activity bag, int position) throws Exception {
        // Each row opens a detail activity whose fragment depends on the item's status; waitLoaded
        // makes its fields readable.
        row(recycler(bag), position).performClick();
        ActivityDetail screen = openStartedDetail();
        waitLoaded(screen);
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The drawable resource of the image (a status corner or a check mark). */
    private static int drawn(View row, int imageId) {
        // Drawables cannot be compared directly, so the Robolectric shadow gives back the resource
        // id each one was created from.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /** An item's screen shows its name, its user-item code and the count 1. */
    private static void assertItem(Activity screen, String name, String code) {
        assertEquals(name, text(screen, R.id.text_title));
        assertEquals(code, text(screen, R.id.text_code));
        assertEquals("1", text(screen, R.id.text_count));
    }

    private static Object shown(ActivityDetail screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** Within two minutes of this time (ms). */
    private static void assertTime(long expected, String shown) throws Exception {
        // Parses the shown text with the app's own format, so the check follows whatever pattern
        // the screen uses; 120000 ms allows two minutes either way.
        long time = DateFormats.dateTimeFormat.parse(shown).getTime();
        assertTrue(shown, Math.abs(time - expected) < 120000);
    }

    /** 小明's default address. */
    private static void assertContact(Activity screen) {
        assertEquals("王小明", text(screen, R.id.text_name));
        assertEquals(FakeServer.MOBILE_MING, text(screen, R.id.text_phone));
        assertEquals("北京市市辖区东城区东华门大街1号", text(screen, R.id.text_address));
    }

    private static Dialog waitForDialog(final int viewId) throws Exception {
        // Several dialogs can appear in turn (question, success, choice list), so the wait also
        // requires the wanted view inside the latest one.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Answers 确定 to the app's question. */
    private static void confirm(String question) throws Exception {
        Dialog dialog = waitForDialog(R.id.text_dialogPositive);
        assertTrue(showsText(dialog.getWindow().getDecorView(), question));
        // Clicks the positive button only after the question text has been matched, so a different
        // dialog fails the test rather than being confirmed.
        dialog.findViewById(R.id.text_dialogPositive).performClick();
    }

    private static int startedJump() {
        // Takes the next intent from Robolectric's queue of started activities and removes it. The
        // result is 0 when no activity was started or the intent has no jump_type extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? 0 : intent.getIntExtra("jump_type", 0);
    }

    private int cash() {
        // Reads coins from the server's record, not from the screen, so the check sees what the
        // server actually charged or credited.
        return server.user(MING).get("cash").getAsInt();
    }

    /** Calls the stand-in as 小明's app on another phone would (to bring an item to a status). */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.apiBaseUrl + path).openConnection();
        c.setDoOutput(true);
        // The form always starts with this user's id, so every post acts for that user whatever
        // the caller passes.
        c.getOutputStream().write(("user_id=" + MING + "&" + form).getBytes(StandardCharsets.UTF_8));
        // With the \A delimiter, next() returns the whole response body as one token.
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // A JSON code of 0 marks success; on failure, the reply itself is the assertion message.
        assertTrue(reply, reply.contains("\"code\":0"));
    }

    // 1. the bag and its tabs

    @Test
    public void bagListsItemsWithCountsAndStatusCornersAndShowsEmptyTabs() throws Exception {
        // The default user starts with two items, and the all tab label counts them against a
        // capacity of 20.
        final ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 2);
        assertEquals("背包（2/20）", text(bag, R.id.text_all));
        View first = row(recycler(bag), 0), second = row(recycler(bag), 1);
        assertEquals("皮卡丘公仔", text(first, R.id.text_title));
        assertEquals("1001", text(first, R.id.text_code));
        assertEquals(R.drawable.corner_status_dispatch, drawn(first, R.id.image_status));
        assertEquals("10元话费卡", text(second, R.id.text_title));
        assertEquals(R.drawable.corner_status_out, drawn(second, R.id.image_status));
        assertEquals(View.GONE, bag.findViewById(R.id.linear_empty).getVisibility());

        click(bag, R.id.text_send);
        // Switching tab shows the in-transit header and reloads the shared list. Nothing has been
        // shipped, so the adapter is empty and the empty view appears.
        waitFor("the empty in-transit tab", () -> bag.findViewById(R.id.relative_send).getVisibility() == View.VISIBLE
                && recycler(bag).getAdapter().getItemCount() == 0 && bag.findViewById(R.id.linear_empty).isShown());
        // The all tab's header is left INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bag.findViewById(R.id.relative_all).getVisibility());
    }

    @Test
    public void inTransitTabLoadsTheNextPageWhenPulledUp() throws Exception {
        // Builds one parcel of 11 items, 1001 plus ten newly given items, joined with '|';
        // giveItem returns each new item's code.
        StringBuilder parcel = new StringBuilder("1001");
        for (int i = 0; i < 10; i++) parcel.append('|').append(server.giveItem(MING, "i101"));
        post("/express/apply", "items=" + parcel);
        // Shipping the parcel moves all 11 items in transit, leaving only 1003 in the all tab,
        // hence the count of 1 below.
        server.shipItem("1001");
        final ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 1);
        click(bag, R.id.text_send);
        // The first page holds 10 rows, so the eleventh only arrives with the next page.
        waitFor("the first page", () -> recycler(bag).getAdapter().getItemCount() == 10);

        BagFragment list = (BagFragment) shown(bag);
        // Calls the fragment's refresh listener directly with BOTTOM, as a pull-up gesture would.
        list.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the second page", () -> recycler(bag).getAdapter().getItemCount() == 11);
        list.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // A third request returns nothing more, so a toast appears and the count stays at 11.
        waitForToast("没有更多内容了!");
        assertEquals(11, recycler(bag).getAdapter().getItemCount());
    }

    // 2 and 3. the screen for its status (pending, in transit, received below); exchange for coins

    @Test
    public void exchangeOnlyItemShowsItsDueTimeAndExchangeAddsItsValueToTheCoins() throws Exception {
        final ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 2);
        ActivityDetail out = openRow(bag, 1);
        assertTrue(shown(out) instanceof BagExchangeFragment);
        assertItem(out, "10元话费卡", "1003");
        assertEquals("2", text(out, R.id.text_number));
        assertEquals("20", text(out, R.id.text_total));
        // Due time is started + 15 × 86400000 − 3 × 3600000 ms, i.e. 15 days after a win 3 hours
        // before the test began.
        assertTime(started + 15 * DAY - 3 * 3600000, text(out, R.id.text_time)); // won 3 h ago, 15 days to decide
        click(out, R.id.image_exchange);
        confirm("是否确认将该物品兑换霸币?");

        Dialog done = waitForDialog(R.id.text_success);
        assertEquals("10", text(done.getWindow().getDecorView(), R.id.text_success));
        // 500 starting coins plus the 10 credited for this item.
        assertEquals(510, cash());
        // The mine tab refreshes its coin count after the exchange, so this waits rather than
        // reading it at once.
        waitFor("the coins on the mine tab", () -> "510".equals(mineText(R.id.text_money)));
        waitFor("the bag without the item", () -> recycler(bag).getAdapter().getItemCount() == 1
                && "背包（1/20）".equals(text(bag, R.id.text_all)));

        done.findViewById(R.id.text_money).performClick();
        // Tapping the coins link in the success dialog ends the exchange screen and starts the
        // coins log as a new detail activity.
        waitFor("the exchange screen to end", out::isFinishing);
        final ActivityDetail coins = openStartedDetail();
        assertTrue(shown(coins) instanceof MoneyFragment);
        waitFor("the coins log line", () -> showsText(coins.getWindow().getDecorView(), "兑换10元话费卡"));
    }

    @Test
    public void deliverableItemShowsItsDueTimeAndCanBeExchangedToo() throws Exception {
        final ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 2);
        ActivityDetail dispatch = openRow(bag, 0);
        assertTrue(shown(dispatch) instanceof DispatchExchangeFragment);
        assertItem(dispatch, "皮卡丘公仔", "1001");
        assertEquals("59", text(dispatch, R.id.text_exchange));
        // Won 2 days before the start with 15 days to decide, so due 13 days after started.
        assertTime(started + 13 * DAY, text(dispatch, R.id.text_time)); // won 2 days ago
        click(dispatch, R.id.image_exchange);
        confirm("是否确认将该物品兑换霸币?");

        Dialog done = waitForDialog(R.id.text_success);
        assertEquals("59", text(done.getWindow().getDecorView(), R.id.text_success));
        // 500 + 59 = 559 coins.
        assertEquals(559, cash());
        done.findViewById(R.id.text_money).performClick();
        waitFor("the bag without the item", () -> recycler(bag).getAdapter().getItemCount() == 1
                && "背包（1/20）".equals(text(bag, R.id.text_all)));
        assertTrue(dispatch.isFinishing());
        // Here the coins link finishes the item screen and starts an activity with jump_type 50001
        // instead of a detail screen.
        assertEquals(50001, startedJump());
    }

    // 4. deliver

    @Test
    public void deliveringWithoutDefaultAddressOffersTheAddressList() throws Exception {
        // This user has one deliverable item and no default address, so applying asks to set one
        // first.
        ActivityDetail bag = openBag(FakeServer.MOBILE_HONG, 1);
        ActivityDetail dispatch = openRow(bag, 0);
        click(dispatch, R.id.image_apply);
        confirm("您尚未设置默认地址, 是否前去设置");
        ActivityDetail addresses = openStartedDetail();
        assertTrue(shown(addresses) instanceof AddressListFragment);
        waitLoaded(addresses);
    }

    @Test
    public void deliveringOneItemShowsThePostageRuleAndMakesItPending() throws Exception {
        final ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 2);
        ActivityDetail dispatch = openRow(bag, 0);
        click(dispatch, R.id.image_apply);
        ActivityDetail apply = openStartedDetail();
        assertTrue(shown(apply) instanceof DispatchApplyFragment);
        assertContact(apply);
        assertEquals("0", text(apply, R.id.text_coupon));
        assertEquals("500", text(apply, R.id.text_money));
        assertEquals("300", text(apply, R.id.text_score));
        // VIP 2: 14 of the 20 coins postage paid by points
        assertEquals("6霸币", text(apply, R.id.text_postage));
        // The 20-coin postage is split into 14 paid with points and 6 paid in coins.
        assertEquals("14", text(apply, R.id.text_scoreEduction));
        assertTrue(apply.findViewById(R.id.linear_scoreEduction).isShown());

        click(apply, R.id.image_send);
        confirm("是否确认申请配送?");
        waitFor("the bag with the item pending", () -> "背包（1/20）".equals(text(bag, R.id.text_all)));
        // The applied item leaves the all count and now shows the pending corner at the top row.
        assertEquals(R.drawable.corner_status_pend, drawn(row(recycler(bag), 0), R.id.image_status));
        // Coins drop by the 6 still owed (500 − 6 = 494), and points drop by the 14 used (300 − 14
        // = 286).
        assertEquals(494, cash());
        assertEquals("494", mineText(R.id.text_money));
        assertEquals("286", mineText(R.id.text_score));
        // After a successful application, both the apply screen and the item screen close.
        assertTrue(apply.isFinishing() && dispatch.isFinishing());
    }

    /** Up to four more deliverable items sent from the same place join the parcel, which then ships free. */
    @Test
    public void onlyDeliverableItemsOfTheSameKindJoinTheParcelUpToFourMore() throws Exception {
        for (int i = 0; i < 5; i++) server.giveItem(MING, "i101"); // 1004 … 1008
        server.giveItem(MING, "i105"); // 1009, sent from elsewhere
        final ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 8);
        ActivityDetail dispatch = openRow(bag, 0);
        click(dispatch, R.id.image_apply);
        ActivityDetail apply = openStartedDetail();
        click(apply, R.id.linear_add);
        Dialog dialog = waitForDialog(R.id.recycler_dialog);
        RecyclerView choices = (RecyclerView) dialog.findViewById(R.id.recycler_dialog); // 1003, 1004 … 1008, 1009
        // Seven choices: 1003, the five new deliverable items and 1009. 1001 is already in the
        // parcel, so it is not offered.
        assertEquals(7, choices.getAdapter().getItemCount());
        assertEquals("非可配送货品，不能合并发货！", text(row(choices, 0), R.id.text_content));
        // Tapping 1003 is refused because it cannot be delivered.
        row(choices, 0).performClick();
        waitForToast("非可配送货品, 不能合并发货!");
        assertEquals("发货地不同，不能合并发货！", text(row(choices, 6), R.id.text_content));
        // Tapping 1009 is refused because it ships from a different place.
        row(choices, 6).performClick();
        waitForToast("发货地不同, 不能合并发货!");
        assertEquals("数量：1", text(row(choices, 1), R.id.text_content));
        // Picks 1004 to 1007, reaching the limit of four extra items, so the tap that follows on
        // 1008 is refused.
        for (int i = 1; i <= 4; i++) row(choices, i).performClick();
        row(choices, 5).performClick();
        waitForToast("最多只能添加4个货品!");
        // The fourth pick is checked, and the refused row stays unchecked.
        assertEquals(R.drawable.check_pressed_big, drawn(row(choices, 4), R.id.image_check));
        assertEquals(R.drawable.check_normal_big, drawn(row(choices, 5), R.id.image_check));

        dialog.findViewById(R.id.image_confirm).performClick();
        // The parcel now lists 1001 plus the four picks, 5 rows in all.
        assertEquals(5, recycler(apply).getAdapter().getItemCount());
        assertEquals("两件及以上免运费", text(apply, R.id.text_postage));
        click(apply, R.id.image_send);
        confirm("是否确认申请配送?");
        // Pending items leave the all count: 8 − 5 = 3.
        waitFor("the bag with five items pending", () -> "背包（3/20）".equals(text(bag, R.id.text_all)));
        // Two or more items ship free, so no coins are taken.
        assertEquals(500, cash());
    }

    @Test
    public void tooFewCoinsForThePostageOffersTheRechargeTab() throws Exception {
        // 5 coins is less than the 6 coins of postage left after points.
        server.setCash(MING, 5);
        ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 2);
        ActivityDetail dispatch = openRow(bag, 0);
        click(dispatch, R.id.image_apply);
        ActivityDetail apply = openStartedDetail();
        click(apply, R.id.image_send);
        confirm("您的霸币不足以支付邮费, 是否前去充值");

        final ViewPager tabs = (ViewPager) main.findViewById(R.id.pager_main);
        // Index 2 of the home pager is the recharge tab. The three detail screens all finish to
        // reveal it, and no coins are charged.
        waitFor("the recharge tab", () -> tabs.getCurrentItem() == 2);
        assertTrue(apply.isFinishing() && dispatch.isFinishing() && bag.isFinishing());
        assertEquals(5, cash());
    }

    // 5. in transit

    @Test
    public void inTransitShowsTheParcelCopiesItsNumberAndConfirmsReceipt() throws Exception {
        post("/express/apply", "items=1001");
        // Applying for and shipping 1001 puts it in transit; shipItem returns the tracking number
        // that the screen and the clipboard must show.
        String number = server.shipItem("1001");
        // Taken right after shipping, because the in-transit screen shows the send time.
        long sent = System.currentTimeMillis();
        final ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 1);
        click(bag, R.id.text_send);
        waitFor("the in-transit tab", () -> bag.findViewById(R.id.relative_send).getVisibility() == View.VISIBLE
                && recycler(bag).getAdapter().getItemCount() == 1);
        assertEquals(R.drawable.corner_status_send, drawn(row(recycler(bag), 0), R.id.image_status));

        ActivityDetail send = openRow(bag, 0);
        assertTrue(shown(send) instanceof BagSendFragment);
        assertItem(send, "皮卡丘公仔", "1001");
        assertTime(sent, text(send, R.id.text_time));
        assertContact(send);
        assertEquals("顺丰速运", text(send, R.id.text_express));
        assertEquals(number, text(send, R.id.text_expressCode));

        click(send, R.id.image_copy);
        waitForToast("单号已经复制到剪贴板!");
        ClipboardManager clips = (ClipboardManager) send.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the tracking number into the primary clip.
        assertEquals(number, clips.getPrimaryClip().getItemAt(0).getText().toString());

        click(send, R.id.image_receive);
        confirm("是否确认签收?");
        waitForToast("您已成功签收!");
        // After signing, the item leaves the in-transit list and the screen closes.
        waitFor("the empty in-transit tab", () -> recycler(bag).getAdapter().getItemCount() == 0);
        assertTrue(send.isFinishing());
        click(bag, R.id.text_receive);
        waitFor("the received tab", () -> bag.findViewById(R.id.relative_receive).getVisibility() == View.VISIBLE
                && recycler(bag).getAdapter().getItemCount() == 1);
        // The signed item now shows the received corner in the received tab.
        assertEquals(R.drawable.corner_status_receive, drawn(row(recycler(bag), 0), R.id.image_status));
        assertEquals("1001", text(row(recycler(bag), 0), R.id.text_code));
    }

    // 6. pending and received

    @Test
    public void pendingAndReceivedShowTheContactAndTimesAndOfferCustomerService() throws Exception {
        // One new item is only applied for, so it stays pending. 1001 is applied for, shipped and
        // signed, so it counts as received.
        String pending = server.giveItem(MING, "i101");
        post("/express/apply", "items=" + pending);
        post("/express/apply", "items=1001");
        post("/express/sign", "express_no=" + server.shipItem("1001"));
        // the items keep the address they were sent to when 王大明's becomes the default
        post("/user/set_default_address", "address_id=" + server.addresses(MING).get(1).get("address_id").getAsString());
        long now = System.currentTimeMillis();
        final ActivityDetail bag = openBag(FakeServer.MOBILE_MING, 2); // 1003, then the pending one

        // Position 1 is the pending item; 1003 stays first.
        ActivityDetail pend = openRow(bag, 1);
        assertTrue(shown(pend) instanceof BagPendingFragment);
        assertItem(pend, "皮卡丘公仔", pending);
        assertTime(now, text(pend, R.id.text_time));
        assertContact(pend);
        click(pend, R.id.image_customer);
        // The customer-service button on the pending screen opens that screen as a detail
        // activity.
        assertTrue(shown(openStartedDetail()) instanceof MineCustomerFragment);

        click(bag, R.id.text_receive);
        waitFor("the received tab", () -> bag.findViewById(R.id.relative_receive).getVisibility() == View.VISIBLE
                && recycler(bag).getAdapter().getItemCount() == 1);
        ActivityDetail received = openRow(bag, 0);
        assertTrue(shown(received) instanceof BagReceiveFragment);
        assertItem(received, "皮卡丘公仔", "1001");
        assertTime(now, text(received, R.id.text_time));
        assertContact(received);
        assertEquals("顺丰速运", text(received, R.id.text_express));
        click(received, R.id.image_customer);
        // On the received screen the same button starts an activity with jump_type 50019 instead.
        assertEquals(50019, startedJump());
    }
}
