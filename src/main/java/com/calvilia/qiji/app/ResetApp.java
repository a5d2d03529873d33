/*
 * Password change screen. Three watched fields control whether the header's save text is shown: it
 * appears only when all three are non-empty and no error is showing. Saving checks the old
 * password against the cached User, then the new password's length, format and repeat, stopping at
 * the first failure with an error and hiding save. Otherwise it sends a PasswordEditRequest, and
 * on success writes the new password into the cache, saves it, shows a toast and closes.
 */
package com.calvilia.qiji.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.request.PasswordEditRequest;
import com.calvilia.qiji.utils.RegexUtils;
import com.calvilia.qiji.utils.SoftInputUtils;
import com.calvilia.qiji.view.ErrorView;

@InjectContentView(layout = R.layout.reset_app)
public class ResetApp extends BaseApp implements TextWatcher, ErrorView.Listener {

    @InjectView(id = R.id.head_title)
    private TextView titleView;

    @InjectView(id = R.id.reset_password_error)
    private ViewGroup passwordViewGroup;
    @InjectView(id = R.id.reset_password)
    private EditText passwordView;

    @InjectView(id = R.id.reset_new_error)
    private ViewGroup newViewGroup;
    @InjectView(id = R.id.reset_new)
    private EditText newView;

    @InjectView(id = R.id.reset_repeat_error)
    private ViewGroup repeatViewGroup;
    @InjectView(id = R.id.reset_repeat)
    private EditText repeatView;

    /**
     * The header's right-hand text is reused as the save button and is shown or hidden by
     * afterTextChanged.
     */
    @InjectView(id = R.id.head_right_text)
    private TextView submitView;

    /**
     * Created after the watchers are registered, and given this activity as its listener so
     * onDismiss can re-check the fields.
     */
    private ErrorView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText(R.string.profile_password);

        // Save starts with its label set; its visibility comes from afterTextChanged as the user
        // types.
        submitView.setText(R.string.settings_save);

        this.passwordView.addTextChangedListener(this);
        this.newView.addTextChangedListener(this);
        this.repeatView.addTextChangedListener(this);
        this.errorView = new ErrorView(this, this);
    }

    @InjectClick(id = R.id.head_back)
    public void actionBack(View v) {

        // Hides the soft keyboard, using passwordView as the anchor view, before closing.
        SoftInputUtils.hideSoftInput(getApplicationContext(), passwordView);
        finish();
    }

    @InjectClick(id = R.id.head_right_text)
    public void actionSubmit(View v) {

        final String oldPassword;
        final String newPassword;

        oldPassword = this.passwordView.getText().toString();
        newPassword = this.newView.getText().toString();
        String repeatPassword = this.repeatView.getText().toString();

        // The old password is checked locally against the cached User before any request is made.
        User user = CacheHelper.getInstance(this).findUser();
        if (!oldPassword.equals(user.getPassword())) {
            this.errorView.showError(this.passwordViewGroup, R.string.register_toast_password_error);
            this.submitView.setVisibility(View.GONE);
            return;
        }

        // The length is checked before the regex, so short input gets the length message rather
        // than the format one.
        if (newPassword.length() < 6) {
            this.errorView.showError(this.newViewGroup, R.string.register_toast_password_length);
            this.submitView.setVisibility(View.GONE);
            return;
        }
        if (!RegexUtils.isPassword(newPassword)) {
            this.errorView.showError(this.newViewGroup, R.string.register_toast_password_format);
            this.submitView.setVisibility(View.GONE);
            return;
        }

        // The repeat must match exactly, since equals is case-sensitive.
        if (!newPassword.equals(repeatPassword)) {
            this.errorView.showError(this.repeatViewGroup, R.string.register_toast_repeat);
            this.submitView.setVisibility(View.GONE);
            return;
        }

        PasswordEditRequest request = new PasswordEditRequest(this);
        request.setOldPassword(oldPassword);
        request.setNewPassword(newPassword);

        HttpCallback<HttpResult> callback = new HttpCallback<HttpResult>(this) {

            @Override
            public void onSuccess(HttpResult result) {
                // On success the cached password is replaced and onSave is called so the cache is
                // persisted. Later local old-password checks then compare against the new value.
                ResetApp.this.showLongToast(R.string.reset_success);
                User user = CacheHelper.getInstance(context).findUser();
                user.setPassword(newPassword);
                CacheHelper.getInstance(context).updateUser(user);
                CacheHelper.getInstance(context).onSave(context);

                ResetApp.this.finish();
            }
        };
        request.asyncExecute(callback);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Error state takes priority: while an error is shown, save stays hidden even if all three
        // fields are filled.
        if (!this.errorView.isShown()
                && this.passwordView.getText().length() != 0
                && this.newView.getText().length() != 0
                && this.repeatView.getText().length() != 0) {
            this.submitView.setVisibility(View.VISIBLE);
        } else {
            this.submitView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss() {

        // The Editable argument is unused, so null is fine; dismissing an error re-runs the fill
        // check and may bring save back.
        afterTextChanged(null);
    }
}
