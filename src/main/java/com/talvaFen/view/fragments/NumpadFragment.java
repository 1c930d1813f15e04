/*
 * Runs a dial pad screen whose twelve keys insert 0–9, * or # at the cursor of a text field that
 * has the soft keyboard turned off, with each press sending a feedback index to DialingFeedback.
 * The delete button removes the character before the cursor, or clears the field on a long press,
 * and it trades visibility with the phonebook button depending on whether the field holds text.
 * The audio and video buttons call the trimmed text through SipManager and store it as the last
 * dialed number; on an empty field they refill it with that stored number instead. The phonebook
 * button opens the contact list for a result, and its "number" extra fills the field. Between
 * onResume and onPause the fragment listens for registration and network events, which rewrite the
 * title with the SIP user and an "(Offline)" suffix.
 */
package com.talvaFen.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvaFen.R;
import com.talvaFen.listener.OnNetworkStateListener;
import com.talvaFen.listener.OnRegistrationListener;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.activity.ContactListActivity;
import com.talvaFen.view.utility.DialingFeedback;

public class NumpadFragment extends Fragment implements View.OnClickListener, OnRegistrationListener, OnNetworkStateListener {

    /**
     * Set in onCreateView; onResume and the call buttons rely on it having run first.
     */
    Context context;
    MyApplication myApplication = null;

    @Bind(R.id.phonedialpad)
    EditText et_dialed_number;

    /**
     * Created once on first attach and paused on detach.
     */
    private DialingFeedback dialFeedback;

    @Bind(R.id.deletePhonepadDigit)
    ImageButton deleteDialpadDigit;

    @Bind(R.id.btn_video_call)
    ImageButton btnVideoCall;

    @Bind(R.id.btn_audio_call)
    ImageButton btnAudioCall;

    @Bind(R.id.btn_phonebook)
    ImageButton btnPhonebook;

