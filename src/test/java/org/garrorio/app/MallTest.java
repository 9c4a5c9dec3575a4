/*
 * UI tests of the mall tab under Robolectric's native graphics, so views draw real pixels.
 * openMall logs in against a fresh FakeServer, switches to the mall tab, finds MallFragment among
 * the home fragment's children and waits for the first page of ten rows; main, mall and list are
 * shared with the helpers. Tests drive paging through onRefresh, open item details, exchange items
 * and use the image viewer. Helpers force a layout pass before reading row views or touch
 * positions, and check images by drawing the current ViewPager page into a bitmap and comparing
 * its centre pixel with the single colour of the server's image.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.click;
import static org.garrorio.app.TestSupport.openStartedDetail;
import static org.garrorio.app.TestSupport.showsText;
import static org.garrorio.app.TestSupport.waitFor;
import static org.garrorio.app.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.mall.MallFragment;
import org.garrorio.app.server.FakeServer;
import org.garrorio.app.view.convenientbanner.ConvenientBanner;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The mall (home tab 1) as 小明 (VIP 2, 300 points) uses it: the list, an item's detail, exchanging, the image viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallTest {

    private FakeServer server;
    private ActivityMain main;
    private MallFragment mall;
    private RecyclerView list;

    @Before
    public void openMall() throws Exception {
        server = TestSupport.startServer();
        main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        click(main, R.id.relative_tabMall);
        // If no MallFragment is among the children, mall stays null and the lookup below throws.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.frame_main).getChildFragmentManager().getFragments()) {
            if (f instanceof MallFragment) {
                mall = (MallFragment) f;
            }
        }
        list = (RecyclerView) mall.getView().findViewById(R.id.recycler_main);
        // The first page holds ten items; the tests rely on that count.
        waitFor("the first mall page", () -> list.getAdapter().getItemCount() == 10);
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    @Test
    public void mallListShowsPagesUntilNoMoreAndTheEmptyView() throws Exception {
        View page = mall.getView();
        SwipyRefreshLayout swipy = (SwipyRefreshLayout) page.findViewById(R.id.swipy_main);
        // The user's points are shown at the top of the mall page.
        assertEquals("300", text(page, R.id.text_score));
        assertRow(0, "毛绒小熊", "100", "10", null, R.drawable.background_11010);
        final ImageView hot = (ImageView) row(1).findViewById(R.id.image_tag);
        // The tag image of row 1 loads asynchronously, so it is waited for before the other rows
        // are checked.
        waitFor("保温杯's tag", () -> hot.getDrawable() != null);
        // Rows without a tag show none, whichever row they take.
        for (int position = 2; position < 10; position++) {
            assertNull(((ImageView) row(position).findViewById(R.id.image_tag)).getDrawable());
        }
        assertRow(3, "机械键盘", "2000", "2", "2", R.drawable.background_11013);
        assertRow(7, "钥匙扣", "20", "0", null, R.drawable.background_11011);
        assertEquals(View.GONE, page.findViewById(R.id.linear_empty).getVisibility());
        // Both directions are enabled while more pages may follow.
        assertEquals(SwipyRefreshLayoutDirection.BOTH, swipy.getDirection());

        // A bottom refresh loads the next page, here two more rows; a second one finds no more,
        // leaves the count at 12 and limits refreshing to the top.
        mall.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertRow(10, "智能手环", "900", "2", "3", R.drawable.background_11014);
        mall.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForToast("没有更多内容了!");
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(SwipyRefreshLayoutDirection.TOP, swipy.getDirection());

        // With the mall emptied on the server, a top refresh reloads from the start and must show
        // the empty view.
        server.clearMall();
        mall.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor("the empty view", () -> list.getAdapter().getItemCount() == 0
                && page.findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void touchingAnItemShowsItsDetailUnlessTheVipLevelIsTooLow() throws Exception {
        mall.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        // Row 10 needs VIP 3, above the user's level, so touching it gives a toast and opens
        // nothing.
        row(10).performClick();
        waitForToast("您的VIP等级不足!");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ActivityDetail detail = openItem(3);
        View page = detail.getSupportFragmentManager().findFragmentById(R.id.frame_main).getView();
        assertEquals("机械键盘", text(detail.getWindow().getDecorView(), R.id.text_title));
        assertEquals("机械键盘", text(page, R.id.text_title));
        assertEquals("2000", text(page, R.id.text_score));
        assertEquals("399", text(page, R.id.text_price));
        // The price is shown struck through.
        assertTrue((((TextView) page.findViewById(R.id.text_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("2", text(page, R.id.text_inventory));
        assertEquals("机械键盘，积分兑换，包邮到家。", text(page, R.id.text_content));
        ViewPager images = pager(detail);
        // The first image is loaded remotely, so the centre pixel is polled until it matches that
        // image's colour.
        waitFor("the first image", () -> centreColour(detail, images) == colourOf("item_m4_1"));
    }

    @Test
    public void exchangingTakesPointsAndStockAndPutsTheItemInTheBag() throws Exception {
        // Item 7 has no stock and item 3 costs 2000 points, more than the user holds, so both are
        // refused with a toast.
        click(openItem(7), R.id.image_exchange);
        waitForToast("库存不足, 无法兑换!");
        click(openItem(3), R.id.image_exchange);
        waitForToast("您的积分不足2000, 无法兑换!");

        ActivityDetail detail = openItem(0);
        click(detail, R.id.image_exchange);
        // The confirm dialog is shown straight from the click, so no wait is needed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(showsText(confirm.getWindow().getDecorView(), "是否确认消耗100积分兑换?"));
        confirm.findViewById(R.id.text_dialogPositive).performClick();
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您已成功兑换毛绒小熊"));
        Dialog success = ShadowDialog.getLatestDialog();
        // Exchanging item 0 costs 100 of the 300 points, leaving 200, and takes stock from 10 to
        // 9; the detail, the server and the mall list must all agree.
        assertEquals("200", text(detail.getWindow().getDecorView(), R.id.text_scoreUser));
        assertEquals("9", text(detail.getWindow().getDecorView(), R.id.text_inventory));
        assertEquals(200, server.user("10001").get("score").getAsInt());
        assertEquals("200", text(mall.getView(), R.id.text_score));
        assertEquals("9", text(row(0), R.id.text_inventory));

        // The bag button of the success dialog opens the bag, which must list the item.
        success.findViewById(R.id.text_bag).performClick();
        final ActivityDetail bag = openStartedDetail();
        waitFor("the bag holding it", () -> showsText(bag.getWindow().getDecorView(), "毛绒小熊"));
    }

    @Test
    public void imageViewerOpensAtTheTouchedImagePagesZoomsAndClosesOnTheBackground() throws Exception {
        ActivityDetail detail = openItem(0);
        ViewPager carousel = pager(detail);
        // The carousel moves to its next page without animation, then layout runs so the tap lands
        // on the page now shown.
        carousel.setCurrentItem(carousel.getCurrentItem() + 1, false);
        layOut(detail);
        tap(detail, carousel, 0.5f);

        ActivityDetail viewer = openStartedDetail();
        ViewPager pages = pager(viewer);
        // The viewer must open at index 1, the image that was touched.
        assertEquals(1, pages.getCurrentItem());
        waitFor("the second image", () -> centreColour(viewer, pages) == colourOf("item_m1_2"));
        pages.setCurrentItem(0, false);
        waitFor("the first image", () -> centreColour(viewer, pages) == colourOf("item_m1_1"));

        ImageView image = (ImageView) currentPage(pages);
        // The fitted scale is read before zooming; two taps 150 ms apart form a double tap.
        float fitted = scale(image.getImageMatrix());
        long t = SystemClock.uptimeMillis();
        touch(viewer, pages, 0.5f, t, t + 50);
        touch(viewer, pages, 0.5f, t + 150, t + 200);
        waitFor("the zoom", () -> {
            // Each poll advances the main looper by one 16 ms frame so the zoom animation makes
            // progress, until the scale exceeds 1.5 times the fitted one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return scale(image.getImageMatrix()) > fitted * 1.5f;
        });

        // The 32-pixel square image fills the width; above and below it the background shows.
        pages.setCurrentItem(1, false);
        layOut(viewer);
        // A tap at 2% of the height lands on the background; after 400 ms of looper time the
        // viewer must be finishing.
        tap(viewer, pages, 0.02f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(viewer.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private View row(int position) throws Exception {
        // Scrolling and laying out first makes the row bound to a view holder; without them
        // findViewHolderForAdapterPosition can return null for an off-screen row.
        list.scrollToPosition(position);
        layOut(main);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertRow(int position, String name, String cost, String stock, String vip, int background) throws Exception {
        View row = row(position);
        assertEquals(name, text(row, R.id.text_title));
        assertEquals(cost, text(row, R.id.text_score));
        assertEquals(stock, text(row, R.id.text_inventory));
        // The VIP badge is hidden when the item has no level, and otherwise shows that level.
        assertEquals(vip == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.linear_vip).getVisibility());
        if (vip != null) {
            assertEquals(vip, text(row, R.id.text_vip));
        }
        // The row background is checked by the resource id its drawable was created from.
        assertEquals(background, shadowOf(((ImageView) row.findViewById(R.id.image_background)).getDrawable()).getCreatedFromResId());
    }

    /** Touches the mall item at this position and waits for its detail from the server. */
    private ActivityDetail openItem(int position) throws Exception {
        row(position).performClick();
        final ActivityDetail detail = openStartedDetail();
        // Non-empty content text means the item's detail has come back from the server.
        waitFor("the item detail", () -> text(detail.getWindow().getDecorView(), R.id.text_content).length() > 0);
        return detail;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void layOut(Activity activity) {
        // Pending main-looper tasks run first, then the window is measured and laid out at its
        // current size so positions and child views reflect the latest changes.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) ((ConvenientBanner) activity.findViewById(R.id.banner_main)).getChildAt(0);
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge equals the scroll offset: with pages 480
            // wide, page 1 sits at left 480 when scrollX is 480.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /** The colour the current page shows at its centre. */
    private static int centreColour(Activity activity, ViewPager pager) {
        layOut(activity);
        View page = currentPage(pager);
        // The page is drawn into a bitmap of its own size, and its centre pixel is taken as the
        // colour it shows.
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        return shot.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }

    /** The colour of the stand-in's image of this name (each is one colour). */
    private static int colourOf(String image) throws Exception {
        try (InputStream in = new URL("http://api.shop.example/img/" + image + ".png").openStream()) {
            // Each image is one colour, so its top-left pixel stands for the whole image.
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    private static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the horizontal scale is read from the 3 by 3 matrix values.
        return values[Matrix.MSCALE_X];
    }

    /** A finger down and up at the horizontal centre of the view, at this fraction of its height. */
    private static void touch(Activity activity, View view, float height, long down, long up) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates: the view's left edge plus half its width, and its top plus the given
        // fraction of its height; at 0.02 of a 1000-pixel view that is 20 pixels down.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * height;
        // Both events share the same down time, which makes them one gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(Activity activity, View view, float height) {
        long t = SystemClock.uptimeMillis();
        touch(activity, view, height, t, t + 50);
        // Idling runs the click handling the gesture posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
