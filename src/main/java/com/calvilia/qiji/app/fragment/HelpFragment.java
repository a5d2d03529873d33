/*
 * Help screen that shows the app version and a home address read from the "calvilia.host" manifest
 * meta-data. Its click handlers open that host, or the host with "/faq" or "/services" appended,
 * in a viewer. A contact entry opens a confirm dialog whose positive button dials the number shown
 * on screen. onResume and onPause report page start and end to MobclickAgent under the class's
 * simple name.
 */
package com.calvilia.qiji.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.dialog.ConfirmDialog;
import com.calvilia.qiji.net.HttpUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Help page: version, contact phone, and web links built from the "calvilia.host" manifest
 * meta-data.
 */
@InjectContentView(layout = R.layout.help_view)
public class HelpFragment extends BaseFragment {

    @InjectView(id = R.id.help_version)
    private TextView versionView;
    @InjectView(id = R.id.help_contact_us)
    private TextView contactUsView;
    @InjectView(id = R.id.help_home)
    private TextView homeView;

    // DATA
    private String url;

    // ================================================================================
    // CALLBACK
    // ================================================================================

    final ConfirmDialog.OnClickListener contactUsListener = new ConfirmDialog.OnClickListener() {
        @Override
        public void onClick(Dialog dialog, int which) {
            // Only the positive button dials; any other button just closes the dialog.
            if (which == Dialog.BUTTON_POSITIVE) {
                // The number comes from the text currently shown in contactUsView, so the dialed
                // number is whatever the layout displays, wrapped as "tel:<number>".
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%1$s", contactUsView.getText().toString())));
                startActivity(intent);
            }
        }
    };

    // ================================================================================
    // ACTION
    // ================================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.menu_help);

        // DATA
        try {
            // GET_META_DATA is required, or the metaData bundle is not filled in.
            ApplicationInfo applicationInfo = mainApp.getPackageManager().getApplicationInfo(mainApp.getPackageName(), PackageManager.GET_META_DATA);
            // Kept in a field so actionHome can open the same address later.
            url = applicationInfo.metaData.getString("calvilia.host");
            homeView.setText(url.replaceFirst("http(s|)://", ""));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, url stays null and the home text keeps its layout value.
            e.printStackTrace();
        }

        // A version name of "1.2" is displayed as "v1.2".
        versionView.setText(String.format("v%1$s", HttpUtils.getVersionName(mainApp)));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onPageStart in onResume, both under the same page name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());
    }


    @InjectClick(id = R.id.help_introduction)
    public void actionIntroduction(View v) {
        // This local url hides the field and is re-read from the meta-data; if the lookup fails it
        // stays "" and the link becomes just "/faq".
        String url = "";
        try {
            ApplicationInfo applicationInfo = mainApp.getPackageManager().getApplicationInfo(mainApp.getPackageName(), PackageManager.GET_META_DATA);
            url = applicationInfo.metaData.getString("calvilia.host");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url + "/faq");
        intent.setData(content_url);
        startActivity(intent);
    }

    @InjectClick(id = R.id.help_contact_us)
    public void actionContactUs(View v) {
        // The dialog's right button label comes from help_phone_btn, and its clicks go to
        // contactUsListener, which dials only on the positive button.
        new ConfirmDialog.Builder(mainApp)
                .setMessage(R.string.help_phone_tibs)
                .setListener(contactUsListener)
                .setRightButton(R.string.help_phone_btn)
                .build()
                .show();
    }

    @InjectClick(id = R.id.help_home)
    public void actionHome(View v) {
        // URL
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the field set in onActivityCreated, so the full address with its scheme is opened,
        // not the shortened text on screen.
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    @InjectClick(id = R.id.help_terms)
    public void actionTerms(View v) {
        // Same lookup as actionIntroduction; a failed lookup leaves "", giving "/services".
        String url = "";
        try {
            ApplicationInfo applicationInfo = mainApp.getPackageManager().getApplicationInfo(mainApp.getPackageName(), PackageManager.GET_META_DATA);
            url = applicationInfo.metaData.getString("calvilia.host");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url + "/services");
        intent.setData(content_url);
        startActivity(intent);

    }
}
