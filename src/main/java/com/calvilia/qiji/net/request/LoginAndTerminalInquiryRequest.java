/*
 * Logs in and then runs the inherited terminal inquiry, all in one request.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.result.TerminalInquiryResult;

public class LoginAndTerminalInquiryRequest extends TerminalInquiryRequest {

    public LoginAndTerminalInquiryRequest(Context context) {
        super(context);
    }
    
    @Override
    protected TerminalInquiryResult onApi() throws Exception {
        LoginRequest loginRequest = new LoginRequest(context);
        HttpResult loginResult = loginRequest.syncExecuteAndParse();
        // On a failed login the inquiry is skipped, and a new TerminalInquiryResult carries the
        // login's status and message, so callers get one result type either way.
        if (loginResult.getStatus() != 0) {
            TerminalInquiryResult result = new TerminalInquiryResult();
            result.setStatus(loginResult.getStatus());
            result.setMessage(loginResult.getMessage());
            return result;
        }
        return super.onApi();
    }

}
