/*
 * Drives the home, room-list, banner and room screens of the app under Robolectric against a
 * FakeServer that is started fresh before each test and stopped after it. Each test logs in
 * through TestSupport, finds views through helpers that walk the home fragment's child pages and
 * the room list's RecyclerView, and polls with waitFor until the asynchronous server replies have
 * reached the main thread. Opening a room clicks its row, takes the started ActivityDetail and
 * waits for the winner strip to fill. Between user actions, calls such as setCash, addGrab and
 * nextGrab change the server's state, and the assertions then check both the screen and
 * server.user(...).
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.openStartedDetail;
import static org.garrorio.app.TestSupport.showsText;
import static org.garrorio.app.TestSupport.waitFor;
import static org.garrorio.app.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.doll.BannerFragment;
import org.garrorio.app.control.fragment.doll.RoomFragment;
import org.garrorio.app.control.fragment.doll.SignRoomFragment;
import org.garrorio.app.control.fragment.mall.MallFragment;
import org.garrorio.app.control.fragment.mine.MineFragment;
import org.garrorio.app.control.fragment.recharge.RechargeFragment;
import org.garrorio.app.control.fragment.social.UserProfileFragment;
import org.garrorio.app.control.fragment.social.UserProfileFragment2;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/** Issue 6: home tabs, the room list, banners, the room screen, grabbing, barrages and live wins, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * Id of the user that FakeServer.MOBILE_MING logs in as: setCash(MING, 70) before logIn makes
     * the room screen show 70.
     */
    private static final String MING = "10001";

    /**
     * A new server for each test, so no test sees grabs, cash or follows changed by another.
     */
    private FakeServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    /**
     * Looks up the fragment held in frame_main (the home fragment) and returns the first of its
     * child fragments that is an instance of the given type. It returns null when no such page is
     * attached, so callers that read its view fail with a NullPointerException.
     */
    private static Fragment page(ActivityMain main, Class<?> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static RecyclerView roomList(ActivityMain main) {
        // Throws if the room page has no view yet, so callers first wait for a row or call this
        // only after login has shown the list.
        return (RecyclerView) page(main, SignRoomFragment.class).getView().findViewById(R.id.recycler_main);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown row of the room with this name in the room list, or null. */
    private static View roomRow(ActivityMain main, String name) {
        RecyclerView list = roomList(main);
        // Positions 0 and 1 hold the banner and the type strip (see the banner test and
        // selectType), so rooms start at 2. Only bound rows are checked, so a room scrolled out of
        // view also gives null.
        for (int i = 2; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && name.equals(text(row.itemView, R.id.text_title))) {
                return row.itemView;
            }
        }
        return null;
    }

    private static View waitForRoom(final ActivityMain main, final String name) throws Exception {
        // The lambda can only report that the row exists, so the row is looked up a second time to
        // return it.
        waitFor("the room " + name, () -> roomRow(main, name) != null);
        return roomRow(main, name);
    }

    /** Touches the room type at this position in the strip under the banner. */
    private static void selectType(ActivityMain main, int position) {
        // The strip's row at position 1 holds its own RecyclerView under the same id as the outer
        // list; searching from that row's item view finds the inner one. The row and the wanted
        // position must both be bound, or this throws.
        RecyclerView strip = (RecyclerView) roomList(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recycler_main);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int backgroundOf(View row) {
        // getCreatedFromResId gives the resource the image was inflated from, so tests can compare
        // it with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.image_background)).getDrawable()).getCreatedFromResId();
    }

    /** A shown dialog holding a view with this id, or null. */
    private static View shownDialog(int id) {
        // ShadowDialog keeps dialogs that were already dismissed, so isShowing filters them out.
        // The decor view is returned so the caller can find any view of the dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.getWindow().getDecorView();
            }
        }
        return null;
    }

    private static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RoomFragment openRoom(ActivityMain main, String name) throws Exception {
        waitForRoom(main, name).performClick();
        ActivityDetail detail = openStartedDetail();
        final RoomFragment room = (RoomFragment) detail.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        // The room's data loads asynchronously; the winner strip having any item is the sign that
        // the screen has been filled.
        waitFor("the room details", () -> ((RecyclerView) room.getView().findViewById(R.id.recycler_win)).getAdapter().getItemCount() > 0);
        return room;
    }

    /** The barrages in the play area, in the order they set off; one drawn with a border is in brackets. */
    private static List<String> barrages(View screen) {
        // Every child of barrage_main is read as a TextView with a GradientDrawable background; a
        // stroke width above zero is what marks a barrage drawn with a border.
        ViewGroup area = (ViewGroup) screen.findViewById(R.id.barrage_main);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            TextView barrage = (TextView) area.getChildAt(i);
            boolean border = shadowOf((GradientDrawable) barrage.getBackground()).getStrokeWidth() > 0;
            shown.add(border ? "[" + barrage.getText() + "]" : barrage.getText().toString());
        }
        return shown;
    }

    /** Waits for the screen's live-win bar to slide in with this text. */
    private static void waitForWinBar(final Activity screen, final String text) throws Exception {
        // Checks visibility and text together, because the bar may still be visible with an
        // earlier win's text.
        waitFor("the bar " + text, () -> screen.findViewById(R.id.relative_toast).getVisibility() == View.VISIBLE
                && text.equals(text(screen.findViewById(R.id.relative_toast), R.id.text_content)));
    }

    @Test
    public void homeTabsShowTheirPagesAndMarkTheCurrentTab() throws Exception {
        ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        int[] tabs = {R.id.relative_tabMall, R.id.relative_tabRecharge, R.id.relative_tabSocial, R.id.relative_tabMine, R.id.relative_tabRoom};
        int[] labels = {R.id.text_tabMall, R.id.text_tabRecharge, R.id.text_tabSocial, R.id.text_tabMine, R.id.text_tabRoom};
        Class<?>[] pages = {MallFragment.class, RechargeFragment.class, UserProfileFragment.class, MineFragment.class, SignRoomFragment.class};
        // positions[i] is the pager page for tabs[i]. The room tab is clicked last, so the loop
        // also checks the move from page 4 back to 0.
        int[] positions = {1, 2, 3, 4, 0};
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_main);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs the click's pager change and fragment work before the assertions read them.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(positions[i], pager.getCurrentItem());
            Fragment shown = page(main, pages[i]);
            assertTrue(pages[i].getSimpleName(), shown.getUserVisibleHint() && shown.getView() != null);
            for (int j = 0; j < tabs.length; j++) {
                int colour = ((TextView) main.findViewById(labels[j])).getCurrentTextColor();
                assertEquals(main.getResources().getColor(i == j ? R.color.red : R.color.gray), colour);
            }
        }
    }

    @Test
    public void roomListShowsRoomsOfTheCheckedTypeAndPages() throws Exception {
        final ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        View pika = waitForRoom(main, "皮卡丘抓抓乐");
        // These figures are the first type's room as the FakeServer serves it: price 20, stock 99,
        // no VIP badge, not sold out.
        assertEquals("20", text(pika, R.id.text_money));
        assertEquals("99", text(pika, R.id.text_inventory));
        assertEquals(View.GONE, pika.findViewById(R.id.linear_vip).getVisibility());
        assertEquals(View.GONE, pika.findViewById(R.id.relative_out).getVisibility());
        assertEquals(R.drawable.background_11010, backgroundOf(pika));
        View bear = roomRow(main, "小熊维尼");
        assertEquals("5", text(bear, R.id.text_inventory));
        // A room with an old price shows it struck beside the current one; here the old price is
        // 40.
        assertEquals(View.VISIBLE, bear.findViewById(R.id.linear_moneyOld).getVisibility());
        assertEquals("40", text(bear, R.id.text_moneyOld));

        // Both rooms of 热门 fit on page 1: pulling up finds no more, pulling down reloads page 1.
        SignRoomFragment rooms = (SignRoomFragment) page(main, SignRoomFragment.class);
        // onRefresh is called directly rather than through a swipe gesture.
        rooms.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForToast("没有更多内容了!");
        final SwipyRefreshLayout swipe = (SwipyRefreshLayout) rooms.getView().findViewById(R.id.swipy_main);
        rooms.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor("the reload", () -> !swipe.isRefreshing());
        // 4 items are the banner, the type strip and the two rooms, so the reload replaced page 1
        // rather than appending to it.
        assertEquals(4, roomList(main).getAdapter().getItemCount());

        selectType(main, 1);
        View rabbit = waitForRoom(main, "限量款兔子");
        assertEquals("0", text(rabbit, R.id.text_inventory));
        // A room with stock 0 shows the sold-out overlay.
        assertEquals(View.VISIBLE, rabbit.findViewById(R.id.relative_out).getVisibility());
        // The first type's room no longer being shown proves that the list holds only the selected
        // type.
        assertNull(roomRow(main, "皮卡丘抓抓乐"));

        selectType(main, 2);
        View vip = waitForRoom(main, "VIP专享蓝牙耳机");
        assertEquals(View.VISIBLE, vip.findViewById(R.id.linear_vip).getVisibility());
        assertEquals("3", text(vip, R.id.text_vip));
        assertEquals(R.drawable.background_11014, backgroundOf(vip));
        // The tag image loads asynchronously, unlike the row's text, hence the wait.
        waitFor("the VIP tag", () -> ((ImageView) vip.findViewById(R.id.image_tag)).getDrawable() != null);

        // Back on 热门, a room without a tag shows none, whichever row it takes.
        selectType(main, 0);
        // Rows are recycled between types, so this checks that binding a room without a tag clears
        // an image left by the VIP row.
        assertNull(((ImageView) waitForRoom(main, "皮卡丘抓抓乐").findViewById(R.id.image_tag)).getDrawable());
    }

    @Test
    public void bannerOpensItsPageInTheWebView() throws Exception {
        ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        waitForRoom(main, "皮卡丘抓抓乐");
        ViewGroup banner = (ViewGroup) cell(roomList(main), 0).findViewById(R.id.banner_main);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // The banner's ViewPager keeps neighbouring pages as children as well; the current page is
        // the child whose left edge equals the pager's scroll offset, so only that page is
        // clicked.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                pages.getChildAt(i).performClick();
            }
        }
        ActivityDetail detail = openStartedDetail();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof BannerFragment);
        final WebView web = (WebView) detail.findViewById(R.id.web_main);
        waitFor("the banner page", () -> "http://web.shop.example/h5/banner/1".equals(shadowOf(web).getLastLoadedUrl()));
        // The empty view stays hidden once the page has loaded.
        assertEquals(View.GONE, detail.findViewById(R.id.linear_empty).getVisibility());
    }

    @Test
    public void roomScreenShowsRoomWinnersAndMyRecordsAndRefusesClosedRooms() throws Exception {
        // Logs in with the second phone, whose user is refused entry to the next two rooms.
        ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_HONG);
        waitForRoom(main, "皮卡丘抓抓乐");
        selectType(main, 1);
        waitForRoom(main, "招财猫").performClick();
        // A room in maintenance is refused with a toast; the VIP room below is refused because
        // this user's VIP level is too low.
        waitForToast("房间维护中, 请稍后再来!");
        selectType(main, 2);
        waitForRoom(main, "VIP专享蓝牙耳机").performClick();
        waitForToast("您的VIP等级不足!");
        // Neither refused room started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        selectType(main, 0);
        RoomFragment room = openRoom(main, "皮卡丘抓抓乐");
        View screen = room.getView();
        // The detail activity's title bar shows the room name, while the screen's own title shows
        // the prize.
        assertEquals("皮卡丘抓抓乐", text(room.getActivity().findViewById(R.id.relative_title), R.id.text_title));
        assertEquals("皮卡丘公仔", text(screen, R.id.text_title));
        assertEquals("20", text(screen, R.id.text_money));
        assertEquals("99", text(screen, R.id.text_inventory));
        // 200 is the logged-in user's coin balance, which the room screen shows as well.
        assertEquals("200", text(screen, R.id.text_moneyUser));
        // 小红's own grab here failed; the strip holds the one winner, 小明, and the "more" cell.
        final RecyclerView records = (RecyclerView) screen.findViewById(R.id.recycler_record);
        waitFor("my records", () -> records.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, records.getAdapter().getItemCount());
        assertEquals("抓取失败", text(cell(records, 0), R.id.text_title));
        // The stand-in's record is an hour old (times travel in seconds; shown to the minute).
        long age = System.currentTimeMillis() - DateFormats.dateTimeFormat.parse(text(cell(records, 0), R.id.text_time)).getTime();
        assertTrue(String.valueOf(age), age >= 3600000 && age < 3900000);
        final RecyclerView winners = (RecyclerView) screen.findViewById(R.id.recycler_win);
        waitFor("the winner strip", () -> winners.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, winners.getAdapter().getItemCount());

        // A winner cell opens that user's profile in a new detail activity.
        cell(winners, 0).performClick();
        final ActivityDetail profile = openStartedDetail();
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof UserProfileFragment2);
        waitFor("小明's profile", () -> showsText(profile.getWindow().getDecorView(), "小明"));

        cell(winners, 1).performClick();
        // The last cell of the strip opens the winners dialog, which shows the counts 2 and 1 and
        // a list with one winner.
        waitFor("the winners dialog", () -> shownDialog(R.id.text_countTotal) != null);
        View dialog = shownDialog(R.id.text_countTotal);
        assertEquals("2", text(dialog, R.id.text_countTotal));
        assertEquals("1", text(dialog, R.id.text_countCatch));
        final RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recycler_dialog);
        waitFor("the winners", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("小明", text(cell(list, 0), R.id.text_name));
    }

    @Test
    public void winnersListStaysAThirdOfTheScreenHighInAScrollingParent() throws Exception {
        ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        final RecyclerView strip = (RecyclerView) openRoom(main, "皮卡丘抓抓乐").getView().findViewById(R.id.recycler_win);
        waitFor("the winner strip", () -> strip.findViewHolderForAdapterPosition(1) != null);
        for (int i = 1; i <= 8; i++) {
            // Users 20001 to 20008 win in room r1, which is the room opened above: one existing
            // winner plus these eight gives the nine rows awaited below.
            server.addGrab(String.valueOf(20000 + i), "r1", true);
        }
        cell(strip, 1).performClick();
        waitFor("the winners dialog", () -> shownDialog(R.id.recycler_dialog) != null);
        final RecyclerView list = (RecyclerView) shownDialog(R.id.recycler_dialog).findViewById(R.id.recycler_dialog);
        waitFor("the winners", () -> list.getAdapter().getItemCount() == 9);
        View box = (View) list.getParent();
        box.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(box.getMeasuredHeight() + " px", box.getMeasuredHeight() > 0 && box.getMeasuredHeight() <= AppConfig.screenHeight / 3);
    }

    @Test
    public void grabTakesCoinsAndShowsStockHereAndInTheList() throws Exception {
        // Set before logIn so that the logged-in user starts with 70 coins.
        server.setCash(MING, 70);
        final ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        final RoomFragment room = openRoom(main, "小熊维尼");
        final View screen = room.getView();
        assertEquals("70", text(screen, R.id.text_moneyUser));

        // 小熊维尼 wins every 2nd grab; its only grab so far was 小红's, so this one wins.
        screen.findViewById(R.id.image_grab).performClick();
        // A grab costs 30 coins here: 70 falls to 40. The win also takes the stock from 5 to 4.
        waitFor("the new coins", () -> "40".equals(text(screen, R.id.text_moneyUser)));
        waitFor("the new stock", () -> "4".equals(text(screen, R.id.text_inventory)));
        assertEquals(40, server.user(MING).get("cash").getAsInt());
        // The home list, still alive under the detail activity, also shows the new stock; it
        // updates asynchronously, hence the wait.
        waitFor("the new stock in the list", () -> roomRow(main, "小熊维尼") != null
                && "4".equals(text(roomRow(main, "小熊维尼"), R.id.text_inventory)));
        final RecyclerView records = (RecyclerView) screen.findViewById(R.id.recycler_record);
        waitFor("the win in my records", () -> records.findViewHolderForAdapterPosition(0) != null
                && "小熊维尼".equals(text(cell(records, 0), R.id.text_title)));

        // Forces the result of the next grab only.
        server.nextGrab(FakeServer.GRAB_CRIT);
        screen.findViewById(R.id.image_grab).performClick();
        waitFor("the crit dialog", () -> shownDialog(R.id.recycler_dialog) != null);
        final RecyclerView slots = (RecyclerView) shownDialog(R.id.recycler_dialog).findViewById(R.id.recycler_dialog);
        waitFor("the two slots", () -> slots.findViewHolderForAdapterPosition(1) != null);
        assertEquals("获得 小熊维尼", text(cell(slots, 0), R.id.text_name));
        assertEquals("获得 50积分\n（积分可以在商城兑换奖品）", text(cell(slots, 1), R.id.text_name));
        // The crit grab also costs 30 coins: 40 falls to 10. Its 50 points take the score to 350
        // on the server and in AppConfig.currentUser, the app's cached user.
        waitFor("the coins after the crit", () -> "10".equals(text(screen, R.id.text_moneyUser)));
        assertEquals(350, server.user(MING).get("score").getAsInt());
        waitFor("the crit's points", () -> AppConfig.currentUser.getUserScore() == 350);
        // The dialog is dismissed through its confirm button before the next grabs.
        shownDialog(R.id.recycler_dialog).findViewById(R.id.image_confirm).performClick();

        // With magic on, the grab carries use_magic=1, which 小明 has none of; without it, 10 coins are too few.
        screen.findViewById(R.id.image_magic).performClick();
        screen.findViewById(R.id.image_grab).performClick();
        waitForToast("魔法棒不足");
        // A second click turns magic off again.
        screen.findViewById(R.id.image_magic).performClick();
        screen.findViewById(R.id.image_grab).performClick();
        waitForToast("霸币不足，请先充值");
        // Both refused grabs leave the coins unchanged, on the server and on the screen.
        assertEquals(10, server.user(MING).get("cash").getAsInt());
        assertEquals("10", text(screen, R.id.text_moneyUser));
    }

    @Test
    public void barragesFlyAcrossThePlayAreaAndASentOneJoinsThemWithABorder() throws Exception {
        // Robolectric would run each 4.5-8 s flight to its end at once; real view animations move only when drawn, which
        // these screens never are, so each barrage stays where it set off.
        ShadowView.setUseRealViewAnimations(true);
        try {
            ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
            final View screen = openRoom(main, "皮卡丘抓抓乐").getView();
            // One barrage of the room sets off every 500 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(Arrays.asList("今天手气不错", "再来一把！"), barrages(screen));

            screen.findViewById(R.id.image_send).performClick();
            // An empty field is refused with a toast.
            waitForToast("请输入弹幕内容!");
            ((EditText) screen.findViewById(R.id.edit_barrage)).setText("我来啦");
            screen.findViewById(R.id.image_send).performClick();
            waitFor("the sent barrage", () -> barrages(screen).size() == 3);
            assertEquals(Arrays.asList("今天手气不错", "再来一把！", "[我来啦]"), barrages(screen));
            // The field is cleared once the barrage is sent.
            assertEquals("", text(screen, R.id.edit_barrage));

            // A grab reads the room again, and its barrages, now with the one the stand-in kept, set off anew in the rows
            // of the three flights that were cleared away.
            screen.findViewById(R.id.image_grab).performClick();
            final RecyclerView records = (RecyclerView) screen.findViewById(R.id.recycler_record);
            // Two records show that the grab's reply has arrived and the room has been read again.
            waitFor("the room read again", () -> records.getAdapter().getItemCount() == 2);
            // Two seconds at 500 ms per barrage set off all three barrages; the sent one now comes
            // from the server's list, so it has no border.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(Arrays.asList("今天手气不错", "再来一把！", "我来啦"), barrages(screen));
        } finally {
            // The flag is global to Robolectric, so it is restored even when an assertion fails.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    @Test
    public void aWinAnywhereSlidesInOnHomeAndOnAnOpenScreen() throws Exception {
        ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        // A win by user 10002 in room r2 shows as the bar on the home screen.
        server.addGrab("10002", "r2", true);
        waitForWinBar(main, "小红刚刚获得了小熊维尼");

        Activity room = openRoom(main, "皮卡丘抓抓乐").getActivity();
        // A screen opened over the room and closed again leaves the bar to the room, and the main thread uninterrupted.
        DetailNavigator.openAgreement();
        // Starts the agreement screen's activity and runs it through setup, pause, stop and
        // destroy over the open room.
        Robolectric.buildActivity(ActivityDetail.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // Closing that screen must not leave the test thread's interrupt flag set.
        assertFalse(Thread.currentThread().isInterrupted());
        server.addGrab("20001", "r1", true);
        // The next win shows in the room screen's own bar.
        waitForWinBar(room, "阿杰刚刚获得了皮卡丘公仔");
        // The wins went to this app alone.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Every broadcast with the refresh action must be addressed to the app's own package.
            if ("org.garrorio.app.refresh".equals(sent.getAction())) {
                assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());
            }
        }
    }
}
