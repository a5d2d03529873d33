/*
 * Logs in with the account and password cached on the device, then writes the server's profile
 * fields back into that cache. onApi sends the credentials with the fixed value 1, the id from
 * Tools.getUUID and the app version name. onParse then copies mobile, uid and nickname into the
 * cached user, saves it and refreshes Settings, including the block-payment flag.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.Settings;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpUtils;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.LoginResult;
import com.calvilia.qiji.utils.Tools;

public class LoginRequest extends HttpRequest<LoginResult> {

    public LoginRequest(Context context) {
        super(context);
    }
    
    @Override
    protected LoginResult onApi() throws Exception {
        // Runs before getApi, so the login call uses the API obtained after the clean.
        QijiApiManager.clean();
        User user = CacheHelper.getInstance(context).findUser();
        return QijiApiManager.getApi(context).login(user.getAccount(),
                user.getPassword(), 1, Tools.getUUID(), HttpUtils.getVersionName(context));
    }
    
    @Override
    protected void onParse(LoginResult result) {
        User user = CacheHelper.getInstance(context).findUser();
        user.setMobile(result.getMobile());
        user.setUid(result.getUid());
        user.setNickName(result.getNickName());
        CacheHelper.getInstance(context).updateUser(user);
        Settings.setSettings(context);
        Settings.setBlockPayment(result.getExtra().isBlock_payment());
    }

}
