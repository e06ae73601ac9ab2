package com.calledor.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.calledor.util.Contacts;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen. A successful login authorization leaves its code under "share" /
 * "VCode", where LoginActivity.onResume picks it up. It closes itself in every case.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The process may have been restarted by WeChat before MainActivity set the api up.
        if (Contacts.wxapi == null) {
            Contacts.wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        }
        // Not a WeChat intent: nothing will call back, so close now.
        if (!Contacts.wxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getSharedPreferences("share", MODE_PRIVATE).edit().putString("VCode", ((SendAuth.Resp) resp).code).apply();
        }
        finish();
    }
}
