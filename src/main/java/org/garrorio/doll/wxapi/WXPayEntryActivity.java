/*
 * Receives the payment reply the same way: it hands the intent to the shared API and finishes at
 * once.
 */
package org.garrorio.doll.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.wechat.WechatHelper;

/**
 * 微信支付的回调; 无论结果如何都以广播306送出, 由充值页向服务器确认
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatHelper.getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any payment reply broadcasts, whether it succeeded, failed or was cancelled, and errCode
        // is not passed on.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            RefreshBroadcaster.notifyWechatPayReturned();
        }
    }
}
