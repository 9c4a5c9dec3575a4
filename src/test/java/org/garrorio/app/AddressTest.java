/*
 * Robolectric tests for the logged-in user's address screens. Each test starts a FakeServer, logs
 * in with one of its accounts, and opens the address list through DetailNavigator or the mine tab.
 * It then acts through views and dialogs and checks both the rendered rows and the addresses the
 * server stored. The helpers lay out the recycler by hand to read rows as strings, answer the
 * app's confirm dialog and drive the area picker's wheels. All waiting goes through
 * TestSupport.waitFor.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.click;
import static org.garrorio.app.TestSupport.openStartedDetail;
import static org.garrorio.app.TestSupport.showsText;
import static org.garrorio.app.TestSupport.type;
import static org.garrorio.app.TestSupport.waitFor;
import static org.garrorio.app.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Mine → address: the list, add, edit, delete and default, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Expected row text for MOBILE_MING's first and second address, as name|phone|address; the
     * address part joins region and street.
     */
    private static final String HOME = "王小明|13800000001|北京市市辖区东城区东华门大街1号";
    private static final String WORK = "王大明|13900000003|浙江省宁波市鄞州区天童南路88号";

    /**
     * A new server for each test, so changes made in one test never reach another.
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
     * Reaches the list through the UI, waiting until the mine tab's address entry is shown before
     * clicking it. Only the first row may be checked, and the empty view must stay hidden.
     */
    @Test
    public void mineAddressListsTheAddressesWithOnlyTheDefaultChecked() throws Exception {
        final ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        click(main, R.id.relative_tabMine);
        waitFor("the mine tab", () -> main.findViewById(R.id.relative_address) != null && main.findViewById(R.id.relative_address).isShown());
        click(main, R.id.relative_address);
        ActivityDetail list = openStartedDetail();
        waitForRows(list, HOME + "|checked", WORK + "|-");
        assertEquals(View.GONE, list.findViewById(R.id.linear_empty).getVisibility());
    }

    @Test
    public void addRefusesAnEmptyNameAndABadPhoneThenSavesThePickedRegion() throws Exception {
        // MOBILE_HONG starts with no addresses, so the empty view shows once refreshing stops.
        TestSupport.logIn(server, FakeServer.MOBILE_HONG);
        final ActivityDetail list = openList();
        waitFor("the address list", () -> !((SwipyRefreshLayout) list.findViewById(R.id.swipy_main)).isRefreshing());
        assertTrue(list.findViewById(R.id.linear_empty).isShown());
        assertEquals(0, rows(list).size());

        click(list, R.id.image_address);
        ActivityDetail form = openForm();
        // Confirming an empty form stops at the name check first. After that, a ten-digit phone is
        // refused before any region is picked.
        click(form, R.id.image_confirm);
        waitForToast("请输入收件人!");
        type(form, R.id.edit_name, "李小红");
        type(form, R.id.edit_phone, "1380000002");
        click(form, R.id.image_confirm);
        waitForToast("请输入正确的手机号码!");
        type(form, R.id.edit_phone, "13800000002");
        click(form, R.id.relative_zone);
        pick("广东省", "深圳市", "南山区");
        // The zone text joins the three picked names without separators.
        assertEquals("广东省深圳市南山区", text(form.getWindow().getDecorView(), R.id.text_zone));
        type(form, R.id.edit_address, "科技园1号");
        click(form, R.id.image_confirm);
        confirm("是否确认添加该地址?");

        waitFor("the form to close", form::isFinishing);
        // The only address comes back checked as the default.
        waitForRows(list, "李小红|13800000002|广东省深圳市南山区科技园1号|checked");
        assertEquals(View.GONE, list.findViewById(R.id.linear_empty).getVisibility());
        // The server keeps the picked region as province, city and area codes; the first record
        // stored under that user id is checked.
        JsonObject saved = server.addresses("10002").get(0);
        assertEquals("440000 440300 440305", saved.get("province_code").getAsString() + " " + saved.get("city_code").getAsString()
                + " " + saved.get("area_code").getAsString());
    }

    @Test
    public void editOpensFilledInAndSavesTheChange() throws Exception {
        TestSupport.logIn(server, FakeServer.MOBILE_MING);
        ActivityDetail list = openList();
        waitForRows(list, HOME + "|checked", WORK + "|-");
        // Position 1 is the second row. Its edit button opens the form filled from that address,
        // with region and street in separate fields.
        row(list, 1).findViewById(R.id.linear_modify).performClick();
        ActivityDetail form = openForm();
        View screen = form.getWindow().getDecorView();
        assertEquals("王大明|13900000003|浙江省宁波市鄞州区|天童南路88号", text(screen, R.id.edit_name) + "|" + text(screen, R.id.edit_phone)
                + "|" + text(screen, R.id.text_zone) + "|" + text(screen, R.id.edit_address));

        click(form, R.id.relative_zone);
        pick("上海市", "市辖区", "徐汇区");
        type(form, R.id.edit_address, "漕溪北路1号");
        click(form, R.id.image_confirm);
        confirm("是否确认修改该地址?");

        waitFor("the form to close", form::isFinishing);
        // Order and default stay the same; only the second row changes.
        waitForRows(list, HOME + "|checked", "王大明|13900000003|上海市市辖区徐汇区漕溪北路1号|-");
        assertEquals("310104", server.addresses("10001").get(1).get("area_code").getAsString());
    }

    @Test
    public void editWithoutPickingKeepsTheSavedRegion() throws Exception {
        TestSupport.logIn(server, FakeServer.MOBILE_MING);
        ActivityDetail list = openList();
        waitForRows(list, HOME + "|checked", WORK + "|-");
        row(list, 1).findViewById(R.id.linear_modify).performClick();
        ActivityDetail form = openForm();
        // Only the phone changes and the zone is never touched, so the saved codes must stay the
        // ones loaded with the address.
        type(form, R.id.edit_phone, "13900000004");
        click(form, R.id.image_confirm);
        confirm("是否确认修改该地址?");

        waitFor("the form to close", form::isFinishing);
        waitForRows(list, HOME + "|checked", WORK.replace("13900000003", "13900000004") + "|-");
        JsonObject saved = server.addresses("10001").get(1);
        assertEquals("330000 330200 330212", saved.get("province_code").getAsString() + " " + saved.get("city_code").getAsString()
                + " " + saved.get("area_code").getAsString());
    }

    @Test
    public void deleteAfterConfirmRemovesTheAddress() throws Exception {
        TestSupport.logIn(server, FakeServer.MOBILE_MING);
        ActivityDetail list = openList();
        waitForRows(list, HOME + "|checked", WORK + "|-");
        // Deletion waits for the confirm dialog. The list then shows only the first row, and the
        // server holds one record.
        row(list, 1).findViewById(R.id.linear_delete).performClick();
        confirm("是否确认删除该地址?");

        waitForRows(list, HOME + "|checked");
        assertEquals(1, server.addresses("10001").size());
    }

    @Test
    public void defaultAfterConfirmIsTheOnlyCheckedAndTheDeliveryContact() throws Exception {
        TestSupport.logIn(server, FakeServer.MOBILE_MING);
        ActivityDetail list = openList();
        waitForRows(list, HOME + "|checked", WORK + "|-");
        // Making the second row the default unchecks the first and sets is_default to 1 on the
        // server.
        row(list, 1).findViewById(R.id.linear_check).performClick();
        confirm("是否确认将该地址设为默认地址?");

        waitForRows(list, HOME + "|-", WORK + "|checked");
        assertEquals(1, server.addresses("10001").get(1).get("is_default").getAsInt());

        // the bag: 皮卡丘公仔 → apply for delivery shows the new default as the contact
        DetailNavigator.openMyBag();
        final ActivityDetail bag = openStartedDetail();
        waitFor("the bag", () -> rowShowing(bag, "皮卡丘公仔") != null);
        rowShowing(bag, "皮卡丘公仔").performClick();
        final ActivityDetail item = openStartedDetail();
        waitFor("the item detail", () -> !((SwipyRefreshLayout) item.findViewById(R.id.swipy_main)).isRefreshing());
        click(item, R.id.image_apply);
        View apply = openStartedDetail().getWindow().getDecorView();
        assertEquals(WORK, text(apply, R.id.text_name) + "|" + text(apply, R.id.text_phone) + "|" + text(apply, R.id.text_address));
    }

    // ---------------------------------------------------------------- helpers

    private static ActivityDetail openList() throws Exception {
        DetailNavigator.openAddressList();
        return openStartedDetail();
    }

    /** The add or edit form, once its area list has loaded (the loading dialog is gone). */
    private static ActivityDetail openForm() throws Exception {
        // The form shows a loading dialog while its area list loads; once the latest dialog is
        // hidden, the picker data is ready.
        ActivityDetail form = openStartedDetail();
        waitFor("the area list", () -> !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the recycler at 1080 by 1920 so adapter rows are bound to view holders
     * before they are read. A row beyond that height may have no holder, and the lookup then
     * returns null.
     */
    private static RecyclerView laidOut(Activity screen) {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler_main);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    private static View row(Activity screen, int position) {
        return laidOut(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the first row whose views show the text, or null, which waitFor callers treat as not
     * yet loaded.
     */
    private static View rowShowing(Activity screen, String text) {
        RecyclerView recycler = laidOut(screen);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            if (showsText(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** Each address row as "name|phone|region and street|checked or -". */
    private static List<String> rows(Activity list) {
        RecyclerView recycler = laidOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            ImageView check = (ImageView) row.findViewById(R.id.image_check);
            // The check state is read from the drawable resource the image was created from.
            boolean checked = shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.check_pressed_big;
            rows.add(text(row, R.id.text_name) + "|" + text(row, R.id.text_phone) + "|" + text(row, R.id.text_address)
                    + (checked ? "|checked" : "|-"));
        }
        return rows;
    }

    private static void waitForRows(final Activity list, String... expected) throws Exception {
        try {
            // waitFor polls until the rows match. If it gives up with an AssertionError,
            // assertEquals compares again so the failure message shows both the expected and the
            // actual list.
            waitFor("the address rows", () -> rows(list).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), rows(list));
        }
    }

    /** Presses OK on the app's message dialog showing this question. */
    private static void confirm(String question) {
        // The latest dialog must be the one asking this question; text_dialogPositive is the
        // positive button of the MaterialDialog frame.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(showsText(dialog.getWindow().getDecorView(), question));
        dialog.findViewById(R.id.text_dialogPositive).performClick();
    }

    private static List<NumberPicker> wheels() {
        List<NumberPicker> wheels = new ArrayList<>();
        // The first NumberPicker found in the latest dialog is taken as one wheel, and all
        // children of its parent as the wheels in order. That parent must therefore hold only
        // NumberPickers.
        ViewGroup row = (ViewGroup) ((NumberPicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            wheels.add((NumberPicker) row.getChildAt(i));
        }
        return wheels;
    }

    private static View find(View view) {
        // Searches depth-first and returns the first NumberPicker met, or null when the tree has
        // none.
        if (view instanceof NumberPicker) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Turns the open area picker's wheels to these names, one after the other as a user would, and presses OK. */
    private static void pick(String... names) {
        List<NumberPicker> wheels = wheels();
        for (int i = 0; i < names.length; i++) {
            NumberPicker wheel = wheels.get(i);
            // The wheel's displayed names give the index to select; a name missing from the wheel
            // gives -1.
            int old = wheel.getValue(), value = Arrays.asList(wheel.getDisplayedValues()).indexOf(names[i]);
            wheel.setValue(value);
            // setValue does not call the change listener, so it is called by hand. That lets the
            // next wheel refill for the chosen entry before it is read.
            if (shadowOf(wheel).getOnValueChangeListener() != null) {
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
            }
        }
        // The picker must still be open when its OK button is pressed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK handler posted to the main looper before the caller checks the
        // form.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
