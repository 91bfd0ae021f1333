/*
 * Receives WeChat SDK callbacks and turns them into broadcasts or a scheme launch, then closes
 * itself. The SDK parses the launching intent in onCreate or onNewIntent and calls onResp, which
 * sorts the response by type. Share results go out as a system broadcast plus a toast, and auth
 * results go out as an in-process local broadcast. A mini-program return with extra data opens an
 * app scheme.
 */
package com.lantalio.atom.share.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantalio.atom.share.BaseActivity;
import com.lantalio.atom.share.R;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;
import com.lantalio.tools.log.UELog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 将微信返回的结果通过broadcast发出
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * Created once in onCreate; onNewIntent uses it without re-creating it, and any failure there
     * finishes the activity.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animations so this pass-through screen opens without a visible transition.
        overridePendingTransition(0,0);

        try {
            api = WXAPIFactory.createWXAPI(this, GlobalEnv.getInstance().getWXAppId());
            // Parses the SDK's intent and calls back into onReq or onResp on this handler.
            api.handleIntent(getIntent(), this);
        } catch (Throwable e) {
            QLog.d(TAG,e);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Stored so later getIntent calls return the newest intent instead of the first one.
            setIntent(intent);
            api.handleIntent(intent, this);
        } catch (Throwable e) {
            QLog.d(TAG, e);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        QLog.d(TAG,"     onResp resp:"+resp);
        QLog.d(TAG,"     onResp errCode:"+resp.errCode);
        QLog.d(TAG,"    onResp transaction:"+resp.transaction);
        QLog.d(TAG,"    onResp type:"+resp.getType());
        // errCode and transaction are joined directly, so 0 and "wxFriend_1" are logged as
        // "0wxFriend_1".
        new UELog(this).log(WXEntryActivity.class.getSimpleName(),resp.errCode+resp.transaction);
        if(resp instanceof SendMessageToWX.Resp){
            checkSendMessageResp( (SendMessageToWX.Resp) resp);
        }else if(resp instanceof SendAuth.Resp){
            checkAuth2Resp((SendAuth.Resp)resp);
        }else if(resp instanceof WXLaunchMiniProgram.Resp){
            //小程序相关返回
            if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                String extraData =launchMiniProResp.extMsg; //跳回时带有的字符串内容，拼在scheme之后打开
                QLog.d(TAG,"小程序跳回App携带内容:"+extraData);
                if(!TextUtils.isEmpty(extraData)){
                    SchemeDispatcher.sendScheme(this,GlobalEnv.getInstance().getScheme()+"://"+extraData);
                }
            }
        }

        // Runs after every response, including types none of the branches above match.
        finish();
    }

    /**
     * 对分享的返回结果进行处理
     * @param resp 微信返回的结果
     */
    private void checkSendMessageResp(SendMessageToWX.Resp resp){
        int result;
        String channel;
        if(!TextUtils.isEmpty(resp.transaction) && resp.transaction.split("_").length>0){//transaction中带有渠道信息
            // Channel is the text before the first underscore, e.g. "wxTimeLine_42" gives
            // "wxTimeLine".
            channel = resp.transaction.split("_")[0];
        } else {
            channel = "";
        }
        // Code -2 still broadcasts failure (1), but result 0 suppresses the toast below.
        if (resp.errCode == -2 ) {
            setOnRespBroadCast(1,channel);
            result = 0;
        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.atom_share_weixin_errcode_success;
                    setOnRespBroadCast(0,channel);
                    break;
                default:
                    result = R.string.atom_share_weixin_errcode_fail;
                    setOnRespBroadCast(1,channel);
                    break;
            }
        }

        // A toast appears only when a message resource was chosen, so ERR_OK and other non -2
        // codes show one.
        if (result != 0) {
            Toast.makeText(this, getString(result), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 处理微信授权返回结果
     * @param resp 微信登录返回的bean
     */
    private void checkAuth2Resp(SendAuth.Resp resp){
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            setAuth2BroadCast(resp.code);
        }else{
            // Receivers get an empty code when authorization did not succeed, rather than the
            // SDK's code.
            setAuth2BroadCast("");
        }
    }

    /**
     * 发出分享结果广播
     * @param resultCode 0成功，1失败或取消
     * @param channel 分享渠道
     */
    private void setOnRespBroadCast(int resultCode,String channel){
        Intent intent = new Intent();
        intent.setAction("com.qunar.share.response");
        intent.putExtra("share.wx.response", resultCode);
        // The same result value goes under two keys, so receivers can read either one.
        intent.putExtra("SHARE_RESULT",resultCode);
        intent.putExtra("SHARE_CHANNEL","微信");
        // Only these two channel values add SHARE_WX_CHANNEL; an empty or other channel leaves it
        // out.
        if("wxFriend".equals(channel)){
            intent.putExtra("SHARE_WX_CHANNEL","wxFriend");
        }else if("wxTimeLine".equals(channel)){
            intent.putExtra("SHARE_WX_CHANNEL","wxTimeLine");
        }
        // Sent as a normal broadcast, unlike the auth result, which only local receivers see.
        sendBroadcast(intent);
    }

    /**
     * 发出微信授权结果广播
     * @param code 微信登录的code
     */
    private void setAuth2BroadCast(String code){
        Intent intent = new Intent();
        intent.setAction("com.qunar.share.wxauth2.response");
        intent.putExtra("share.wx.response.code", code);
        // Sent through the application context's LocalBroadcastManager, so only receivers
        // registered in this process get the code.
        LocalBroadcastManager.getInstance(QApplication.getContext()).sendBroadcast(intent);

    }


}
