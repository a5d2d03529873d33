/*
 * Profile screen that loads the user's nickname, mobile and backup phone from the network, with
 * pull-down refresh and buttons to change the name, password or backup number. ViewHandler owns
 * the views and sends user actions through ViewCallback. InquiryHandler posts a
 * ProfileInquiryRequest on a Handler and uses a loading flag so requests do not overlap.
 * InquiryCallback passes the network outcome to Callback, which clears that flag and hands the
 * profile, or null, to ViewHandler. Results from the name and backup edit screens come back
 * through onActivityResult. That method updates the view and, for a new name, the cached User.
 */
package com.calvilia.qiji.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.app.BackupApp;
import com.calvilia.qiji.app.ResetApp;
import com.calvilia.qiji.app.UserNameModifyApp;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.ProfileInquiryRequest;
import com.calvilia.qiji.net.result.ProfileInquiryResult;
import com.calvilia.qiji.net.result.ProfileInquiryResult.Profile;
import com.calvilia.qiji.view.PullDownRefreshView;
import com.umeng.analytics.MobclickAgent;

@InjectContentView(layout = R.layout.profile_view)
public class ProfileFragment extends BaseFragment {

    // REQUEST
    private static final int REQUEST_NAME = 1;
    /**
     * The request codes tell the two edit results apart in onActivityResult.
     */
    private static final int REQUEST_BACKUP = 2;

    // HANDLER
    private ViewHandler viewHandler;
    private InquiryHandler inquiryHandler;

    // LISTENER
    private final ViewCallback viewCallback = new ViewCallback() {

        @Override
        public void onInquiry() {
            // A pull-down refresh asks for an immediate load; it is ignored while an earlier load
            // has not finished.
            inquiryHandler.inquiry(0);
        }

        @Override
        public void onModifyName(String name) {
            Intent intent = new Intent(mainApp, UserNameModifyApp.class);
            // The "data" extra key is the same one onActivityResult reads the new name from.
            intent.putExtra("data", name);
            startActivityForResult(intent, REQUEST_NAME);
        }

        @Override
        public void onModifyPassword() {
            Intent intent = new Intent(mainApp, ResetApp.class);
            startActivity(intent);
        }

        @Override
        public void onBackup(String backupMobile) {
            Intent intent = new Intent(mainApp, BackupApp.class);
            // The "mobile" extra key is the same one onActivityResult reads the new backup number
            // from.
            intent.putExtra("mobile", backupMobile);
            startActivityForResult(intent, REQUEST_BACKUP);
        }
    };

    private final Callback callback = new Callback() {

        @Override
        public void onInquiryError() {
            // The flag is cleared before the view updates, so the next pull can start a new load.
            inquiryHandler.finish();
            // Passing null makes the view hide the contents and show the no-data panel.
            viewHandler.update(null);
        }

        @Override
        public void onInquirySuccess(ProfileInquiryResult result) {
            inquiryHandler.finish();
            viewHandler.update(result.getProfile());
        }
    };

    // ================================================================================
    // ACTION
    // ================================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.menu_profile);

        View rootView = getView();

        // viewHandler must exist before the first inquiry, because the callback writes to it.
        viewHandler = new ViewHandler(rootView, viewCallback);
        inquiryHandler = new InquiryHandler(mainApp, callback);

