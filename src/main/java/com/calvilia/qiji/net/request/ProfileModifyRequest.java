/*
 * Updates the profile by passing this object to profileModify, which sends the values from the two
 * setters as nickname and backup_tel.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileModifyRequest extends HttpRequest<HttpResult> {

    @Expose
    @SerializedName("backup_tel")
    private String backupTel;
    @Expose
    @SerializedName("nickname")
    private String nickName;

    public ProfileModifyRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).profileModify(this);
    }

    /**
     * Either setter may be left uncalled, and that field then stays null in the object passed to
     * profileModify.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setBackupTel(String backupTel) {
        this.backupTel = backupTel;
    }
}
