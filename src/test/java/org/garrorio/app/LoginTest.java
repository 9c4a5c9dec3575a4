/*
 * UI tests of the startup update prompt, login by phone, registration with an avatar, phone
 * binding, the WeChat button and leaving the app, driving ActivityMain and ActivityDetail under
 * Robolectric against a FakeServer started before and stopped after each test. TestSupport
 * supplies typing and clicking by view id, opening the detail activity the app last started, and
 * waiting for toasts. The local helpers find the fragment shown in frame_main, wait for a visible
 * dialog, request an SMS code and read it back from the server, and wait for the home fragment.
 * Each test checks both the screens and the state left in UserDao, PersonalStore or the fake
 * server.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.agreement.LoginAgreementFragment;
import org.garrorio.app.control.fragment.agreement.LoginFragment;
import org.garrorio.app.control.fragment.agreement.LoginPhoneBindFragment;
import org.garrorio.app.control.fragment.agreement.LoginPhoneRegisterFragment;
import org.garrorio.app.control.fragment.agreement.PhoneLoginFragment;
import org.garrorio.app.control.fragment.home.HomeFragment;
import org.garrorio.app.control.fragment.mine.MineFragment;
import org.garrorio.app.control.fragment.mine.ModifyProfileFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.prefs.PersonalStore;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private FakeServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    private static Fragment shown(FragmentActivity activity) {
        // Both ActivityMain and ActivityDetail host their current screen in frame_main, so this
        // finds it in either.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    private static Dialog waitForDialog() throws Exception {
        // The latest dialog is checked for showing, because ShadowDialog keeps returning the last
        // dialog created even after it is dismissed.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Types the mobile and asks for an SMS code on a screen with edit_phone and relative_code; returns the code sent. */
    private String requestCode(Activity screen, String mobile) throws Exception {
        type(screen, R.id.edit_phone, mobile);
        // Reset so waitForToast below matches the toast of this request and not one left by an
        // earlier step.
        ShadowToast.reset();
        click(screen, R.id.relative_code);
        // The server records each code by mobile, so a non-null code shows the request arrived
        // before the success toast is checked.
        waitFor("the SMS code", () -> server.smsCode(mobile) != null);
        waitForToast("验证码发送成功!");
        return server.smsCode(mobile);
    }

    private static void waitForHome(final ActivityMain main) throws Exception {
        waitFor("the home screen", () -> shown(main) instanceof HomeFragment && shown(main).isResumed());
        // Idling after the fragment resumes runs the tasks it posted, so the home views are filled
        // in before the test asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void necessaryUpdateOpensTheDownloadOrClosesTheApp() throws Exception {
        // The last argument makes the update necessary, so dismissing the prompt must close the
        // app rather than go on to login.
        server.setNewVersion(99, "9.9.0", "必须更新", "http://web.shop.example/app.apk", true);
        ActivityMain dismissed = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitForDialog().findViewById(R.id.image_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed.isFinishing());
        assertFalse(shown(dismissed) instanceof LoginFragment);

        // A second, fresh ActivityMain: taking the update must start an ACTION_VIEW intent for the
        // package URL and finish the activity.
        ActivityMain updated = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitForDialog().findViewById(R.id.image_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://web.shop.example/app.apk"), view.getData());
        assertTrue(updated.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreement() throws Exception {
        ActivityMain main = TestSupport.startAtLogin();
        click(main, R.id.text_agreement);
        ActivityDetail agreement = openStartedDetail();
        assertTrue(shown(agreement) instanceof LoginAgreementFragment);
        assertTrue(showsText(agreement.getWindow().getDecorView(), "用户协议与隐私条款"));
        String text = ((TextView) agreement.findViewById(R.id.text_content)).getText().toString();
        assertTrue(text, text.startsWith("一起抓霸吧 用户使用协议与隐私条款"));
    }

    @Test
    public void phoneLoginStoresTheUserAndShowsHome() throws Exception {
        final ActivityMain main = TestSupport.startAtLogin();
        click(main, R.id.relative_phone);
        final ActivityDetail phoneLogin = openStartedDetail();
        assertTrue(shown(phoneLogin) instanceof PhoneLoginFragment);

        // Confirming before any code was requested gives a toast; a ten-digit mobile is rejected
        // before any request, so the server has no code for it.
        click(phoneLogin, R.id.image_confirm);
        waitForToast("请先获取验证码!");
        type(phoneLogin, R.id.edit_phone, "1380000000");
        click(phoneLogin, R.id.relative_code);
        waitForToast("请输入正确的手机号码!");
        assertNull(server.smsCode("1380000000"));

        String code = requestCode(phoneLogin, FakeServer.MOBILE_MING);
        final TextView countdown = (TextView) phoneLogin.findViewById(R.id.text_code);
        // The countdown text shows the timer started once the code was sent, and the code button
        // stays disabled while it runs.
        waitFor("the countdown", () -> "119秒".equals(countdown.getText().toString()));
        assertFalse(phoneLogin.findViewById(R.id.relative_code).isEnabled());

        click(phoneLogin, R.id.image_confirm);
        waitForToast("请输入手机验证码!");
        // Appending a digit makes the code wrong: the server rejects it, the screen stays open and
        // no user is stored.
        type(phoneLogin, R.id.edit_code, code + "0");
        click(phoneLogin, R.id.image_confirm);
        waitForToast("验证码错误");
        assertFalse(phoneLogin.isFinishing());
        assertNull(UserDao.queryUser());

        type(phoneLogin, R.id.edit_code, code);
        click(phoneLogin, R.id.image_confirm);
        waitForHome(main);
        assertTrue(phoneLogin.isFinishing());
        assertEquals("10001", UserDao.queryUser().getUserId());
        assertEquals("小明", UserDao.queryUser().getUserName());
        // A successful login also caches the banner, room types, recharge options and a session
        // cookie in PersonalStore.
        PersonalStore store = PersonalStore.getInstance();
        assertTrue(store.get("banner").contains("新人福利"));
        assertTrue(store.get("roomType").contains("萌宠"));
        assertTrue(store.get("recharge").contains("霸币"));
        assertTrue(store.get("cookie"), store.get("cookie").startsWith("sid="));
        // The five tab labels of the home screen must be visible once home is shown.
        for (String tab : new String[]{"房间", "商城", "充值", "社交", "我的"}) {
            assertTrue(tab, showsText(main.getWindow().getDecorView(), tab));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerWithPickedAvatarLandsOnHomeWithTheNickname() throws Exception {
        final ActivityMain main = TestSupport.startAtLogin();
        click(main, R.id.relative_phone);
        click(openStartedDetail(), R.id.linear_register);
        final ActivityDetail register = openStartedDetail();
        assertTrue(shown(register) instanceof LoginPhoneRegisterFragment);

        // The first pick returns a file that does not exist, which must give the avatar failure
        // toast before a real picture is offered.
        click(register, R.id.image_icon);
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File missing = new File(register.getCacheDir(), "missing.png");
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        waitForToast("头像获取失败!");

        File picture = new File(register.getCacheDir(), "picked.png");
        // A 120 by 80 red picture; the avatar stored on the server is later read as 80 by 80, so
        // the stored image is square.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(register, R.id.image_icon);
        pick = shadowOf(register).getNextStartedActivityForResult().intent;
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        type(register, R.id.edit_name, "阿狸");
        String mobile = "13900000001";
        // The name is typed before the code is requested; requestCode types the mobile itself and
        // returns the code, which then goes into edit_code.
        type(register, R.id.edit_code, requestCode(register, mobile));
        click(register, R.id.image_register);
        waitForHome(main);
        assertTrue(register.isFinishing());
        assertEquals("阿狸", UserDao.queryUser().getUserName());
        assertEquals(mobile, UserDao.queryUser().getUserPhone());
        String id = UserDao.queryUser().getUserId();
        // The server's record of the new user must hold the nickname and a head image URL, from
        // which the avatar is fetched.
        assertEquals("阿狸", server.user(id).get("nickname").getAsString());
        String head = server.user(id).get("head_img_url").getAsString();
        BufferedImage avatar = ImageIO.read(new URL(head));
        assertEquals(80, avatar.getWidth());
        assertEquals(80, avatar.getHeight());
        assertTrue(showsText(main.getWindow().getDecorView(), "阿狸"));
    }

    @Test
    public void bindPhoneFromPersonalInfo() throws Exception {
        final ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
        // The server forgets the phone of user 10001, so the next profile refresh after opening
        // the mine tab leaves the stored user with an empty phone.
        server.clearMobile("10001");
        click(main, R.id.relative_tabMine);
        waitFor("the profile without a phone", () -> UserDao.queryUser().getUserPhone().isEmpty());
        MineFragment mine = null;
        // The mine page is looked up among the home fragment's children; if absent, mine stays
        // null and the click below throws.
        for (Fragment page : shown(main).getChildFragmentManager().getFragments()) {
            if (page instanceof MineFragment) {
                mine = (MineFragment) page;
            }
        }
        mine.getView().findViewById(R.id.relative_user).performClick();
        final ActivityDetail info = openStartedDetail();
        assertTrue(shown(info) instanceof ModifyProfileFragment);
        final TextView phoneBind = (TextView) info.findViewById(R.id.text_phoneBind);
        assertEquals("绑定", phoneBind.getText().toString());

        click(info, R.id.relative_phoneBind);
        final ActivityDetail bind = openStartedDetail();
        assertTrue(shown(bind) instanceof LoginPhoneBindFragment);
        String mobile = "13900000002";
        type(bind, R.id.edit_code, requestCode(bind, mobile));
        click(bind, R.id.image_confirm);
        waitFor("the bind screen to close", bind::isFinishing);
        assertEquals(mobile, server.user("10001").get("binded_mobile").getAsString());
        assertEquals(mobile, UserDao.queryUser().getUserPhone());
        // The personal info screen, still open under the bind screen, must update its label to
        // bound once the bind succeeds.
        waitFor("personal info showing the phone bound", () -> "已绑定".equals(phoneBind.getText().toString()));

        // With a phone already bound, the same row gives a toast and starts no activity.
        click(info, R.id.relative_phoneBind);
        waitForToast("您已绑定手机!");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bindScreenClosedBeforeTheCodeIsSentStartsNoCountdown() throws Exception {
        TestSupport.logIn(server, FakeServer.MOBILE_MING);
        // The bind screen is opened directly and built from the intent the app started, so the
        // test controls its lifecycle.
        DetailNavigator.openPhoneBind();
        ActivityController<ActivityDetail> bind = Robolectric.buildActivity(ActivityDetail.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitFor("the bind screen", () -> shown(bind.get()) instanceof LoginPhoneBindFragment);
        String mobile = "13900000003";
        type(bind.get(), R.id.edit_phone, mobile);
        click(bind.get(), R.id.relative_code);
        // The main looper is not run until the screen is gone, so the reply reaches it closed.
        while (server.smsCode(mobile) == null) {
            // Sleeping polls the server without running the main looper, so the reply cannot be
            // handled yet.
            Thread.sleep(20);
        }
        // The screen is taken through pause, stop and destroy before the reply is handled.
        bind.pause().stop().destroy();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler former = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler collects any exception thrown while the reply and a countdown tick
        // reach the closed screen; the former handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // waitFor serves as a timed wait here: its condition turns true only after 1500 ms
            // have passed.
            final long end = System.currentTimeMillis() + 1500;
            waitFor("the reply and a countdown tick", () -> System.currentTimeMillis() > end);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(former);
        }
        // Comparing the list's text with "[]" asserts no crash and, on failure, shows each
        // collected exception in the message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void wechatSignInWithoutWechatTellsTheUserAndStays() throws Exception {
        ActivityMain main = TestSupport.startAtLogin();
        click(main, R.id.image_wechat);
        // With WeChat not installed in the test environment, the tap gives a toast, the login
        // screen stays and no activity is started.
        waitForToast("您尚未安装微信!");
        assertTrue(shown(main) instanceof LoginFragment);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backOnHomeAsksThenClearsTheUserAndCloses() throws Exception {
        ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_HONG);
        main.onBackPressed();
        Dialog ask = waitForDialog();
        // Back on home asks for confirmation with the app name in the question; the negative
        // button keeps the activity and the user.
        assertTrue(showsText(ask.getWindow().getDecorView(), "是否确认离开" + main.getString(R.string.app_name) + "?"));
        ask.findViewById(R.id.text_dialogNegative).performClick();
        assertFalse(main.isFinishing());
        assertNotNull(UserDao.queryUser());

        main.onBackPressed();
        // The positive button finishes the activity and clears the stored user.
        waitForDialog().findViewById(R.id.text_dialogPositive).performClick();
        assertTrue(main.isFinishing());
        assertNull(UserDao.queryUser());
    }
}
