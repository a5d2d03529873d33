/*
 * Modifies a terminal's alias and icon by passing this object to settingsModify, so tid, alias and
 * terminal_icon form the request.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsModifyRequest extends HttpRequest<HttpResult> {

    @Expose
    @SerializedName("tid")
    private String tid;
    @Expose
    @SerializedName("alias")
    private String alias;
    /**
     * Boxed, so it stays null until setTerminalIcon is called instead of defaulting to 0.
     */
    @Expose
    @SerializedName("terminal_icon")
    private Integer terminalIcon;

    public SettingsModifyRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).settingsModify(this);
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setTerminalIcon(Integer terminalIcon) {
        this.terminalIcon = terminalIcon;
    }

}