        // The first load is scheduled 200 ms after creation.
        inquiryHandler.inquiry(200);
    }

    @Override
    public void onPause(){
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are applied; a cancelled edit screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NAME:
                    String name = data.getStringExtra("data");
                    viewHandler.updateName(name);
                    // The cached User is read, changed and written back, so the stored nickname
                    // matches the new one.
                    User user = CacheHelper.getInstance(mainApp).findUser();
                    user.setNickName(name);
                    CacheHelper.getInstance(mainApp).updateUser(user);
                    break;
                case REQUEST_BACKUP:
                    String mobile = data.getStringExtra("mobile");
                    // The backup number changes only on screen; the cache is not touched.
                    viewHandler.updateBackup(mobile);
                    break;
            }
        }
    }

    // ================================================================================
    // CALLBACK
    // ================================================================================

    private interface ViewCallback {

        void onInquiry();

        void onModifyName(String name);

        void onModifyPassword();

        void onBackup(String backupMobile);
    }

    private interface Callback {

        void onInquiryError();

        void onInquirySuccess(ProfileInquiryResult result);
    }

    // ================================================================================
    // HANDLER
    // ================================================================================

    private static class ViewHandler implements PullDownRefreshView.OnPullDownRefreshListener {

        @InjectView(id = R.id.profile_pull)
        private PullDownRefreshView pullDownRefreshView;
        @InjectView(id = R.id.profile_contents)
        private View contentsView;
        @InjectView(id = R.id.profile_name)
        private TextView nameView;
        @InjectView(id = R.id.profile_mobile)
        private TextView mobileView;
        @InjectView(id = R.id.profile_other)
        private TextView otherView;
        @InjectView(id = R.id.profile_nodata)
        private View nodataView;

        /**
         * Last loaded profile. A failed load sets it to null, and it is null until the first load
         * of a new view ends; an edit's result then waits for the next load to show.
         */
        private Profile profile;

        private ViewCallback viewCallback;

        public ViewHandler(View v, ViewCallback viewCallback) {
            Inject.init(this, v);

            this.viewCallback = viewCallback;

            pullDownRefreshView.setOnPullDownRefreshListener(this);
            pullDownRefreshView.setRectColor(v.getResources().getColor(R.color.head_background));
        }


        public void updateBackup(String mobile) {
            if (profile != null) {
                profile.setBackupTel(mobile);
                otherView.setText(profile.getBackupTel());
            }
        }

        public void updateName(String name) {
            if (profile != null) {
                profile.setNickName(name);
                nameView.setText(profile.getNickName());
            }
        }

        public void update(Profile profile) {
            // The refresh indicator is stopped for both success and failure.
            pullDownRefreshView.finishRefresh();

            this.profile = profile;
            if (this.profile == null) {
                contentsView.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
            } else {
                contentsView.setVisibility(View.VISIBLE);
                nodataView.setVisibility(View.GONE);

                nameView.setText(profile.getNickName());
                mobileView.setText(profile.getMobile());
                otherView.setText(profile.getBackupTel());
            }
        }

        @Override
        public void onPullDownRefresh() {
            // Refresh requests go back to the fragment, which decides through InquiryHandler
            // whether a load starts.
            viewCallback.onInquiry();
        }

        @InjectClick(id = R.id.profile_name_btn)
        public void actionName(View v) {
            // Sends the currently loaded nickname to the fragment, which passes it to the rename
            // screen.
            viewCallback.onModifyName(profile.getNickName());
        }

        @InjectClick(id = R.id.profile_password_btn)
        public void actionPassword(View v) {
            viewCallback.onModifyPassword();
        }

        @InjectClick(id = R.id.profile_other_btn)
        public void actionBackup(View v) {
            // Sends the currently loaded backup number to the fragment, which passes it to the
            // backup screen.
            viewCallback.onBackup(profile.getBackupTel());
        }
    }

    private static class InquiryHandler implements Runnable {

        /**
         * A Handler created with no arguments posts to the Looper of the thread that builds it, so
         * run executes there.
         */
        private final Handler handler = new Handler();

        private final Context context;
        private final Callback callback;

        /**
         * True from scheduling until finish is called; both methods are synchronized so the check
         * and the set happen together.
         */
        private boolean loading = false;

        public InquiryHandler(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        public synchronized void finish() {
            this.loading = false;
        }

        public synchronized void inquiry(long delayMillis) {
            // Calling inquiry(200) and then inquiry(0) before finish schedules only the first; the
            // second call is dropped.
            if (!loading) {
                loading = true;
                handler.postDelayed(this, delayMillis);
            }
        }

        @Override
        public void run() {
            // Each run builds a new request and a new callback, so no request state carries over
            // between loads.
            ProfileInquiryRequest request = new ProfileInquiryRequest(context);
            InquiryCallback callback = new InquiryCallback(context, this.callback);
            request.asyncExecute(callback);
        }
    }

    private static class InquiryCallback extends HttpCallback<ProfileInquiryResult> {

        private Callback callback;

        public InquiryCallback(Context context, Callback callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public void onCancel() {
            super.onCancel();
            // A cancel is handled like an error, so the loading flag is cleared and the no-data
            // panel is shown.
            callback.onInquiryError();
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            callback.onInquiryError();
        }

        @Override
        public void onSuccess(ProfileInquiryResult result) {
            // On success, the result is passed straight to the fragment's Callback.
            callback.onInquirySuccess(result);
        }
    }
}
