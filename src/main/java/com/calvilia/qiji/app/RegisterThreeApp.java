/*
 * Final registration screen, titled with the success message. The back key and the header back
 * button return to StartApp with the close animations, while the create button opens
 * TerminalAddApp. Both exits finish this activity.
 */
package com.calvilia.qiji.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;

@InjectContentView(layout = R.layout.register_3_app)
public class RegisterThreeApp extends BaseApp {

    @InjectView(id = R.id.head_title)
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.register_success);
    }

    @Override
    public void onBackPressed() {

        startActivity(StartApp.class, R.anim.close_enter, R.anim.close_exit);
        // Finishing after the launch means a later back press from StartApp cannot return to this
        // success screen.
        finish();
    }

    @InjectClick(id = R.id.head_back)
    public void actionBack(View v) {

        onBackPressed();
    }

    @InjectClick(id = R.id.register_create)
    public void actionCreate(View v) {

        // No custom animations are passed here, unlike the back path, so the default transition
        // applies.
        startActivity(TerminalAddApp.class);
        finish();
    }
}
