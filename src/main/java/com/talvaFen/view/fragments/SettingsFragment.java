/*
 * Settings screen. onCreateView inflates the layout, binds views through ButterKnife, sets the
 * title and loads the logging switch from SharedData; each later toggle is written back and saved
 * at once. Five click handlers, wired by the binder, each start a different activity from that
 * activity's createNewIntent and then swap in slide animations. onDestroy clears the bound fields.
 */
package com.talvaFen.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvaFen.R;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.activity.AboutActivity;
import com.talvaFen.view.activity.AccountActivity;
import com.talvaFen.view.activity.CodecActivity;
import com.talvaFen.view.activity.PreferenceActivity;
import com.talvaFen.view.activity.SIPtraceActivity;

public class SettingsFragment extends Fragment {

    @Bind(R.id.title)
    TextView tvTitle;

    @Bind(R.id.switch_logging)
    Switch enableLogging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, null);
        // Binding must come before any use of tvTitle or enableLogging, which stay null until this
        // call fills them.
        ButterKnife.bind(this, view);

        tvTitle.setText("Settings");

        // The listener captures this one SharedData instance, so the initial read and every later
        // write go through the same object.
        final SharedData data = new SharedData(getActivity());
        // The saved value is applied before the listener is attached, so restoring it does not
        // trigger a write and save.
        enableLogging.setChecked(data.getEnableLogging());
        enableLogging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.setEnableLogging(isChecked);
                // Saving on every toggle stores the change right away rather than waiting for a
                // later lifecycle step.
                data.save();
            }
        });

        return view;
    }

    @OnClick(R.id.btn_account)
    void accountPressed(){
        startActivity(AccountActivity.createNewIntent(getActivity()));
        // overridePendingTransition has to follow startActivity so the slide animations apply to
        // this transition; the other four handlers repeat the pattern.
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @OnClick(R.id.btn_preferneces)
    void preferencePressed(){
        startActivity(PreferenceActivity.createNewIntent(getActivity()));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @OnClick(R.id.btn_codecs)
    void codecPressed(){
        startActivity(CodecActivity.createNewIntent(getActivity()));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @OnClick(R.id.btn_about)
    void btnAboutPressed(){
        startActivity(AboutActivity.createNewIntent(getActivity()));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @OnClick(R.id.btn_siptraces)
    void showSiptrace(){
        startActivity(SIPtraceActivity.createNewIntent(getActivity()));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the binder's unbind, which nulls tvTitle and enableLogging.
        ButterKnife.unbind(this);
    }
}
