/*
 * Shows a dial pad for entering a number and asks the PortSIP SDK to refer the call whose session
 * id came in the launching intent to that number. The number is built from twelve keypad layouts,
 * a result from the contact list, and single or full deletion, and each edit switches the
 * Transfer, delete and phonebook buttons together. After refer is called, progress arrives through
 * the OnCallTransferListener callbacks, registered in onStart and removed in onDestroy. These
 * callbacks switch to the UI thread and drive one shared progress dialog, and on success or
 * failure they show an alert and close the screen one second later.
 */
package com.talvaFen.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.portsip.PortSipSdk;
import com.talvaFen.R;
import com.talvaFen.listener.OnCallTransferListener;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.utility.DialingFeedback;

/**
 * Dial pad screen that hands an active SIP call to another number. It shows the transfer's
 * progress as reported through the OnCallTransferListener callbacks.
 */
public class CallTransferActivity extends AppCompatActivity implements  View.OnClickListener , OnCallTransferListener {

    @Bind(R.id.phonedialpad)
    EditText et_dialed_number;

    @Bind(R.id.deletePhonepadDigit)
    ImageButton deleteDialpadDigit;

    @Bind(R.id.btn_video_call)
    ImageButton btnVideoCall;

    @Bind(R.id.btn_audio_call)
    ImageButton btnAudioCall;

    @Bind(R.id.btn_phonebook)
    ImageButton btnPhonebook;

    @Bind(R.id.btnTransfer)
    Button btnTransfer;

    @Bind(R.id.title)
    TextView tvTitle;

    /**
     * Created in onAttachedToWindow rather than onCreate; keypad presses and the long-press delete
     * both use it, and they can only happen once the window is attached.
     */
    private DialingFeedback dialFeedback;

    /**
     * Built once by Progressdialog and then reused; each progress callback only overwrites its
     * message.
     */
    private ProgressDialog pDialog;

    Context context;
    MyApplication myApplication = null;
    /**
     * Session of the call being transferred, read in onCreate (-1 when the intent lacks the extra)
     * and passed unchanged to refer.
     */
    long activeSessionID = 0;
    PortSipSdk mSipSdk;

    /**
     * The "sessionID" key must match the key onCreate reads back with getLongExtra.
     */
    public static Intent createCallTransferIntent(Context context,long sessionID) {
        Intent i = new Intent(context, CallTransferActivity.class);
        i.putExtra("sessionID", sessionID);

        return i;
    }

    /**
     * Creates the dialog first if needed, so callers can call setMessage on pDialog right after
     * this returns.
     */
    public void showProgressBar() {
        Progressdialog();
        pDialog.show();
    }

    /**
     * The null check covers a success or failure callback that arrives before any started or
     * ringing callback has created the dialog.
     */
    public void hideProgressBar() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    /**
     * Lazy creation keeps a single instance across repeated shows; the initial message is replaced
     * by every callback that shows it, and setCancelable(true) lets the back key close it.
     */
    public void Progressdialog() {

        if (pDialog == null) {

            pDialog = new ProgressDialog(this);

            pDialog.setMessage("Transfer started...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_numpad);
        ButterKnife.bind(this);
        context = this;

        myApplication = (MyApplication) context.getApplicationContext();

        activeSessionID = getIntent().getLongExtra("sessionID",-1);

        mSipSdk = myApplication.getInstance().getPortSIPSDK();
        // The keypad buttons are looked up inside the dialkeyboard container, not across the whole
        // activity.
        View view = findViewById(R.id.dialkeyboard);


        // setButtonView fills the slots in the order 0 to 9, star, pound; each of the twelve ids
        // must exist, because the loop below calls a method on every slot.
        LinearLayout[] mButton = new LinearLayout[12];
        setButtonView(mButton, view);
        for (LinearLayout button : mButton) {
            button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialButtonPressed(v);
                        }
                    }
            );
        }

        SharedData sharedData = new SharedData(this);

        tvTitle.setText("Call Transfer");

        deleteDialpadDigit.setOnClickListener(this);
        btnPhonebook.setOnClickListener(this);
        btnTransfer.setOnClickListener(this);
        // The layout also holds audio and video call buttons; this screen hides both and shows
        // only Transfer.
        btnTransfer.setVisibility(View.VISIBLE);
        btnAudioCall.setVisibility(View.GONE);
        btnVideoCall.setVisibility(View.GONE);

