/*
 * Robolectric tests of the recharge tab against a FakeServer started fresh for each test: the
 * user's VIP progress, the package grid, buying a package, a typed amount and the privileges
 * dialog. Each purchase runs in order: confirm dialog, order created, not-installed toast, then
 * RefreshBroadcaster.notifyWechatPayReturned to start the payment check, which credits the user
 * only once server.markPaid has been called. Dialogs are reached through ShadowDialog's latest
 * dialog, and shownDialog tells one apart by a view id it must contain.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.click;
import static org.garrorio.app.TestSupport.type;
import static org.garrorio.app.TestSupport.waitFor;
import static org.garrorio.app.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.recharge.RechargeFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: the recharge tab, buying a package, a typed amount and the VIP privileges, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * User ids for reading balances back from the server; logging in uses FakeServer's mobile
     * numbers instead.
     */
    private static final String MING = "10001", HONG = "10002";

    private FakeServer server;
    private ActivityMain main;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    /** Logs in and touches tab 2; returns the recharge page's view. */
    private View openRecharge(String mobile) throws Exception {
        // The recharge page's fragment is looked for after the tab is touched, as a child of the
        // home fragment in frame_main.
        main = TestSupport.logIn(server, mobile);
        click(main, R.id.relative_tabRecharge);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        final Fragment[] page = new Fragment[1];
        waitFor("the recharge page", () -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                // Only a RechargeFragment whose view is shown counts, so a detached or hidden copy
                // is skipped; if several match, the last one found is kept.
                if (f instanceof RechargeFragment && f.getView() != null && f.getView().isShown()) page[0] = f;
            }
            return page[0] != null;
        });
        return page[0].getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(View recharge, int position) throws Exception {
        RecyclerView grid = (RecyclerView) recharge.findViewById(R.id.recycler_main);
        // Rows are bound asynchronously after the packages load, so this waits until a view holder
        // exists at that position.
        waitFor("package row " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog shownDialog(int id) throws Exception {
        // The id check keeps an earlier dialog still showing, of another kind, from being taken
        // for the one wanted.
        waitFor("a dialog with " + id, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Answers "确定" in the confirm dialog asking this question. */
    private static void confirm(String question) throws Exception {
        // The message is checked before the positive button is clicked, so a dialog asking another
        // question fails the test rather than being confirmed.
        Dialog dialog = shownDialog(R.id.text_dialogMessage);
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.text_dialogMessage));
        dialog.findViewById(R.id.text_dialogPositive).performClick();
    }

    @Test
    public void tabShowsUserVipProgressAndPackagesInTwoColumns() throws Exception {
        View recharge = openRecharge(FakeServer.MOBILE_MING);
        assertEquals("小明", text(recharge, R.id.text_name));
        assertEquals("2", text(recharge, R.id.text_vip));
        assertTrue(recharge.findViewById(R.id.linear_vip).isShown());
        assertEquals("10001", text(recharge, R.id.text_id));
        assertEquals("500", text(recharge, R.id.text_money));
        assertEquals("2", text(recharge, R.id.text_vipCurrent));
        assertEquals("3", text(recharge, R.id.text_vipNext));
        // 300 coins recharged of the 1000 that VIP 3 needs
        assertEquals("300/1000", text(recharge, R.id.text_seek));
        // The progress text is set even though it is INVISIBLE, and the seek bar is disabled so it
        // cannot be dragged.
        assertEquals(View.INVISIBLE, recharge.findViewById(R.id.text_seek).getVisibility());
        assertEquals("离下一级别VIP只需要继续充值700霸币，努力吧少年！", text(recharge, R.id.text_tip));
        assertFalse(recharge.findViewById(R.id.seek_main).isEnabled());

        RecyclerView grid = (RecyclerView) recharge.findViewById(R.id.recycler_main);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());
        String[][] packages = {{"60霸币", "6"}, {"300霸币", "30"}, {"1000霸币", "98"}, {"3200霸币", "298"}};
        for (int i = 0; i < packages.length; i++) {
            View row = row(recharge, i);
            assertEquals(packages[i][0], text(row, R.id.text_title));
            assertEquals(packages[i][1], text(row, R.id.text_rmb));
            assertEquals(View.GONE, row.findViewById(R.id.image_first).getVisibility());
        }
        // With two spans, row 1 sits right of row 0, and row 2 starts a new line under row 0 at
        // the same left edge.
        assertTrue(row(recharge, 1).getLeft() > row(recharge, 0).getLeft());
        assertEquals(row(recharge, 2).getLeft(), row(recharge, 0).getLeft());
        assertTrue(row(recharge, 2).getTop() > row(recharge, 0).getTop());
    }

    @Test
    public void buyingAPackageIsCreditedOnlyOnceTheOrderIsPaid() throws Exception {
        View recharge = openRecharge(FakeServer.MOBILE_HONG);
        // This user has not recharged yet, so the first package carries the first-recharge badge,
        // and progress starts at 0/60.
        View first = row(recharge, 0);
        assertTrue(first.findViewById(R.id.image_first).isShown());
        assertEquals("首充再送60霸币", text(first, R.id.text_first));
        assertEquals("0/60", text(recharge, R.id.text_seek));

        first.performClick();
        confirm("是否确认充值6元?");
        waitForToast("您尚未安装微信!");
        String order = server.lastOrderNo();
        assertNotNull(order);

        // WeChat hands back (as WXPayEntryActivity does): the order is not paid; asked 3 more times 2 s apart.
        long start = SystemClock.uptimeMillis();
        // This check runs at the start plus three more times, 2 s apart, so the toast comes after
        // at least 6000 ms; the bound under 8000 rules out a fourth wait.
        RefreshBroadcaster.notifyWechatPayReturned();
        waitForToast("订单尚未支付");
        long waited = SystemClock.uptimeMillis() - start;
        assertTrue("waited " + waited, waited >= 6000 && waited < 8000);
        // An unpaid order leaves the balance at 200, both on screen and on the server.
        assertEquals("200", text(recharge, R.id.text_money));
        assertEquals(200, server.user(HONG).get("cash").getAsInt());

        server.markPaid(order);
        RefreshBroadcaster.notifyWechatPayReturned();
        waitForToast("您已成功充值6元!");
        // the first package pays double: 120 coins
        assertEquals(320, server.user(HONG).get("cash").getAsInt());
        assertEquals(1, server.user(HONG).get("vip_level").getAsInt());
        assertEquals("320", text(recharge, R.id.text_money));
        assertEquals("1", text(recharge, R.id.text_vip));
        assertTrue(recharge.findViewById(R.id.linear_vip).isShown());
        assertEquals("120/300", text(recharge, R.id.text_seek));
        View updated = row(recharge, 0);
        // After the first recharge the badge goes GONE, while the bonus text turns INVISIBLE.
        assertEquals(View.GONE, updated.findViewById(R.id.image_first).getVisibility());
        assertEquals(View.INVISIBLE, updated.findViewById(R.id.text_first).getVisibility());
    }

    @Test
    public void typedAmountMustBeAboveZeroAndCanReachTheTopLevel() throws Exception {
        View recharge = openRecharge(FakeServer.MOBILE_MING);
        click(main, R.id.image_recharge);
        // Empty, "0" and "1.5" are all refused with the same toast, and no order is created for
        // any of them.
        waitForToast("请输入大于零的金额!");
        type(main, R.id.edit_money, "0");
        click(main, R.id.image_recharge);
        waitForToast("请输入大于零的金额!");
        type(main, R.id.edit_money, "1.5");
        click(main, R.id.image_recharge);
        waitForToast("请输入大于零的金额!");
        assertNull(server.lastOrderNo());

        type(main, R.id.edit_money, "618");
        click(main, R.id.image_recharge);
        confirm("是否确认充值618元?");
        waitForToast("您尚未安装微信!");
        server.markPaid(server.lastOrderNo());
        RefreshBroadcaster.notifyWechatPayReturned();
        waitForToast("您已成功充值618元!");
        // no package: 10 coins a yuan; 300 + 6180 coins is the top level, VIP 5
        assertEquals(6680, server.user(MING).get("cash").getAsInt());
        assertEquals("6680", text(recharge, R.id.text_money));
        assertEquals("5", text(recharge, R.id.text_vip));
        assertEquals("6480/6480", text(recharge, R.id.text_seek));
        assertEquals("您已升级到最高级别VIP！", text(recharge, R.id.text_tip));
        // At the top level there is no next level: its row is INVISIBLE here, and in the dialog
        // the next column is GONE.
        assertEquals(View.INVISIBLE, recharge.findViewById(R.id.linear_vipNext).getVisibility());

        click(main, R.id.linear_tip);
        Dialog privileges = shownDialog(R.id.text_leaveCurrent);
        assertEquals("5", text(privileges.getWindow().getDecorView(), R.id.text_leaveCurrent));
        assertEquals("8", text(privileges.getWindow().getDecorView(), R.id.text_magicCurrent));
        assertEquals(View.GONE, privileges.findViewById(R.id.linear_next).getVisibility());
    }

    @Test
    public void privilegesDialogComparesThisLevelWithTheNextAndCloses() throws Exception {
        View recharge = openRecharge(FakeServer.MOBILE_MING);
        recharge.findViewById(R.id.linear_tip).performClick();
        Dialog dialog = shownDialog(R.id.text_leaveCurrent);
        View shown = dialog.getWindow().getDecorView();
        int[] current = {R.id.text_leaveCurrent, R.id.text_magicCurrent, R.id.text_inviteCurrent, R.id.text_moneyCurrent,
                R.id.text_scoreCurrent, R.id.text_bagCurrent};
        int[] next = {R.id.text_leaveNext, R.id.text_magicNext, R.id.text_inviteNext, R.id.text_moneyNext,
                R.id.text_scoreNext, R.id.text_bagNext};
        // level, magic claws, invitees, invite reward, postage points, bag cells of VIP 2 and VIP 3
        String[] two = {"2", "2", "20", "80", "14", "20"}, three = {"3", "3", "30", "100", "16", "30"};
        // Each current value is checked against the next value at the same index, so the two id
        // arrays and the two value arrays must stay in the same order.
        for (int i = 0; i < current.length; i++) {
            assertEquals(two[i], text(shown, current[i]));
            assertEquals(three[i], text(shown, next[i]));
        }
        assertTrue(dialog.findViewById(R.id.linear_next).isShown());

        // Cancelling must close this very dialog, checked on the saved instance rather than on the
        // latest dialog.
        dialog.findViewById(R.id.image_cancel).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }
}
