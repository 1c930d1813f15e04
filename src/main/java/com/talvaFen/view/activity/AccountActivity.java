/*
 * Shows the saved account as user@server:port and whether the app is online, both read once when
 * the screen is created. Logout is the only action besides Back, and it runs its steps in a fixed
 * order.
 */
package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;

/**
 * The registered account, and logging out: the SDK is unregistered, the saved login is dropped and
 * the login screen opens.
 */
public class AccountActivity extends AppCompatActivity {

    public static Intent createNewIntent(Context context) {
        return new Intent(context, AccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedData data = new SharedData(getApplicationContext());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);

        TextView account = new TextView(this);
        account.setTextSize(20);
        account.setText(data.getSipUser() + "@" + data.get_SipIp() + ":" + data.get_sip_port());
        layout.addView(account);

        TextView state = new TextView(this);
        // Reflects MyApplication.isOnline at creation only, and does not update if registration
        // changes while the screen is open.
        state.setText(MyApplication.getInstance().isOnline() ? "Registered" : "Offline");
        layout.addView(state);

        Button logout = new Button(this);
        logout.setText("Logout");
        logout.setOnClickListener(v -> logout());
        layout.addView(logout);

        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(v -> onBackPressed());
        layout.addView(back);
        setContentView(layout);
    }

    void logout() {
        // The SDK is unregistered first, then the saved login flag is cleared and saved, and only
        // then does the login screen open.
        SipManager.getInstance().unregisterSDK(this);
        SharedData data = new SharedData(getApplicationContext());
        data.setLoggedin(false);
        data.save();
        startActivity(LoginActivity.createNewIntent(this));
        // finish removes this screen, so going back from the login screen does not return to the
        // account.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied on every exit through Back.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }
}
