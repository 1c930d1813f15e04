package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvaFen.R;
import com.talvaFen.util.SharedData;

/**
 * Shows the stored SIP trace text and lets the user mail, clear or reload it.
 */
public class SIPtraceActivity extends AppCompatActivity implements View.OnClickListener {

    @Bind(R.id.tv_sip_trace)
    TextView textview;
    @Bind(R.id.clear)
    ImageView clear;
    @Bind(R.id.mail)
    ImageView mail;
    @Bind(R.id.refresh)
    ImageView refresh;
    @Bind(R.id.title)
    TextView tvTitle;
    @Bind(R.id.back)
    ImageView back;

    public static Intent createNewIntent(Context context) {
        return new Intent(context, SIPtraceActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siptrace);
        // Binding must come before the listener setup below, which uses the bound views.
        ButterKnife.bind(this);

        clear.setOnClickListener(this);
        mail.setOnClickListener(this);
        refresh.setOnClickListener(this);

        tvTitle.setText("Sip Trace");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {
                                  finish();
                                  overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                              }
                          }
        );


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the view shows the trace stored while this screen was hidden.
        SharedData sd = new SharedData(getApplicationContext());
        String sipmsg = sd.getSipmessage();
        textview.setText(sipmsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View view) {
        // Read once per click, at click time, so mail and refresh use the latest stored trace.
        SharedData sd = new SharedData(getApplicationContext());

        String sipmsg = sd.getSipmessage();

        switch (view.getId()) {
            case R.id.mail:

                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setType("text/plain");
                // setData clears the type set above, so the intent is matched on the mailto:
                // scheme, which only mail clients handle.
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_TEXT, sipmsg);
                startActivity(Intent.createChooser(email, "Send Email"));

                break;

            case R.id.clear:
                // Clears the stored trace as well as the view, so it stays empty after the next
                // resume.
                sd.setSipmessage("");
                sd.save();
                textview.setText("");
                break;

            case R.id.refresh:
                textview.setText(sipmsg);
                break;

        }

    }


}
