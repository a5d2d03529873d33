/*
 * Second registration screen: it collects a phone number, an image captcha, a 4-character captcha,
 * and a password typed twice, then registers the account. InputHandler watches the four main
 * fields, slides the submit bar in only when all are filled and no error is shown, and scrolls the
 * focused field clear of that bar. CaptchaHandler watches the phone and image-captcha fields and,
 * once both pass their regexes, calls back into the activity to send a verification request. On
 * success, that request starts the 60-second countdown, hides the image panel and locks the phone
 * field. Submitting validates everything again, registers, copies the credentials into the cached
 * User and moves on to RegisterThreeApp.
 */
package com.calvilia.qiji.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.request.ImageCaptchaRequest;
import com.calvilia.qiji.net.request.RegisterRequest;
import com.calvilia.qiji.net.request.VerificationCaptchaRequest;
import com.calvilia.qiji.utils.RegexUtils;
import com.calvilia.qiji.view.ErrorView;

@InjectContentView(layout = R.layout.register_2_app)
public class RegisterTwoApp extends BaseApp {

    @InjectView(id = R.id.head_title)
    private TextView titleView;

    /**
     * Both handlers are built in onCreate, and the click handlers and captchaCallback reach them
     * only after that.
     */
    private InputHandler inputHandler;
    private CaptchaHandler captchaHandler;

    /**
     * Owns the four main inputs and the submit bar. It serves as the text watcher and focus
     * listener for every field, the layout listener for the root, the delayed scroll task, and the
     * ErrorView listener, so all of them share one set of bound views.
     */
    private final static class InputHandler implements TextWatcher, View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener, Runnable, ErrorView.Listener {

        @InjectView(id = R.id.register_phone_error)
        private ViewGroup accountViewGroup;
        @InjectView(id = R.id.register_phone)
        private EditText accountView;

        @InjectView(id = R.id.register_captcha_error)
        private ViewGroup captchaViewGroup;
        @InjectView(id = R.id.register_captcha)
        private EditText captchaView;
        @InjectView(id = R.id.register_captcha_get)
        private View getCaptchaView;

        @InjectView(id = R.id.register_password_error)
        private ViewGroup passwordViewGroup;
        @InjectView(id = R.id.register_password)
        private EditText passwordView;

        @InjectView(id = R.id.register_repassword_error)
        private ViewGroup rePasswordViewGroup;
        @InjectView(id = R.id.register_repassword)
        private EditText rePasswordView;

        @InjectView(id = R.id.register_scroll)
        private ScrollView scrollView;
        @InjectView(id = R.id.register_root)
        private View rootView;

        @InjectView(id = R.id.register_submit)
        private View submitView;
        @InjectView(id = R.id.register_submit_fix)
        private View submitFixView;

        /**
         * Shows one validation error at a time. While it is shown, afterTextChanged keeps the
         * submit bar hidden until onDismiss re-evaluates the fields.
         */
        private ErrorView errorView;

        public InputHandler(Activity activity) {
            // Inject.init fills the @InjectView fields from the window's decor view, so it must
            // run before any of those fields is dereferenced below.
            Inject.init(this, activity.getWindow().getDecorView());

            accountView.addTextChangedListener(this);
            captchaView.addTextChangedListener(this);
            passwordView.addTextChangedListener(this);
            rePasswordView.addTextChangedListener(this);

            accountView.setOnFocusChangeListener(this);
            captchaView.setOnFocusChangeListener(this);
            passwordView.setOnFocusChangeListener(this);
            rePasswordView.setOnFocusChangeListener(this);

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            errorView = new ErrorView(activity, this);
        }

