/*
 * Login screen: the fields are prefilled from the cached user, and a submit stores the trimmed
 * account and password back into that user before sending a combined login and terminal inquiry.
 * The inquiry result decides whether the user goes to the main screen or to adding a terminal. The
 * activity also registers itself as a global layout listener and as a Runnable. When the root view
 * is more than 100 pixels shorter than the window, it posts itself on the scroll view, and run()
 * scrolls the focused field up until it clears the submit button. A separate link opens the
 * password recovery page in a browser.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.Application;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.LoginAndTerminalInquiryRequest;
import com.calvilia.qiji.net.result.TerminalInquiryResult;
import com.calvilia.qiji.services.PushService;

@InjectContentView(layout = R.layout.login_app)
public class LoginApp extends BaseApp implements ViewTreeObserver.OnGlobalLayoutListener, TextWatcher, Runnable {

    @InjectView(id = R.id.head_title)
    private TextView titleView;
    @InjectView(id = R.id.login_account)
    private EditText accountView;
    @InjectView(id = R.id.login_password)
    private EditText passwordView;
    @InjectView(id = R.id.login_submit)
    private View submitView;
    @InjectView(id = R.id.login_submit_fix)
    private View submitFixView;
    @InjectView(id = R.id.login_scroll)
    private ScrollView scrollView;
    @InjectView(id = R.id.login_root)
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.login_title);
        // onGlobalLayout is called after every layout pass of the root view, which is how the
        // keyboard appearing is noticed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        accountView.addTextChangedListener(this);
        passwordView.addTextChangedListener(this);
        Cache cache = CacheHelper.getInstance(this);
        User user = cache.findUser();
        accountView.setText(user.getAccount());
        passwordView.setText(user.getPassword());

        // Moves the cursor to the end of the prefilled account text instead of leaving it at the
        // start.
        accountView.setSelection(accountView.getText().length());
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen: it opens StartApp with the closing animation and
        // then removes this screen.
        startActivity(StartApp.class, R.anim.close_enter, R.anim.close_exit);
        finish();
    }

    @InjectClick(id = R.id.head_back)
    public void actionBack(View v) {
        onBackPressed();
    }

    @InjectClick(id = R.id.login_submit)
    public void actionSubmit(View v) {
        // Both values are trimmed first, so input made only of spaces counts as empty and shows
        // the matching toast.
        String userName = accountView.getText().toString().trim(), password = passwordView.getText().toString().trim();
        if (userName == null || "".equals(userName)) {
            showShortToast(R.string.account_is_empty);
            return;
        }
        if (password == null || "".equals(password)) {
            showShortToast(R.string.password_is_empty);
            return;
        }
        // The credentials are written to the cache before the request is built, so they stay
        // stored even if the request later fails.
        User user = CacheHelper.getInstance(this).findUser();
        user.setAccount(userName);
        user.setPassword(password);
        CacheHelper.getInstance(this).updateUser(user);
        LoginAndTerminalInquiryRequest request = new LoginAndTerminalInquiryRequest(this);
        LoginCallback loginCallback = new LoginCallback(this);

        request.asyncExecute(loginCallback);
    }

    class LoginCallback extends HttpCallback<TerminalInquiryResult> {

        public LoginCallback(Context context) {
            super(context);
        }

        public void onSuccess(TerminalInquiryResult result) {
            // A non-empty terminal list completes login: the cache is saved, the push service is
            // started, the main screen is opened and the logined flag is set. An empty list sends
            // the user to add a terminal and leaves the flag unset.
            if (result.getTerminals().size() > 0) {
                CacheHelper.getInstance(LoginApp.this).onSave(LoginApp.this);
                Intent intent = new Intent(LoginApp.this, PushService.class);
                startService(intent);
                startActivity(MainApp.class);
                finish();
                Application.logined = true;
            } else {
                startActivity(TerminalAddApp.class);
                finish();
            }
        }
    }

    @InjectClick(id = R.id.login_froget)
    public void actionForget(View v) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The host comes from the manifest meta-data key calvilia.host, and the path is
            // appended to it; ACTION_VIEW hands the address to whichever app handles it.
            String url = info.metaData.getString("calvilia.host") + "/retrievepassword";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onGlobalLayout() {
        // Nothing is scheduled while the submit button is hidden, since run() measures against its
        // position.
        if (submitView.getVisibility() != View.VISIBLE) {
            return;
        }
        // A large height difference means the soft keyboard is shown
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        if (heightDiff > 100) {
            // Scrolling is deferred by 200 ms and posted on the scroll view instead of running
            // inside the layout callback.
            scrollView.postDelayed(this, 200);
        }
    }

    @Override
    public void run() {
        // Scroll so that the focused input is not hidden below the submit button
        View v = accountView.isFocused() ? accountView : passwordView;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Bottom edge of the focused field in screen coordinates. For example, a top of 820 and a
        // height of 80 give 900; with the submit top at 850, the view scrolls by 50 pixels. When
        // the field ends above the button, nothing scrolls.
        int focusY = location[1] + v.getMeasuredHeight();
        submitView.getLocationOnScreen(location);
        int submitY = location[1];
        if (focusY > submitY) {
            scrollView.smoothScrollBy(0, focusY - submitY);
        }
    }


}
