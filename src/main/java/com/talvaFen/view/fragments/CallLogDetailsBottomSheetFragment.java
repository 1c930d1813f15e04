/*
 * Bottom sheet for a call log entry with delete, email, AirDrop and cancel actions. Each button
 * reports a fixed string ("DELETE", "EMAIL", "AIRDROP" or "CANCEL") to the hosting activity, which
 * must implement OnLogDetailsSheetClickListener. The sheet never dismisses itself; the host
 * decides what each string does.
 */
package com.talvaFen.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.listener.OnLogDetailsSheetClickListener;

public class CallLogDetailsBottomSheetFragment extends BottomSheetDialogFragment {

    private TextView buttonDelete, buttonEmail, buttonAirDrop, buttonCancel, titleText;
    private OnLogDetailsSheetClickListener clickListener;

    public CallLogDetailsBottomSheetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            clickListener = (OnLogDetailsSheetClickListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLogDetailsSheetClickListener ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_log_media_action_sheet, container, true);
        titleText = view.findViewById(R.id.titleText);
        buttonDelete = view.findViewById(R.id.buttonDelete);
        buttonEmail = view.findViewById(R.id.buttonEmail);
        buttonAirDrop = view.findViewById(R.id.buttonAirDrop);
        buttonCancel = view.findViewById(R.id.buttonCancel);

        // These strings are how the host tells the buttons apart, so they must match exactly what
        // the host checks for.
        buttonDelete.setOnClickListener(v -> clickListener.onSheetClickListener("DELETE"));
        buttonEmail.setOnClickListener(v -> clickListener.onSheetClickListener("EMAIL"));
        buttonAirDrop.setOnClickListener(v -> clickListener.onSheetClickListener("AIRDROP"));
        buttonCancel.setOnClickListener(v -> clickListener.onSheetClickListener("CANCEL"));

        return view;
    }


}