        /**
         * Disabled after a verification request succeeds, and enabled again by actionCaptcha when
         * the user asks for a new captcha.
         */
        public void setAccountEnabled(boolean enabled) {
            accountView.setEnabled(enabled);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Scrolling is only needed when the submit bar is showing, since only then can it
            // cover the field. The 200 ms delay equals the bar's slide animation duration.
            if (hasFocus && submitView.getVisibility() == View.VISIBLE) {
                scrollView.postDelayed(this, 200);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * setText fires afterTextChanged, which hides the bar because the field is now empty; the
         * explicit dismissSubmit also covers the case where an error is shown.
         */
        public void cleanCaptcha() {
            captchaView.setText("");
            dismissSubmit();
        }

        /**
         * Called when the image-captcha field gains focus. On a bad number it shows the phone
         * error and hides the get-captcha button, which onDismiss brings back.
         */
        public boolean checkAccount() {
            String number = this.accountView.getText().toString();
            if (!RegexUtils.isPhoneNumber(number)) {
                errorView.showError(this.accountViewGroup, R.string.register_toast_phone_format);
                getCaptchaView.setVisibility(View.GONE);
                dismissSubmit();
                return false;
            } else {
                return true;
            }
        }

        /**
         * Checks in a fixed order (phone, captcha, password length, password format, repeat) and
         * stops at the first failure, showing only that field's error and hiding the submit bar.
         */
        public boolean checkAll() {
            String number = this.accountView.getText().toString();
            if (!RegexUtils.isPhoneNumber(number)) {
                errorView.showError(this.accountViewGroup, R.string.register_toast_phone_format);
                getCaptchaView.setVisibility(View.GONE);
                dismissSubmit();
                return false;
            } else {
                String captcha = this.captchaView.getText().toString();
                // The captcha must be exactly 4 characters, so both "123" and "12345" fail here.
                if (captcha.length() != 4) {
                    errorView.showError(this.captchaViewGroup, R.string.register_toast_captcha_format);
                    getCaptchaView.setVisibility(View.GONE);
                    dismissSubmit();
                    return false;
                } else {
                    String password = this.passwordView.getText().toString();
                    // The length is checked before the regex, so a 5-character password gets the
                    // length message even if its format is also wrong.
                    if (password.length() < 6) {
                        errorView.showError(this.passwordViewGroup, R.string.register_toast_password_length);
                        dismissSubmit();
                        return false;
                    } else if (!RegexUtils.isPassword(password)) {
                        errorView.showError(this.passwordViewGroup, R.string.register_toast_password_format);
                        dismissSubmit();
                        return false;
                    } else {
                        String rePassword = this.rePasswordView.getText().toString();
                        // String.equals is case-sensitive, so "abc123" and "ABC123" count as a
                        // mismatch.
                        if (!rePassword.equals(password)) {
                            errorView.showError(this.rePasswordViewGroup, R.string.register_toast_repeat);
                            dismissSubmit();
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The Editable argument is never read, which is why onDismiss can pass null. Any edit
            // made while an error is shown keeps the bar hidden.
            if (errorView.isShown()) {
                dismissSubmit();
            } else {
                String number = this.accountView.getText().toString();
                String password = this.passwordView.getText().toString();
                String rePassword = this.rePasswordView.getText().toString();
                String captcha = this.captchaView.getText().toString();
                // Each field only needs to be non-empty here; format rules are enforced later by
                // checkAll on submit.
                if (number.length() <= 0 || password.length() <= 0 || rePassword.length() <= 0 || captcha.length() <= 0) {
                    dismissSubmit();
                } else {
                    showSubmit();
                }
            }
        }

        @Override
        public void onGlobalLayout() {
            if (this.submitView.getVisibility() == View.VISIBLE) {

                // Compares the window's root height with this layout's height. For example, 1920
                // and 1200 give 720 and schedule a scroll, while 1920 and 1850 give 70 and return.
                int height = this.rootView.getRootView().getHeight() - this.rootView.getHeight();
                if (height <= 100) {
                    return;
                }

                this.scrollView.postDelayed(this, 200);
            }
        }

        private void dismissSubmit() {
            this.submitFixView.setVisibility(View.GONE);
            // This guard plays the slide animation only when the visibility actually changes,
            // although submitFixView is hidden every time.
            if (submitView.getVisibility() != View.GONE) {
                submitView.setVisibility(View.GONE);
                // Moves the bar from its place down by its own height.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                translateAnimation.setDuration(200);
                submitView.setAnimation(translateAnimation);
            }
        }

        private void showSubmit() {
            submitFixView.setVisibility(View.VISIBLE);
            if (submitView.getVisibility() != View.VISIBLE) {
                this.submitView.setVisibility(View.VISIBLE);
                // Slides up from one bar-height below its final position.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(200);
                this.submitView.setAnimation(translateAnimation);

                // Waits the 200 ms animation length so run measures the bar at its final position.
                this.scrollView.postDelayed(this, 200);
            }
        }

        @Override
        public void run() {
            View v;

            // If none of the first three fields has focus, the repeat-password field is used.
            if (accountView.isFocused()) {
                v = accountView;
            } else if (captchaView.isFocused()) {
                v = captchaView;
            } else if (passwordView.isFocused()) {
                v = passwordView;
            } else {
                v = rePasswordView;
            }

            int[] location = new int[2];
            v.getLocationOnScreen(location);


            // Screen Y of the focused field's bottom edge.
            int focusY = location[1] + v.getMeasuredHeight();


            submitView.getLocationOnScreen(location);
            // If the field's bottom is at 1500 and the bar's top is at 1400, the view scrolls by
            // 100 so the field sits just above the bar; if the field already ends above the bar,
            // nothing moves.
            if (focusY > location[1]) {
                this.scrollView.smoothScrollBy(0, focusY - location[1]);
            }
        }

        public String getAccount() {
            return accountView.getText().toString();
        }

        public String getPassword() {
            return passwordView.getText().toString();
        }

        public String getCaptcha() {
            return captchaView.getText().toString();
        }

        @Override
        public void onDismiss() {
            // Restores the button hidden by checkAccount or checkAll, then re-runs the fill check
            // so the bar can reappear.
            getCaptchaView.setVisibility(View.VISIBLE);
            afterTextChanged(null);
        }
    }

    /**
     * Runs the resend countdown on the get-captcha button and watches the phone and image-captcha
     * inputs. It binds its own copies of the phone field and the get-captcha button, which are the
     * same views InputHandler uses.
     */
    private final static class CaptchaHandler extends CountDownTimer implements View.OnFocusChangeListener, TextWatcher {

        /**
         * Implemented by the activity's captchaCallback field.
         */
        private interface CaptchaCallback {

            void onCaptchaFocus();

            void onCaptcha(String number, String captcha);
        }

        @InjectView(id = R.id.register_captcha_image_get)
        private ImageView getCaptchaImageView;
        @InjectView(id = R.id.register_captcha_image)
        private EditText captchaImageView;
        @InjectView(id = R.id.register_captcha_get)
        private TextView getCaptchaView;
        @InjectView(id = R.id.register_phone)
        private EditText accountView;

        @InjectView(id = R.id.register_captcha_image_view)
        private View captchaImageRootView;

        private CaptchaCallback callback;

        public CaptchaHandler(Activity activity, CaptchaCallback callback) {
            // The countdown lasts 60000 ms and ticks every 1000 ms; it only begins when start() is
            // called after a successful verification request.
            super(60000, 1000);
            Inject.init(this, activity.getWindow().getDecorView());
            this.callback = callback;
            this.captchaImageView.setOnFocusChangeListener(this);
            this.accountView.addTextChangedListener(this);
            this.captchaImageView.addTextChangedListener(this);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The button stays disabled for the whole countdown and is enabled again only in
            // onFinish.
            this.getCaptchaView.setEnabled(false);

            // Integer division truncates, so 59400 ms remaining shows as 59.
            this.getCaptchaView.setText(this.getCaptchaView.getContext().getString(R.string.register_captcha_get_count, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {

            this.getCaptchaView.setText(R.string.register_captcha_get_again);

            this.getCaptchaView.setEnabled(true);
        }

        private void dismissImageCaptcha() {

            // The guard skips the animation when the panel is already gone.
            if (captchaImageRootView.getVisibility() != View.GONE) {

                captchaImageRootView.setVisibility(View.GONE);

                // Slides the panel out to the left by its own width.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(200);
                this.captchaImageRootView.setAnimation(translateAnimation);
            }
        }

        private void showImageCaptcha() {

            // Clears the input even when the panel is already visible, so a new image always
            // starts with an empty answer.
            this.captchaImageView.setText("");
            if (captchaImageRootView.getVisibility() != View.VISIBLE) {

                this.captchaImageRootView.setVisibility(View.VISIBLE);

                // Slides in from one panel-width to the left.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(200);
                this.captchaImageRootView.setAnimation(translateAnimation);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Lets the activity validate the phone number as soon as the user moves to the
                // image captcha.
                this.callback.onCaptchaFocus();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Fires on edits to either the phone field or the image-captcha field. A verification
         * request is sent each time both values pass their regexes, not only on the first match.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String mobile = accountView.getText().toString();
            String captcha = captchaImageView.getText().toString();
            if (RegexUtils.isPhoneNumber(mobile) && RegexUtils.isCaptcha(captcha)) {
                this.callback.onCaptcha(mobile, captcha);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is expected to inflate the layout and bind titleView, because it is used
        // right after this call.
        super.onCreate(savedInstanceState);

        titleView.setText(R.string.register_create);

        // InputHandler is created first so its listeners are on the shared fields before
        // CaptchaHandler adds its own watchers.
        inputHandler = new InputHandler(this);
        captchaHandler = new CaptchaHandler(this, captchaCallback);
        // Loads the first image captcha immediately, passing the image view the same way its click
        // binding would.
        actionCaptchaImage(findViewById(R.id.register_captcha_image_get));
    }

    @Override
    protected void onDestroy() {

        // Cancelling stops further onTick and onFinish calls from updating the button after the
        // activity is gone.
        captchaHandler.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back goes explicitly to RegisterOneApp with the close animations and finishes this
        // screen.
        startActivity(RegisterOneApp.class, R.anim.close_enter, R.anim.close_exit);
        finish();
    }

    @InjectClick(id = R.id.head_back)
    public void actionBack(View v) {

        onBackPressed();
    }

    @InjectClick(id = R.id.register_question)
    public void actionTerms(View v) {

        // The terms URL is the host from the manifest meta-data key "calvilia.host" with
        // "/services" appended.
        String endPoint = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            endPoint = appInfo.metaData.getString("calvilia.host");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(endPoint + "/services"));
        startActivity(intent);
    }

    @InjectClick(id = R.id.register_captcha_get)
    public void actionCaptcha(View v) {

        // Order matters here: the old captcha is cleared and the bar hidden, the phone field is
        // unlocked, a cleared image panel is shown, and then a new image is fetched into it.
        this.inputHandler.cleanCaptcha();
        this.inputHandler.setAccountEnabled(true);
        this.captchaHandler.showImageCaptcha();
        actionCaptchaImage(findViewById(R.id.register_captcha_image_get));
    }

    @InjectClick(id = R.id.register_submit)
    public void actionSubmit(View v) {
        final String mobile;
        final String captcha;
        final String password;

        // checkAll shows the first error itself, so a failed check just returns without sending
        // anything.
        if (inputHandler.checkAll()) {
            mobile = inputHandler.getAccount();
            captcha = inputHandler.getCaptcha();
            password = inputHandler.getPassword();

            // 注册
            RegisterRequest request = new RegisterRequest(this);
            request.setMobile(mobile);
            request.setPassword(password);
            request.setCaptcha(captcha);

            HttpCallback<HttpResult> callback = new HttpCallback<HttpResult>(this) {

                @Override
                public void onSuccess(HttpResult result) {

                    // After the server accepts the registration, the phone number and password are
                    // written into the cached User before moving to the success screen.
                    User user = CacheHelper.getInstance(RegisterTwoApp.this).findUser();
                    user.setAccount(mobile);
                    user.setPassword(password);
                    CacheHelper.getInstance(RegisterTwoApp.this).updateUser(user);
                    RegisterTwoApp.this.startActivity(RegisterThreeApp.class);
                    RegisterTwoApp.this.finish();
                }
            };
            request.asyncExecute(callback);
        }
    }

    @InjectClick(id = R.id.register_captcha_image_get)
    public void actionCaptchaImage(View v) {

        // The cast requires an ImageView. Both callers pass the register_captcha_image_get view.
        final ImageView iv = (ImageView) v;

        HttpCallback<Bitmap> callback = new HttpCallback<Bitmap>(RegisterTwoApp.this) {

            @Override
            public void onSuccess(Bitmap result) {

                iv.setImageBitmap(result);
            }
        };

        ImageCaptchaRequest request = new ImageCaptchaRequest(this);
        request.asyncExecute(callback);
    }


    /**
     * Links CaptchaHandler's events to the activity's requests and to InputHandler; it reads the
     * handler fields only when called, after onCreate has set them.
     */
    private final CaptchaHandler.CaptchaCallback captchaCallback = new CaptchaHandler.CaptchaCallback() {
        @Override
        public void onCaptchaFocus() {
            inputHandler.checkAccount();
        }

        @Override
        public void onCaptcha(String mobile, String captcha) {
            // This callback runs only on a successful verification response.
            HttpCallback<HttpResult> callback = new HttpCallback<HttpResult>(RegisterTwoApp.this) {

                @Override
                public void onSuccess(HttpResult result) {

                    // A successful response starts the 60-second resend countdown, hides the
                    // image-captcha panel and freezes the phone number that the captcha was sent
                    // for.
                    captchaHandler.start();
                    captchaHandler.dismissImageCaptcha();
                    inputHandler.setAccountEnabled(false);
                }
            };
            VerificationCaptchaRequest request = new VerificationCaptchaRequest(RegisterTwoApp.this);
            request.setCaptcha(captcha);
            request.setMobile(mobile);
            request.asyncExecute(callback);
        }
    };
}
