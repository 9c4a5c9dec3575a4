/*
 * Receives replies sent back after login or share requests. onCreate passes the launching intent
 * to the shared API with this activity as the handler, then finishes so nothing is shown.
 */
package org.garrorio.doll.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.wechat.WechatHelper;

/**
 * 微信登录(及分享)的回调; 授权成功的 code 以广播305送出
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // Only a successful auth reply sends its code. Cancelled or denied logins and share
        // replies send nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            RefreshBroadcaster.notifyWechatCode(((SendAuth.Resp) resp).code);
        }
    }
}
