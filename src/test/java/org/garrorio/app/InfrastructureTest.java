package org.garrorio.app;

import static org.garrorio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.server.FakeServer;
import org.garrorio.app.view.pick.entity.City;
import org.garrorio.app.view.pick.entity.Province;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest {

    private final BaseInfo[] reply = new BaseInfo[1];
    private final Thread[] replyThread = new Thread[1];

    private void checkVersion() throws Exception {
        reply[0] = null;
        UserApi.checkVersion(new ResponseCallback() {
            @Override
            public void onResponse(BaseInfo info) {
                reply[0] = info;
                replyThread[0] = Thread.currentThread();
            }
        });
        waitFor("the reply", () -> reply[0] != null);
    }

    @Test
    public void postReachesTheServerAndAnswersOnTheMainThread() throws Exception {
        FakeServer server = TestSupport.startServer();
        server.setNewVersion(99, "9.9.0", "修复了一些问题", "http://web.shop.example/app.apk", false);
        try {
            checkVersion();
        } finally {
            server.stop();
        }
        assertEquals(0, reply[0].getCode());
        assertNotNull(reply[0].getMessage());
        assertTrue(reply[0].getData(), reply[0].getData().contains("\"version_name\":\"9.9.0\""));
        assertSame(Looper.getMainLooper().getThread(), replyThread[0]);

        // The same port with nothing behind it: a network error.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            checkVersion();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(502, reply[0].getCode());
        assertEquals("对不起, 网络异常", reply[0].getMessage());
        assertEquals("", reply[0].getData());
    }

    @Test
    public void savedUserReadsBack() {
        UserInfo user = new UserInfo();
        user.setUserId("10001");
        user.setUserName("小明");
        user.setUserMoney(120);
        user.setLevelVip(2);
        UserDao.saveUser(user);

        UserInfo stored = UserDao.queryUser();
        assertEquals("10001", stored.getUserId());
        assertEquals("小明", stored.getUserName());
        assertEquals(120, stored.getUserMoney());
        assertEquals(2, stored.getLevelVip());

        UserDao.clearUser();
        assertEquals(null, UserDao.queryUser());
    }

    @Test
    public void shippedAreasReadBackWithCitiesAndCounties() {
        List<Province> provinces = UserDao.queryProvinces();
        assertFalse(provinces.isEmpty());
        for (Province province : provinces) {
            assertEquals(6, province.getAreaId().length());
            assertFalse(province.getAreaName(), province.getCities().isEmpty());
            for (City city : province.getCities()) {
                assertFalse(city.getAreaName(), city.getCounties().isEmpty());
            }
        }
        Province guangdong = provinces.stream().filter(p -> "440000".equals(p.getAreaId())).findFirst().get();
        assertEquals("广东省", guangdong.getAreaName());
        assertTrue(guangdong.getCities().stream().anyMatch(c -> "440100".equals(c.getAreaId()) && "广州市".equals(c.getAreaName())));
    }
}
