/*
 * Changes the account password by passing this object to passwordEdit, so the values from the two
 * setters are sent as old_password and new_password.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PasswordEditRequest extends HttpRequest<HttpResult> {

    @Expose
    @SerializedName("old_password")
    private String oldPassword;
    @Expose
    @SerializedName("new_password")
    private String newPassword;

    public PasswordEditRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).passwordEdit(this);
    }

    /**
     * Nothing checks either value here; a password whose setter is never called is left null.
     */
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

}
