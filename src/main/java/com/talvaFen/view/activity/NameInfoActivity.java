/*
 * Edits four SIP identity settings (domain, display name, auth name and outbound proxy) and saves
 * them to SharedData as they are typed. Views are bound by ButterKnife in onCreate and released in
 * onDestroy. The fields are filled from storage before validateView subscribes, so its first save
 * writes back the loaded values. There is no save button; any change in any of the four fields
 * rewrites all four stored values.
 */
package com.talvaFen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.talvaFen.R;
import com.talvaFen.util.SharedData;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.Flowable;
import io.reactivex.subscribers.DisposableSubscriber;

public class NameInfoActivity extends AppCompatActivity {

    @Bind(R.id.et_user_domain)
    EditText etUserDomain;
    @Bind(R.id.et_display_name)
    EditText etDisplayName;
    @Bind(R.id.et_auth_name)
    EditText etAuthName;
    @Bind(R.id.et_outbound_proxy)
    EditText etOutboundProxy;
    @Bind(R.id.title)
    TextView tvTitle;
    @Bind(R.id.back)
    ImageView back;

    public static Intent createNewIntent(Context context) {
        return new Intent(context, NameInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_info);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        SharedData data = new SharedData(getApplicationContext());
        etUserDomain.setText(data.get_domainName());
        etDisplayName.setText(data.get_displayName());
        etAuthName.setText(data.get_authName());
        etOutboundProxy.setText(data.get_outBoundProxy());

        tvTitle.setText("Names");
        back.setVisibility(View.VISIBLE);


        // The back arrow and the system back key both finish with the same slide animations, so
        // leaving looks the same either way.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            }
        });
        validateView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so these animations replace the default transition for the finish
        // that super starts.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the activity is destroyed.
        ButterKnife.unbind(this);
    }

    // saves the name fields whenever any of them changes
    public void validateView(){
        // RxTextView emits each field's current text on subscription and then on every change; the
        // interop converts each stream to an RxJava 2 Flowable.
        Flowable<CharSequence> flowable_user_domain=RxJavaInterop.toV2Flowable(RxTextView.textChanges(etUserDomain));
        Flowable<CharSequence> flowable_display_name=RxJavaInterop.toV2Flowable(RxTextView.textChanges(etDisplayName));
        Flowable<CharSequence> flowable_auth_name=RxJavaInterop.toV2Flowable(RxTextView.textChanges(etAuthName));
        Flowable<CharSequence> flowable_out_bound_proxy=RxJavaInterop.toV2Flowable(RxTextView.textChanges(etOutboundProxy));

        DisposableSubscriber<Boolean>  stringDisposableSubscriber=new DisposableSubscriber<Boolean>(){

            @Override
            public void onNext(Boolean aBoolean) {
                Log.e("---","button enabled");
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                Log.e("error","there was an error");
            }

            @Override
            public void onComplete() {

            }
        };

        // combineLatest waits until all four streams have emitted once, then runs the combiner on
        // every later change. Because each source emits at subscription, it runs at once with the
        // loaded text. Example: typing "ab" into the display name runs it twice more, each time
        // saving all four fields.
        Flowable.combineLatest(flowable_user_domain,flowable_display_name
                , flowable_auth_name, flowable_out_bound_proxy,
                (userdomain,display_name,auth_name,out_bound_proxy )->{
                    // The values are read from the EditTexts themselves rather than from the
                    // combiner arguments.
                    String user_domain=etUserDomain.getText().toString();
                    String display_name_=etDisplayName.getText().toString();
                    String auth_name_=etAuthName.getText().toString();
                    String outbound_proxy=etOutboundProxy.getText().toString();


                    Log.e("displayName","--"+display_name_);
                    SharedData data = new SharedData(getApplicationContext());
                    data.set_domainName(user_domain);
                    data.set_displayName(display_name_);
                    data.set_authName(auth_name_);
                    data.set_outBoundProxy(outbound_proxy);
                    data.save();

                    // The Boolean result only reaches the subscriber, which just logs it.
                    return true;
                } ).subscribe(stringDisposableSubscriber);



    }
}