    @Bind(R.id.title)
    TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The null check keeps one instance across repeated attaches of the same fragment.
        if (dialFeedback == null) {
            dialFeedback = new DialingFeedback(getActivity(), false);
            dialFeedback.resume();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        dialFeedback.pause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the container is not used for the root's layout
        // parameters.
        View root = inflater.inflate(R.layout.fragment_numpad, null);
        // Fills the @Bind fields through the view binder, so they can be used in the rest of this
        // method.
        ButterKnife.bind(this, root);

        context = getActivity();
        myApplication = ((MyApplication) context.getApplicationContext());

        View dialKeyBoardView = root.findViewById(R.id.dialkeyboard);

        // Index 0–9 hold the digit keys, 10 the star key and 11 the pound key, as filled by
        // setButtonView.
        LinearLayout numberButtons[] = new LinearLayout[12];

        setButtonView(numberButtons, dialKeyBoardView);

        for (LinearLayout button : numberButtons) {
            // Every key shares one handler, which maps the view id back to its character.
            button.setOnClickListener(v -> dialButtonPressed(v));
        }

        SharedData sharedData = new SharedData(getActivity());

        // Sets the first title; updateView in onResume may add the offline suffix.
        tvTitle.setText(sharedData.getSipUser());

        deleteDialpadDigit.setOnClickListener(this);
        btnPhonebook.setOnClickListener(this);
        btnVideoCall.setOnClickListener(this);
        btnAudioCall.setOnClickListener(this);

        // Returning true consumes the long press, so the normal click that deletes one character
        // is not also run.
        deleteDialpadDigit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteAllCharacterInDialpad();
                dialFeedback.hapticFeedback();
                return true;
            }
        });

        // Leaves only the on-screen pad for editing; the boolean result is ignored here.
        NumpadFragment.disableKeyboardForEditText(et_dialed_number);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removals in onPause, so callbacks reach this fragment only while it is
        // resumed.
        myApplication.addUIListener(OnRegistrationListener.class, this);
        myApplication.addUIListener(OnNetworkStateListener.class, this);
        // Refreshes the title, because any events sent while paused were not received.
        updateView();
    }


    @Override
    public void onPause() {
        super.onPause();
        myApplication.removeUIListener(OnRegistrationListener.class, this);
        myApplication.removeUIListener(OnNetworkStateListener.class, this);
    }

    /**
     * The array order does not affect which character a key inserts, because dialButtonPressed
     * decides that from the view id.
     */
    private void setButtonView(LinearLayout buttons[], View view) {

        buttons[0] = (LinearLayout) view.findViewById(R.id.button0);
        buttons[1] = (LinearLayout) view.findViewById(R.id.button1);
        buttons[2] = (LinearLayout) view.findViewById(R.id.button2);
        buttons[3] = (LinearLayout) view.findViewById(R.id.button3);
        buttons[4] = (LinearLayout) view.findViewById(R.id.button4);
        buttons[5] = (LinearLayout) view.findViewById(R.id.button5);
        buttons[6] = (LinearLayout) view.findViewById(R.id.button6);
        buttons[7] = (LinearLayout) view.findViewById(R.id.button7);
        buttons[8] = (LinearLayout) view.findViewById(R.id.button8);
        buttons[9] = (LinearLayout) view.findViewById(R.id.button9);
        buttons[10] = (LinearLayout) view.findViewById(R.id.buttonstar);
        buttons[11] = (LinearLayout) view.findViewById(R.id.buttonpound);
    }

    private void dialButtonPressed(View v) {

        String key = "";

        switch (v.getId()) {
            case R.id.button0:
                key = "0";
                break;
            case R.id.button1:
                key = "1";
                break;
            case R.id.button2:
                key = "2";
                break;
            case R.id.button3:
                key = "3";
                break;
            case R.id.button4:
                key = "4";
                break;
            case R.id.button5:
                key = "5";
                break;
            case R.id.button6:
                key = "6";
                break;
            case R.id.button7:
                key = "7";
                break;
            case R.id.button8:
                key = "8";
                break;
            case R.id.button9:
                key = "9";
                break;
            case R.id.buttonstar:
                key = "*";
                break;
            case R.id.buttonpound:
                key = "#";
                break;
        }

        System.out.println("pressed key" + key);

        updatePhonePad(key);
        // Comparing with == works here because key is only ever assigned string literals, and
        // those are interned.
        if (key == "*") {
            // Star sends feedback index 11 and pound sends 10; a digit sends its own value, so "7"
            // gives giveFeedback(7).
            dialFeedback.giveFeedback(11);
        } else if (key == "#") {
            dialFeedback.giveFeedback(10);
        } else {
            dialFeedback.giveFeedback(Integer.valueOf(key));
        }
    }

    private void updatePhonePad(String key) {

        // Inserting at the selection start lets the user edit in the middle: "123" with the cursor
        // at 1 becomes "1923" after pressing 9.
        int cursorPos = et_dialed_number.getSelectionStart();
        et_dialed_number.getText().insert(cursorPos, key);
        // Enables both call buttons and swaps the phonebook button for the delete button once the
        // field has text.
        if (et_dialed_number.getText().length() > 0) {
            btnAudioCall.setEnabled(true);
            btnVideoCall.setEnabled(true);
            btnPhonebook.setVisibility(View.GONE);
            deleteDialpadDigit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the bound fields are null, which is why updateView and onNetWorkChange check
        // tvTitle.
        ButterKnife.unbind(this);
    }

    /**
     * Returns whether suppression was applied; below Lollipop the field is left unchanged and
     * false is returned.
     */
    public static boolean disableKeyboardForEditText(@NonNull EditText editText) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Removes the character just before the selection end: "1234" with the cursor at 4 becomes
     * "123" with the cursor at 3, and a cursor at 0 removes nothing.
     */
    private void deleteCharacterInDialpad(){

        int eraseIndex = et_dialed_number.getSelectionEnd();

        StringBuilder dialpadDigit = new StringBuilder(et_dialed_number.getText().toString());

        if(eraseIndex>0) {
            dialpadDigit.deleteCharAt(eraseIndex-1);
            // setText resets the cursor, so the next line puts it back where the removed character
            // was.
            et_dialed_number.setText(dialpadDigit.toString());
            et_dialed_number.setSelection(eraseIndex-1);
        }

        // When the field becomes empty, the phonebook button is shown again; the call buttons keep
        // their enabled state.
        if(et_dialed_number.getText().length()==0){
            deleteDialpadDigit.setVisibility(View.GONE);
            btnPhonebook.setVisibility(View.VISIBLE);
        }

    }

    private void deleteAllCharacterInDialpad(){

        et_dialed_number.setText("");
        et_dialed_number.setSelection(0);
        deleteDialpadDigit.setVisibility(View.GONE);
        btnPhonebook.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.deletePhonepadDigit:
                deleteCharacterInDialpad();
                break;
            case R.id.btn_video_call:
                // Trimming makes text of only spaces count as empty, which leads to the recall
                // branch.
                String videoCallDialedNo = et_dialed_number.getText().toString().trim();
                if (!videoCallDialedNo.isEmpty()) {
                    // The callee and last dialed number are stored before makeCall; the true flag
                    // makes this a video call.
                    myApplication.setCalleeID(videoCallDialedNo,true);
                    SharedData sharedData = new SharedData(getActivity());
                    sharedData.setLastDialedNumber(videoCallDialedNo);
                    SipManager.getInstance().makeCall(videoCallDialedNo, true,getActivity());
                    et_dialed_number.setText("");
                    deleteDialpadDigit.setVisibility(View.GONE);
                    btnPhonebook.setVisibility(View.VISIBLE);
                } else {
                    SharedData sharedData = new SharedData(getActivity());
                    String lastDialedNumber = sharedData.getLastDialedNumber();
                    if (!lastDialedNumber.isEmpty()) {
                        et_dialed_number.setText(lastDialedNumber);
                        et_dialed_number.setSelection(lastDialedNumber.length());
                        deleteDialpadDigit.setVisibility(View.VISIBLE);
                        btnPhonebook.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_audio_call:
                String audioCallDialedNo = et_dialed_number.getText().toString().trim();
                if (!audioCallDialedNo.isEmpty()) {
                    // Same flow as the video case, with false selecting an audio call.
                    myApplication.setCalleeID(audioCallDialedNo,false);
                    SharedData sharedData = new SharedData(getActivity());
                    sharedData.setLastDialedNumber(audioCallDialedNo);
                    SipManager.getInstance().makeCall(audioCallDialedNo,false,getActivity());
                    et_dialed_number.setText("");
                    deleteDialpadDigit.setVisibility(View.GONE);
                    btnPhonebook.setVisibility(View.VISIBLE);
                } else {
                    SharedData sharedData = new SharedData(getActivity());
                    String lastDialedNumber = sharedData.getLastDialedNumber();
                    if (!lastDialedNumber.isEmpty()) {
                        et_dialed_number.setText(lastDialedNumber);
                        et_dialed_number.setSelection(lastDialedNumber.length());
                        deleteDialpadDigit.setVisibility(View.VISIBLE);
                        btnPhonebook.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_phonebook:
                Intent contactListIntent = new Intent(getActivity(), ContactListActivity.class);
                // Request code 2 is the value onActivityResult checks for.
                startActivityForResult(contactListIntent, 2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 2 is used; its "number" extra fills the field, the
        // cursor goes to the end and both call buttons are enabled.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String strDialedNo = data.getStringExtra("number");
            et_dialed_number.setText(strDialedNo);
            et_dialed_number.setSelection(strDialedNo.length());
            deleteDialpadDigit.setVisibility(View.VISIBLE);
            btnPhonebook.setVisibility(View.GONE);
            btnVideoCall.setEnabled(true);
            btnAudioCall.setEnabled(true);
        }
    }

    /**
     * Both registration outcomes just refresh the title, because updateView reads the current
     * online state instead of the event values.
     */
    @Override
    public void onRegisterSuccess(String accname, int code, String reason) {
        updateView();
    }

    @Override
    public void onRegisterFailure(String accname, int code, String reason) {
        updateView();
    }


    /**
     * The title shows the SIP user, with "(Offline)" appended when the application reports it is
     * not online.
     */
    void updateView() {
        SharedData sharedData = new SharedData(getActivity());
        if(tvTitle!=null) {
            if (myApplication.isOnline()) {
                Log.e("updateView", "wifiConnect");
                tvTitle.setText(sharedData.getSipUser());
            } else {
                tvTitle.setText(sharedData.getSipUser() + "(Offline)");
            }
        }
    }

    /**
     * Only a change to offline updates the title here; going back online waits for the next
     * updateView.
     */
    @Override
    public void onNetWorkChange(Boolean netWorkEnabled) {
        SharedData sharedData = new SharedData(getActivity());
        if(tvTitle!=null) {
            if (!netWorkEnabled) {
                tvTitle.setText(sharedData.getSipUser() + "(Offline)");
            }
        }
    }
}
