/*
 * Tests home tab 3, the social card, and the fans, follows, ranking and profile screens it opens,
 * against a FakeServer that is started before every test, with the user MING logged in. The card
 * is opened by clicking its tab and polling until the UserProfileFragment has a view and the pager
 * is on page 3. Lists are measured and laid out by hand at a fixed size so that every row is
 * bound, and pulls call the SwipyRefreshLayout's private listener through reflection after
 * checking that the direction is allowed. Follow changes made directly on the server act for other
 * phones; each test then checks the screen text, the server's counts and the user stored through
 * UserDao.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.click;
import static org.garrorio.app.TestSupport.logIn;
import static org.garrorio.app.TestSupport.openStartedDetail;
import static org.garrorio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.social.UserProfileFragment;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab 3 of home, the social card, and the fans, follows, ranking and profile screens it opens (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * MING is the logged-in user; HONG follows MING and MING follows HONG; AJIE ranks third and is
     * not followed.
     */
    private static final String MING = "10001", HONG = "10002", AJIE = "20001";

    private FakeServer server;
    /**
     * The home activity from logIn, which the helpers click on and the tests keep open under the
     * detail screens.
     */
    private ActivityMain main;

    @Before
    public void startServerAndLogIn() throws Exception {
        server = TestSupport.startServer();
        main = logIn(server, FakeServer.MOBILE_MING);
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    /** Opens tab 3 of home, the social card. */
    private View socialCard() throws Exception {
        click(main, R.id.relative_tabSocial);
        // A one-element array lets the lambda hand back the view it finds.
        final View[] card = new View[1];
        waitFor("the social tab", () -> {
            Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof UserProfileFragment) card[0] = f.getView();
            }
            // Waits for both the page's view and the pager being on page 3, since the fragment may
            // exist before the pager has moved.
            return card[0] != null && ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem() == 3;
        });
        return card[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The title bar's text (rows may hold a text_title too). */
    private static String title(Activity screen) {
        return text(screen.findViewById(R.id.relative_title), R.id.text_title);
    }

    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static int artwork(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        // 0 stands for no image, matching the art table's 0 for a row without a rank tip.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The rows of the screen's list, all laid out. */
    private static List<View> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_main);
        // Robolectric never lays the screen out, so the list is given a 720 by 4000 size and laid
        // out by hand, binding every row that fits. A row that does not fit throws here.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    private static void waitForRows(Activity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler_main);
        SwipyRefreshLayout swipy = screen.findViewById(R.id.swipy_main);
        // Requires the refresh to have ended as well as the count, so a count reached before the
        // reload has replaced the list is not taken.
        waitFor(count + " rows", () -> !swipy.isRefreshing() && list.getAdapter().getItemCount() == count);
    }

    /** Pulls the list as a finger would: only in a direction the layout allows, then its refresh listener runs. */
    private static void pull(Activity screen, SwipyRefreshLayoutDirection direction) throws Exception {
        SwipyRefreshLayout swipy = screen.findViewById(R.id.swipy_main);
        // Fails when the layout would not allow this pull, so a test cannot pass with a gesture
        // that a user could not make.
        assertTrue("pull " + direction + " allowed", swipy.getDirection() == SwipyRefreshLayoutDirection.BOTH
                || swipy.getDirection() == direction);
        // The library keeps its listener in the private field mListener and exposes no getter,
        // hence the reflection.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(swipy)).onRefresh(direction);
    }

    /** Waits for the app's toast (a custom view) with this text. */
    private static void waitForToast(String text) throws Exception {
        // The app's toast uses a custom view, so it is matched by the text of its R.id.message
        // view.
        waitFor("the toast " + text, () -> ShadowToast.showedCustomToast(text, R.id.message));
    }

    private static void dialogButton(int id) {
        // Only the most recently created dialog is searched.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void socialCardShowsTheUserAndFollowsBroadcast202() throws Exception {
        View card = socialCard();
        assertEquals("小明", text(card, R.id.text_name));
        assertEquals("2", text(card, R.id.text_vip));
        assertEquals(View.VISIBLE, card.findViewById(R.id.linear_vip).getVisibility());
        assertEquals("3", text(card, R.id.text_leave));
        assertEquals(MING, text(card, R.id.text_id));
        // MING follows one user (HONG), has one fan (HONG) and ranks first.
        assertEquals("1", text(card, R.id.text_follow));
        assertEquals("1", text(card, R.id.text_fans));
        assertEquals("1", text(card, R.id.text_rank));
        ImageView avatar = card.findViewById(R.id.image_icon);
        // The avatar must be a loaded bitmap rather than the default_user resource.
        waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_user);

        // 阿杰 follows 小明 in his own app; the mine tab reloads the profile (102), whose 202 redraws the card
        server.follow(AJIE, MING, true);
        click(main, R.id.relative_tabMine);
        // The card is not reopened; the same view must change to two fans.
        waitFor("two fans", () -> "2".equals(text(card, R.id.text_fans)));
    }

    @Test
    public void fansListShowsFollowersOpensTheirProfileAndTheEmptyView() throws Exception {
        socialCard().findViewById(R.id.linear_fans).performClick();
        // The fans screen opens in its own detail activity over home.
        ActivityDetail fans = openStartedDetail();
        assertEquals("我的粉丝", title(fans));
        waitForRows(fans, 1);
        View hong = rows(fans).get(0);
        assertEquals("小红", text(hong, R.id.text_name));
        assertEquals("1", text(hong, R.id.text_leave));
        assertEquals(View.GONE, hong.findViewById(R.id.linear_vip).getVisibility());
        // With a row present, the empty view stays hidden.
        assertEquals(View.GONE, shown(fans, R.id.linear_empty));

        hong.performClick();
        ActivityDetail profile = openStartedDetail();
        // A fan's row opens that user's profile.
        waitFor("小红's profile", () -> "小红".equals(title(profile)));

        // 小红 stops following 小明 in her own app; pulling the list down shows none
        server.follow(HONG, MING, false);
        // Pulling the still-open fans list down reloads it from the server.
        pull(fans, SwipyRefreshLayoutDirection.TOP);
        waitForRows(fans, 0);
        assertEquals(View.VISIBLE, shown(fans, R.id.linear_empty));
    }

    @Test
    public void followsListIsReloadedAfterAnUnfollow() throws Exception {
        socialCard().findViewById(R.id.relative_follow).performClick();
        ActivityDetail follows = openStartedDetail();
        assertEquals("我的关注", title(follows));
        waitForRows(follows, 1);
        rows(follows).get(0).performClick();
        ActivityDetail profile = openStartedDetail();
        waitFor("the unfollow button", () -> "取消关注".equals(text(profile, R.id.text_follow)));

        // Unfollowing asks for confirmation first; the positive button goes ahead.
        click(profile, R.id.image_follow);
        dialogButton(R.id.text_dialogPositive);
        // The follows list under the profile reloads by itself and is now empty.
        waitForRows(follows, 0);
        assertEquals(View.VISIBLE, shown(follows, R.id.linear_empty));
    }

    @Test
    public void rankingTabsTopThreePagingAndProfiles() throws Exception {
        socialCard().findViewById(R.id.relative_rank).performClick();
        ActivityDetail ranking = openStartedDetail();
        // White marks the selected range tab and gray_button the others.
        int white = ranking.getResources().getColor(R.color.white), gray = ranking.getResources().getColor(R.color.gray_button);
        // The first page of the ranking holds 10 rows.
        waitForRows(ranking, 10);
        List<View> week = rows(ranking);
        assertEquals("小明", text(week.get(0), R.id.text_name));
        assertEquals("2", text(week.get(0), R.id.text_win));
        assertEquals("69", text(week.get(0), R.id.text_value));
        assertEquals("小红", text(week.get(1), R.id.text_name));
        assertEquals("阿杰", text(week.get(2), R.id.text_name));
        assertEquals("0", text(week.get(2), R.id.text_value));
        // Rows 0 to 2 each have their own background and rank tip; from row 3 on, rows share one
        // background and have no tip image, hence 0.
        int[][] art = {{R.drawable.user_background_first, R.drawable.user_background_first_tip},
                {R.drawable.user_background_second, R.drawable.user_background_second_tip},
                {R.drawable.user_background_third, R.drawable.user_background_third_tip}, {R.drawable.user_background_other, 0}};
        for (int i = 0; i < art.length; i++) {
            assertEquals(art[i][0], artwork(week.get(i), R.id.image_background));
            assertEquals(art[i][1], artwork(week.get(i), R.id.image_rank));
        }

        // A second page adds two rows, making 12; a third pull finds no more and leaves the count
        // at 12.
        pull(ranking, SwipyRefreshLayoutDirection.BOTTOM);
        waitForRows(ranking, 12);
        assertEquals("静静", text(rows(ranking).get(11), R.id.text_name));
        pull(ranking, SwipyRefreshLayoutDirection.BOTTOM);
        waitForToast("没有更多内容了!");
        assertEquals(12, rows(ranking).size());

        // 阿杰's win of ten days ago counts from the month on, 小美's of forty days ago only in the total
        click(ranking, R.id.text_month);
        waitForRows(ranking, 10);
        assertEquals("49", text(rows(ranking).get(2), R.id.text_value));
        assertEquals("0", text(rows(ranking).get(3), R.id.text_value));
        // The selected tab turns white, the others gray, and only the selected tab's marker is
        // visible.
        assertEquals(white, ((TextView) ranking.findViewById(R.id.text_month)).getCurrentTextColor());
        assertEquals(gray, ((TextView) ranking.findViewById(R.id.text_week)).getCurrentTextColor());
        assertEquals(View.VISIBLE, shown(ranking, R.id.relative_month));
        assertEquals(View.INVISIBLE, shown(ranking, R.id.relative_week));
        click(ranking, R.id.text_all);
        // Counts and values are checked together, because the month rows are still shown until the
        // total's reply arrives.
        waitFor("the total", () -> rows(ranking).size() == 10 && "49".equals(text(rows(ranking).get(3), R.id.text_value)));
        assertEquals("小美", text(rows(ranking).get(3), R.id.text_name));
        assertEquals(View.VISIBLE, shown(ranking, R.id.relative_all));

        // the user's own row opens nothing, another's opens their profile
        rows(ranking).get(0).performClick();
        // The logged-in user's own row starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        rows(ranking).get(1).performClick();
        ActivityDetail profile = openStartedDetail();
        waitFor("小红's profile", () -> "小红".equals(title(profile)));
    }

    /**
     * Opens the ranking through the card and clicks the row at this position: row 1 is HONG and
     * row 2 is AJIE in the week ranking.
     */
    private ActivityDetail openFromRanking(int row) throws Exception {
        socialCard().findViewById(R.id.relative_rank).performClick();
        ActivityDetail ranking = openStartedDetail();
        waitForRows(ranking, 10);
        rows(ranking).get(row).performClick();
        return openStartedDetail();
    }

    @Test
    public void anotherUsersProfileShowsTheirRecord() throws Exception {
        ActivityDetail profile = openFromRanking(2);
        // The follow controls becoming visible marks the profile as loaded.
        waitFor("阿杰's profile", () -> shown(profile, R.id.relative_follow) == View.VISIBLE);
        assertEquals("阿杰", title(profile));
        assertEquals("阿杰", text(profile, R.id.text_name));
        assertEquals(View.GONE, shown(profile, R.id.linear_vip));
        assertEquals("1", text(profile, R.id.text_leave));
        assertEquals("1", text(profile, R.id.text_win));
        assertEquals("3", text(profile, R.id.text_rank));
        assertEquals("0", text(profile, R.id.text_fans));
        assertEquals("+关注", text(profile, R.id.text_follow));
        // AJIE's record list holds the one room they won.
        List<View> items = rows(profile);
        assertEquals(1, items.size());
        assertEquals("招财猫", text(items.get(0), R.id.text_title));
        assertEquals(View.GONE, shown(profile, R.id.linear_empty));
    }

    @Test
    public void followAndConfirmedUnfollowChangeTheCounts() throws Exception {
        // The card is kept so its follow count can be checked while the profile is open.
        View card = socialCard();
        ActivityDetail profile = openFromRanking(2);
        waitFor("the follow button", () -> "+关注".equals(text(profile, R.id.text_follow)));

        click(profile, R.id.image_follow);
        waitFor("followed", () -> "取消关注".equals(text(profile, R.id.text_follow)));
        // Following raises AJIE's fans to 1 and MING's follows from 1 to 2 on the server and in
        // the local user from UserDao, and the card then shows 2.
        assertEquals("1", text(profile, R.id.text_fans));
        assertEquals(1, server.user(AJIE).get("follower_cnt").getAsInt());
        assertEquals(2, server.user(MING).get("following_cnt").getAsInt());
        assertEquals(2, UserDao.queryUser().getUserFollow());
        waitFor("the card's follow count", () -> "2".equals(text(card, R.id.text_follow)));

        click(profile, R.id.image_follow);
        // Cancelling the dialog must not unfollow; the looper is idled so that any request would
        // have run before the count is checked.
        dialogButton(R.id.text_dialogNegative);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(1, server.user(AJIE).get("follower_cnt").getAsInt());
        click(profile, R.id.image_follow);
        dialogButton(R.id.text_dialogPositive);
        waitFor("unfollowed", () -> "+关注".equals(text(profile, R.id.text_follow)));
        assertEquals("0", text(profile, R.id.text_fans));
        assertEquals(0, server.user(AJIE).get("follower_cnt").getAsInt());
        assertEquals(1, server.user(MING).get("following_cnt").getAsInt());
        assertEquals(1, UserDao.queryUser().getUserFollow());
        waitFor("the card's follow count", () -> "1".equals(text(card, R.id.text_follow)));
    }

    @Test
    public void refusedUnfollowShowsTheServerMessageAndKeepsTheCounts() throws Exception {
        // Row 1 is HONG, whom MING follows, so the profile offers unfollow.
        ActivityDetail profile = openFromRanking(1);
        waitFor("the unfollow button", () -> "取消关注".equals(text(profile, R.id.text_follow)));
        // meanwhile 小明 stopped following 小红 on another phone
        server.follow(MING, HONG, false);

        click(profile, R.id.image_follow);
        dialogButton(R.id.text_dialogPositive);
        // The server refuses, and its own message is shown as the toast.
        waitForToast("您还未关注该用户");
        // After the refusal the button, the fan count and the stored follow count all keep their
        // old values.
        assertEquals("取消关注", text(profile, R.id.text_follow));
        assertEquals("1", text(profile, R.id.text_fans));
        assertEquals(1, UserDao.queryUser().getUserFollow());
    }
}
