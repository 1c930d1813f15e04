package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.talvaFen.R;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.adapters.TransportAdapter;
import com.talvaFen.view.helper.NonScrollListView;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.Flowable;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Arrays;
import java.util.List;

/**
 * Edits transport, TLS verification and STUN settings, saving each change immediately.
 */
public class TransportActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    List<String> category;
    TransportAdapter transportAdapter;
    NonScrollListView transportList;

    // Here we use Butter Knife for binding view
    @Bind(R.id.switch_verify_tls)
    Switch switchVerifyTls;
    @Bind(R.id.switch_enable_stun)
    Switch switchEnableStun;
    @Bind(R.id.stun_section)
    LinearLayout stunSection;
    @Bind(R.id.et_stun_server)
    EditText etStunServer;
    @Bind(R.id.et_stun_port)
    EditText etStunPort;


    @Bind(R.id.title)
    TextView tvTitle;
    @Bind(R.id.back)
    ImageView back;


    public static Intent createNewIntent(Context context) {
        return new Intent(context, TransportActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        ButterKnife.bind(this);

        tvTitle.setText("Account Info");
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
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Here we get Pre saved values
        SharedData sd = new SharedData(getApplicationContext());

        // The TLS switch is restored before its listener is attached, so restoring it does not
        // trigger a save.
        switchVerifyTls.setChecked(sd.getVerifyTLS());
        switchVerifyTls.setOnCheckedChangeListener(this);
        // The STUN listener is attached before setChecked below, so restoring a changed state runs
        // onCheckedChanged and saves the same value back.
        switchEnableStun.setOnCheckedChangeListener(this);

        // Set Stun Server and Port, also while STUN is off, since the fields are saved as they
        // stand below
        etStunServer.setText(sd.getStunserver());
        etStunPort.setText("" + sd.getStunport());

        if (sd.getEnablestun()) {
            switchEnableStun.setChecked(true);
            stunSection.setVisibility(View.VISIBLE);
        } else {
            switchEnableStun.setChecked(false);
            stunSection.setVisibility(View.GONE);
        }

        // Save stun values as they are edited
        validateView();

        // Transport list view
        transportList = (NonScrollListView) findViewById(R.id.transport_list_view);
        // These strings are what gets stored as the transport and passed in as the selected item.
        category = Arrays.asList("UDP", "TLS", "TCP", "PERS-UDP", "PERS-TCP");
        transportAdapter = new TransportAdapter(getApplicationContext(), category, sd.get_transport());

        transportList.setAdapter(transportAdapter);

        transportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     Log.e("item", "" + category.get(position));
                                                     SharedData sd = new SharedData(getApplicationContext());
                                                     // Saves the tapped entry and redraws the list so
                                                     // only that entry shows as selected.
                                                     sd.set_transport(category.get(position));
                                                     sd.save();
                                                     transportAdapter.setSelectedItem(category.get(position));
                                                     transportAdapter.notifyDataSetChanged();
                                                 }
                                             }
        );
    }

    /**
     * Writes the STUN server and port to settings whenever either field changes; the subscriber
     * only logs.
     */
    public void validateView() {

        // Reactive way
        Flowable<CharSequence> stunServerChangeObservable =
                RxJavaInterop.toV2Flowable(RxTextView.textChanges(etStunServer));
        Flowable<CharSequence> stunPortChangeObservable =
                RxJavaInterop.toV2Flowable(RxTextView.textChanges(etStunPort));


        DisposableSubscriber disposableSubscriber = new DisposableSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean valid) {
                Log.e("---", "button enabled");
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                Log.e("error", "there was an error");
            }

            @Override
            public void onComplete() {

            }
        };
        // combineLatest waits until both fields have emitted; textChanges emits the current text
        // on subscription, so both fields are saved once right away, with the values onStart
        // filled in.
        Flowable<Boolean> validInput = Flowable.combineLatest(stunServerChangeObservable, stunPortChangeObservable, (ch1, ch2) -> {

            String server = etStunServer.getText().toString();
            String port = etStunPort.getText().toString();

            Log.e("stunServer", "--" + server);

            SharedData sd = new SharedData(getApplicationContext());
            sd.setStunserver(server);
            try {
                // Empty, non-numeric or out-of-int-range input stores port 0.
                sd.setStunport(Integer.parseInt(port));
            } catch (Exception e) {
                sd.setStunport(0);
            }
            sd.save();


            return true;
        });

        validInput.subscribe(disposableSubscriber);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        SharedData sd = new SharedData(getApplicationContext());

        switch (compoundButton.getId()) {

            case R.id.switch_enable_stun:
                // Here we are saving stun value
                sd.setEnablestun(b);

                if (b) {
                    stunSection.setVisibility(View.VISIBLE);

                } else {
                    stunSection.setVisibility(View.GONE);

                }
                break;

            case R.id.switch_verify_tls:
                // Here we are saving tls value
                sd.setVerifyTLS(b);
                break;
        }
        // Reached for both switches, so each change is saved.
        sd.save();
    }
}