        // A long press clears the whole number. Returning true consumes the event, so the
        // single-digit delete in onClick does not also fire.
        deleteDialpadDigit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteAllCharacterInDialpad();
                dialFeedback.hapticFeedback();
                return true;
            }
        });

        // The return value is ignored; below Lollipop the soft keyboard is not suppressed.
        disableKeyboardForEditText(et_dialed_number);
    }

    @Override
    protected void onStart() {
        super.onStart();


        // The listener is added here but removed only in onDestroy, so transfer callbacks still
        // reach this activity while it is stopped.
        myApplication.getInstance().addUIListener(OnCallTransferListener.class, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ButterKnife.unbind(this);

        myApplication.getInstance().removeUIListener(OnCallTransferListener.class, this);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The feedback object is created and resumed only on the first attach; later attaches
        // reuse the existing instance.
        if(dialFeedback == null) {
            dialFeedback = new DialingFeedback(this,false);
            dialFeedback.resume();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dialFeedback.pause();
    }

    /**
     * The slot order here is the order in which the loop in onCreate attaches the click handler.
     */
    private void setButtonView(LinearLayout[] mButton, View view){
        mButton[0] = (LinearLayout)view.findViewById(R.id.button0);
        mButton[1] = (LinearLayout)view.findViewById(R.id.button1);
        mButton[2] = (LinearLayout)view.findViewById(R.id.button2);
        mButton[3] = (LinearLayout)view.findViewById(R.id.button3);
        mButton[4] = (LinearLayout)view.findViewById(R.id.button4);
        mButton[5] = (LinearLayout)view.findViewById(R.id.button5);
        mButton[6] = (LinearLayout)view.findViewById(R.id.button6);
        mButton[7] = (LinearLayout)view.findViewById(R.id.button7);
        mButton[8] = (LinearLayout)view.findViewById(R.id.button8);
        mButton[9] = (LinearLayout)view.findViewById(R.id.button9);
        mButton[10] = (LinearLayout)view.findViewById(R.id.buttonstar);
        mButton[11] = (LinearLayout)view.findViewById(R.id.buttonpound);
    }

    /**
     * Maps the pressed button's id to its character, inserts it at the cursor, then plays
     * feedback: a digit uses its own value, so "7" gives 7, pound gives 10 and star gives 11.
     */
    private void dialButtonPressed(View v){
        String num = "";
        switch (v.getId()) {

            case R.id.button1:
                num = "1";
                break;
            case R.id.button2:
                num = "2";
                break;
            case R.id.button3:
                num = "3";
                break;
            case R.id.button4:
                num = "4";
                break;
            case R.id.button5:
                num = "5";
                break;
            case R.id.button6:
                num = "6";
                break;
            case R.id.button7:
                num = "7";
                break;
            case R.id.button8:
                num = "8";
                break;
            case R.id.button9:
                num = "9";
                break;
            case R.id.button0:
                num = "0";
                break;
            case R.id.buttonstar:
                num = "*";
                break;
            case R.id.buttonpound:
                num = "#";
                break;
        }
        System.out.println("pressed key"+num);
        updatePhonePad(num);
        if(num == "*")
        {
            dialFeedback.giveFeedback(11);
        }
        else if(num == "#"){
            dialFeedback.giveFeedback(10);
        }
        else{
            dialFeedback.giveFeedback(java.lang.Integer.valueOf(num));
        }
    }

    /**
     * Inserts at the selection start, so a digit goes where the cursor is: with "123" and the
     * cursor after "1", pressing 9 gives "1923".
     */
    private void updatePhonePad(String _number){
        int currentPosition = et_dialed_number.getSelectionStart();

        Editable editable = et_dialed_number.getText();
        editable.insert(currentPosition,_number);

        // A non-empty number enables Transfer and swaps the phonebook button for the delete
        // button; the two delete methods reverse this swap.
        if(et_dialed_number.getText().length() > 0){
            btnTransfer.setEnabled(true);
            btnPhonebook.setVisibility(View.GONE);
            deleteDialpadDigit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether the on-screen keyboard was suppressed; setShowSoftInputOnFocus exists only
     * from API 21, so older devices return false with no change.
     */
    public static boolean disableKeyboardForEditText(@NonNull EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
            return true;
        }
        return false;
    }

    /**
     * Deletes the character just before the selection end. With "1923" and the cursor at 2, index
     * 1 is removed, which leaves "123" with the cursor at 1. At position 0 nothing changes.
     */
    private void deleteCharacterInDialpad(){
        int currentPosition = et_dialed_number.getSelectionEnd();

        StringBuilder str = new StringBuilder(et_dialed_number.getText().toString());

        if (currentPosition > 0) {
            str.deleteCharAt(--currentPosition);
            // setText replaces the whole text and loses the cursor, so the next line puts the
            // cursor back where the removed character was.
            et_dialed_number.setText(str.toString());
            et_dialed_number.setSelection(currentPosition);
        }

        // This runs even when nothing was deleted, so an already empty field still resets the
        // buttons.
        if(et_dialed_number.getText().length() == 0){
            btnTransfer.setEnabled(false);
            deleteDialpadDigit.setVisibility(View.GONE);
            btnPhonebook.setVisibility(View.VISIBLE);
        }
    }

    private void deleteAllCharacterInDialpad() {
        et_dialed_number.setText("");
        et_dialed_number.setSelection(0);
        btnTransfer.setEnabled(false);
        deleteDialpadDigit.setVisibility(View.GONE);
        btnPhonebook.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.deletePhonepadDigit:
                deleteCharacterInDialpad();
                System.out.println("comes here");
                break;
            case R.id.btnTransfer:
                startTransferCall();
                break;


            case R.id.btn_phonebook:

                Intent intent1 = new Intent(this, ContactListActivity.class);
                // Request code 2 is the value onActivityResult checks to recognise the contact
                // pick.
                startActivityForResult(intent1,2);
                break;
        }
    }

    /**
     * Sends a SIP refer for the stored session to the trimmed number; the return value is not
     * checked, and progress is reported only through the listener callbacks below.
     */
    public void startTransferCall(){
        mSipSdk.refer(activeSessionID,et_dialed_number.getText().toString().trim());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2){

            if(resultCode == RESULT_OK){
                // The contact screen must return a "number" extra, because its length is used next
                // to place the cursor at the end.
                String text = data.getStringExtra("number");

                et_dialed_number.setText(text);
                et_dialed_number.setSelection(text.length());
                deleteDialpadDigit.setVisibility(View.VISIBLE);
                btnPhonebook.setVisibility(View.GONE);
                btnTransfer.setEnabled(true);
            }
        }

    }

    /**
     * Every transfer callback does its dialog work inside runOnUiThread, because views and dialogs
     * must be changed on the main thread.
     */
    @Override
    public void onCallTransferStarted(long sessionId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                // showProgressBar has just guaranteed that pDialog is non-null, so its message can
                // be replaced here.
                pDialog.setMessage("Call Transfer started");
            }
        });
    }

    @Override
    public void onCallTransferRinging(long sessionId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();

                pDialog.setMessage("Call Transfer Ringing");
            }
        });
    }

    /**
     * Hides progress, shows a success alert, and after 1000 ms dismisses the alert and finishes
     * the activity.
     */
    @Override
    public void onCallTransferSuccess(long sessionId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();

                // The activity context is needed here because an AlertDialog must attach to an
                // activity window.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Success").setMessage("Call Transfer Success");

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                        });
                // Declared final so that the delayed runnable can dismiss the same alert.
                final AlertDialog dialog = builder.create();
            dialog.show();

            // Dismiss after a second and close the screen.
            new Handler().postDelayed(new Runnable() {
                // This runs whether or not OK was pressed first, so the screen always closes about
                // one second after the alert appears.
                public void run() {
                    dialog.dismiss();
                    finish();
                }
            }, 1000 ); }
    });
    }

    /**
     * Behaves the same as onCallTransferSuccess with a failure title; the reason and code from the
     * SDK are not shown to the user.
     */
    @Override
    public void onCallTransferFailed(long sessionId, String reason, int code) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Failed").setMessage("Call Transfer Failed");

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();

                // Dismiss after a second and close the screen.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        finish();
                    }
                }, 1000 ); }
        });
    }
}
