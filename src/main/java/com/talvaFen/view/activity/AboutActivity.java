/*
 * Builds a vertical layout in code with the app label, its version name and a Back button; both
 * that button and the system back key go through onBackPressed, which adds the slide animation.
 */
package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaFen.R;

/**
 * The app's name and version, and a way back.
 */
public class AboutActivity extends AppCompatActivity {

    public static Intent createNewIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);

        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextSize(24);
        layout.addView(name);

        TextView version = new TextView(this);
        // If the package can't be found, the version text stays empty and the stack trace is
        // printed.
        try {
            version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        layout.addView(version);

        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(v -> onBackPressed());
        layout.addView(back);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after super, so the animation applies to this screen's closing transition.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }
}
