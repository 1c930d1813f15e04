/*
 * Runs a one-to-one chat screen that sends text and typing markers through the SIP SDK and stores
 * sent messages in Realm via RecentIMDBController. Voice notes, camera shots and picked files are
 * first written under a CallerIP folder by setFileNameAndPath, and then saveMessageFirst stores
 * the local path as the message note. Long-press selection arrives through the listener callbacks
 * into the static selectedMessages and isMessageOption. These switch the toolbar into copy,
 * delete, forward and reply mode until onBackPressed resets it. A reply keeps the answered
 * message's timestamp in replyTimeStamp, which the next send attaches and then clears.
 */
package com.talvaFen.view.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.github.angads25.filepicker.model.DialogProperties;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.portsip.PortSipSdk;
import com.talvaFen.R;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.Recent;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.OnMessageLongClickListener;
import com.talvaFen.listener.OnMessageSelectListener;
import com.talvaFen.listener.OnNewMessageListener;
import com.talvaFen.listener.UploadDownloadListener;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.upload_download.download.DownloadTask;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.ForwardMessage.ForwardActivity;
import com.talvaFen.view.ForwardMessage.MyCustomLayoutManager;
import com.talvaFen.view.adapters.ChatAdapter;
import com.talvaFen.view.adapters.RealmMessageAdapter;
import com.talvaFen.view.helper.DateTimeHelper;
import com.talvaFen.view.helper.UploadDownloadTask;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComposerActivity extends AppCompatActivity implements OnNewMessageListener, View.OnClickListener, OnMessageLongClickListener, OnMessageSelectListener, UploadDownloadListener {

    /**
     * Static, so selection mode outlives this instance; onResume reads it to leave selection mode
     * when the screen comes back with it still set.
     */
    public static boolean isMessageOption = false;
    /**
     * Messages picked in selection mode. selectedMessage replaces the list as a whole and
     * onBackPressed empties it; copy and reply act only on its first entry.
     */
    public static ArrayList<MessageData> selectedMessages;
    /**
     * Read from a system property, with a built-in default. When a reply is set up, a stored note
     * that contains this string is treated as a file message.
     */
    public static final String BASE_URL = System.getProperty("talvafen.fileserver", "https://203.0.113.10:8887/");
    //RECORDING
    boolean isStillRecording = false;
    /**
     * True when no typing marker has gone out in the last 2000 ms; startTimer clears it and sets
     * it again after that delay.
     */
    boolean isTypingExpired = true;
    /**
     * Request code for the camera capture. The phone book uses 2 and the file picker 5092, and
     * onActivityResult tells the three apart by these values.
     */
    static final int CAMERA_IMAGE_REQUEST = 1234;
    public static final String TAG = "ComposerActivity";
    DialogProperties dialogProperties;
    /**
     * Path of the last file named by setFileNameAndPath. The recorder writes here, deleteMediaFile
     * removes it and saveMessageFirst stores it as the note; it stays empty until the first file
     * is named.
     */
    String mFilePath = "";
    String mFileName;
    MediaRecorder mRecorder;
    /**
     * recent holds the stored lookup result for SipUrl, and rec is the object that is filled in
     * and written back: either a new Recent or a detached copy of recent.
     */
    Recent recent, rec;
    /**
     * Peer address, taken from the "note" extra, the phone book result, or the address field at
     * send time. It stays null for a new chat until one of these sets it.
     */
    String SipUrl;
    PortSipSdk mSipSdk;
    EditText toAddress, chatBox;
    ImageButton btnPhoneBook,btnMore;
    ImageView btnSend, btnCamera, btnVoiceCall,btnVideoCall,btnAdd;
    private LinearLayout replyView;
    private TextView replyToContact;
    private TextView replyMessageTv;
    private ImageView replyCloseButton;
    private ImageView replyPreview;
    private TextView typingTv;
    /**
     * Set while the reply bar is open; sendMessage then appends replyTimeStamp to the outgoing
     * text and slides the bar closed.
     */
    public boolean isReply = false;
    /**
     * Timestamp of the last file message made by saveMessageFirst; sendMessage reuses it as the
     * note when it is given an imageName.
     */
    public String newTimeStamp;
    /**
     * Timestamp of the message being answered. The reply action sets it, and every send clears it.
     */
    public String replyTimeStamp;
    private ChatAdapter adapter;

    RecordButton btnRecord;
    RecordView recordView;
    LinearLayout input_layout;
    /**
     * Static and reassigned on every onCreate, so it refers to the list of the most recently
     * created instance.
     */
    public static RecyclerView recycler;

    private LinearLayout messageClickedOption;
    private ImageView messageCopy, messageForward, messageDelete, messageReply;
    private TextView titleEt;
    private TextView messageCount;
    private Realm realm;

    /**
     * Opens the screen with no peer, which leaves the address row visible so the user can enter
     * one.
     */
    public static Intent createNewChatIntent(Context context) {
        return new Intent(context, ComposerActivity.class);
    }

    LinearLayout toolbarOptionMenu;
    /**
     * Opens the screen for one peer: the note extra becomes SipUrl, which hides the address row
     * and loads that peer's messages.
     */
    public static Intent createComposerIntent(Context context, String note) {
        Intent createNoteIntent = new Intent(context, ComposerActivity.class);
        createNoteIntent.putExtra("note", note);
        return createNoteIntent;
    }

    LinearLayout topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composer);

        // Turns off StrictMode's thread-policy checks for this thread, so disk and network calls
        // made from the UI thread here are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Must be read before setupRecycler, which hands SipUrl to the ChatAdapter.
        SipUrl = getIntent().getStringExtra("note");
        titleEt=findViewById(R.id.title);
        btnMore=findViewById(R.id.btn_more);
        btnVoiceCall=findViewById(R.id.btnVoiceCall);
        btnVideoCall=findViewById(R.id.btnVideoCall);
        messageClickedOption = findViewById(R.id.messageClickedOption);
        messageCopy = findViewById(R.id.messageCopy);
        messageForward = findViewById(R.id.messageForward);
        messageDelete = findViewById(R.id.messageDelete);
        messageReply = findViewById(R.id.messageReply);
        replyView = findViewById(R.id.replyView);
        replyToContact = findViewById(R.id.replyToContact);
        replyMessageTv = findViewById(R.id.replyMessageTv);
        replyCloseButton = findViewById(R.id.replyCloseButton);
        replyPreview = findViewById(R.id.replyPreview);
        messageCount = findViewById(R.id.messageCount);
        typingTv = findViewById(R.id.typingTv);
        toolbarOptionMenu = findViewById(R.id.toolbarCallMenu);
        mSipSdk = MyApplication.getInstance().getPortSIPSDK();
        recycler = findViewById(R.id.recycle_view);
        btnCamera = findViewById(R.id.button_camera);
        btnAdd = findViewById(R.id.btnAdd);
        btnSend = findViewById(R.id.btnSend);
        btnRecord = findViewById(R.id.record_button);
        recordView = findViewById(R.id.record_view);
        chatBox = findViewById(R.id.chatBox);
        input_layout = findViewById(R.id.chat_tools);
        toAddress = findViewById(R.id.toAdress);
        topView = findViewById(R.id.topView);
        btnPhoneBook = findViewById(R.id.btn_phonebook);
        TextView title = findViewById(R.id.title);
        // Disabled until both the message text and the address are non-empty; the text watcher and
        // the phone-book result check this again.
        btnSend.setEnabled(false);
        btnSend.setOnClickListener(this);
        btnPhoneBook.setOnClickListener(this);

        messageCopy.setOnClickListener(this);
        messageReply.setOnClickListener(this);
        messageForward.setOnClickListener(this);
        messageDelete.setOnClickListener(this);

        dialogProperties = new DialogProperties();
        dialogProperties.selection_mode = 1;
        dialogProperties.selection_type = 0;
        dialogProperties.root = new File("mnt");
        dialogProperties.error_dir = new File("mnt");
        dialogProperties.offset = new File("mnt");
        dialogProperties.extensions = null;

        // Realm instance used for the transactions that fill in rec in sendMessage and
        // saveMessageFirst.
        realm = RecentIMDBController.with(this).getRealm();


        // Creates adapter, which setRealmAdapter below needs, so it must run before the message
        // load.
        setupRecycler();
        setupCamera();
        //whenever message is entering into chat activity , refreshing the list

        RecentIMDBController.with(this).refresh();

        // With a peer, the conversation is loaded and the address row hidden. Without one, the row
        // stays visible and the list keeps the empty adapter built in setupRecycler.
        if (SipUrl != null) {
            title.setText(SipUrl);

            toAddress.setText(SipUrl);
            setRealmAdapter(RecentIMDBController.with(this).getMessages(SipUrl));
            topView.setVisibility(View.GONE);
        } else {
            title.setText("Write Message");
            topView.setVisibility(View.VISIBLE);
        }

        ImageView b = findViewById(R.id.back);
        b.setVisibility(View.VISIBLE);
        // Closes the screen directly with its own transition, without going through onBackPressed,
        // so selection mode is not reset first.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);

            }
        });

        chatBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Uses the trimmed length, so text made only of spaces counts as empty: send stays
                // disabled and the recorder stays shown.
                int len = chatBox.getText().toString().trim().length();


                if (len > 0 && toAddress.getText().toString().length() > 0)
                    btnSend.setEnabled(true);
                else
                    btnSend.setEnabled(false);


                // At most one typing marker goes out per 2000 ms window. The first change sends it
                // and clears the flag; later changes inside the window send nothing.
                if (isTypingExpired) {
                    sendMessage(true, null, null, null);
                    startTimer();
                }

                // While there is text the send button takes the place of record and camera, and
                // the reverse when the box is empty.
                setUpSendButton(len);
            }



            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //IMPORTANT
        btnRecord.setRecordView(recordView);
        recordView.setCancelBounds(130); //dp
        recordView.setSmallMicColor(Color.parseColor("#c2185b"));
        recordView.setLessThanSecondAllowed(false); //prevent recording under one Second
        recordView.setSlideToCancelText("Slide To Cancel");
        recordView.setSmallMicColor(Color.BLUE);
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);
        // Recording follows the press on the record button. onStart asks for permissions and
        // starts the recorder, and each ending path stops it and shows the input row again.
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                //Start Recording..
                Log.d("RecordView", "onStart");
                // Checked again after the permission prompt, so a press released while the prompt
                // was open does not start a recording.
                isStillRecording = true;
                startRecord();

            }

            @Override
            public void onCancel() {
                //On Swipe To Cancel
                isStillRecording = false;
                // Stopped before the file is deleted, since the recorder still holds that path as
                // its output.
                stopRecording();
                deleteMediaFile();
                setupRecordView(true);
                Log.d("RecordView", "onCancel");

            }

            @Override
            public void onFinish(long recordTime) {
                //Stop Recording..
                isStillRecording = false;
                setupRecordView(true);
                // The recorder is stopped before the message is saved, so the audio file is
                // finalised when its path is stored. Without a running recorder (the permission
                // prompt still open, or prepare failed) nothing was recorded and nothing is saved.
                boolean recording = mRecorder != null;
                stopRecording();
                if (recording)
                    saveMessageFirst();
            }

            @Override
            public void onLessThanSecond() {
                //When the record time is less than One Sece
                isStillRecording = false;
                // A press shorter than one second keeps nothing: the recorder is stopped and the
                // partial file deleted.
                setupRecordView(true);
                stopRecording();
                deleteMediaFile();

                Log.d("RecordView", "onLessThanSecond");

            }
        });

        // Shows the input row again after the cancel animation ends; calling setupRecordView(true)
        // when the row is already visible changes nothing.
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {

                isStillRecording = false;
                setupRecordView(true);
                Log.d("RecordView", "Basket Animation Finished");
            }
        });

        // Asks for storage permissions and, without waiting for the answer, opens a picker for any
        // file type; the result arrives in onActivityResult under 5092. Its onGranted acts only
        // while a voice press is still held.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.check(ComposerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {

                        if (isStillRecording) {
                            setupRecordView(false);
                            startRecording();
                        }
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                    }
                });
                Intent chooseFileIntent = new Intent("android.intent.action.GET_CONTENT", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooseFileIntent.setType("*/*");
                startActivityForResult(chooseFileIntent, 5092);
            }


        });
}
    /**
     * Until this runs, this class sets no listeners on btnMore, btnVoiceCall or btnVideoCall, and
     * each call replaces them. The two call buttons use the Recent found for SipUrl at that moment
     * and differ only in the video flag passed to makeCall. Any exception is printed and the call
     * is not made.
     */
    public void showOptionMenu(View v){
        Recent rec = RecentIMDBController.with(ComposerActivity.this).findRecentDuplicate(SipUrl);
        btnMore.setOnClickListener(view -> {
            // Toggles the call menu row between shown and gone.
            if(toolbarOptionMenu.getVisibility()==View.VISIBLE){
            toolbarOptionMenu.setVisibility(View.GONE);
        }else {
            toolbarOptionMenu.setVisibility(View.VISIBLE);
        }
        });
        btnVoiceCall.setOnClickListener(view1 -> {
            try {
                MyApplication.getInstance().setCalleeID(rec.getSipURL(),true);
                SipManager.getInstance().makeCall(rec.getSipURL(), false,ComposerActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        btnVideoCall.setOnClickListener(view1-> {
            try {
                MyApplication.getInstance().setCalleeID(rec.getSipURL(),true);
                SipManager.getInstance().makeCall(rec.getSipURL(), true,ComposerActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's looper, here the main thread, so the flag is
     * reset on the UI thread 2000 ms later.
     */
    void startTimer() {
        isTypingExpired = false;


        final Runnable r = new Runnable() {
            public void run() {

                isTypingExpired = true;
            }
        };

        new Handler().postDelayed(r, 2000);
    }

    /**
     * Permissions may be granted only after a prompt, so startRecording runs only if the press is
     * still held when onGranted fires.
     */
    void startRecord() {
        Permissions.check(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {

                if (isStillRecording) {
                    setupRecordView(false);
                    startRecording();
                }
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
            }
        });


    }

    /**
     * Names a new .m4a file, then sets up the recorder in the order MediaRecorder requires: audio
     * source, output format, output file and encoder, then mono at 44100 Hz, before prepare. If
     * prepare fails with an IOException, the recorder is released and set to null, which onFinish
     * reads as nothing recorded.
     */
    public void startRecording() {
        try {

            setFileNameAndPath("m4a");
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioChannels(1);

            mRecorder.setAudioSamplingRate(44100);

            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException e) {
                Log.e("error", "prepare() failed");
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Any exception from stop, such as stopping before audio was captured, is caught and only
     * logged; the recorder is released either way.
     */
    public void stopRecording() {
        try {

            if (mRecorder != null) {

                try {
                    mRecorder.stop();
                } finally {
                    mRecorder.release();
                    // Set to null so that later calls from onCancel, onFinish or onLessThanSecond
                    // find nothing to stop.
                    mRecorder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the text input row while a recording runs and shows it again afterwards.
     */
    void setupRecordView(boolean isVisible) {
        if (isVisible) {

            input_layout.setVisibility(View.VISIBLE);

        } else {
            input_layout.setVisibility(View.GONE);

        }
    }

    /**
     * Deletes whatever file mFilePath names, which is the last one set by setFileNameAndPath; if
     * no file is there, nothing happens.
     */
    private void deleteMediaFile() {
        File file = new File(mFilePath);
        if (file.exists())
            file.delete();
    }



    /**
     * Picks a folder by testing the extension against ChatAdapter's image, video, audio and
     * document extension sets in that order, using "others" when none matches. The file is named
     * from a DateTimeHelper timestamp. The result is external storage +
     * /CallerIP/<folder>/<timestamp>.<extension>, stored in mFileName and mFilePath; missing
     * folders are created.
     */
    public void setFileNameAndPath(String extension) {
        File f;

        String folder = "";
        if (ChatAdapter.VALID_IMAGE_EXTENSIONS.contains(extension))
            folder = "images";
        else if (ChatAdapter.VALID_VIDEO_EXTENSIONS.contains(extension))
            folder = "videos";
        else if (ChatAdapter.VALID_AUDIO_EXTENSIONS.contains(extension))
            folder = "audios";
        else if (ChatAdapter.VALID_FILE_EXTENSIONS.contains(extension))
            folder = "doc";
        else
            folder = "others";
        mFileName = DateTimeHelper.getSystemDateTime("file") + "." + extension;
        String file_path = Environment.getExternalStorageDirectory().toString();
        f = new File(file_path + "/CallerIP/" + folder + "/");
        if (!f.exists())
            f.mkdirs();
        mFilePath = f.getPath() + "/" + mFileName;

        Log.e("filepath", mFilePath);

    }



    /**
     * Send becomes INVISIBLE rather than GONE, so it keeps its place in the layout while record
     * and camera are shown.
     */
    private void setUpSendButton(int len) {
        if (len > 0) {
            btnSend.setVisibility(View.VISIBLE);
            btnRecord.setVisibility(View.INVISIBLE);
            btnCamera.setVisibility(View.GONE);
        } else {
            btnSend.setVisibility(View.INVISIBLE);
            btnRecord.setVisibility(View.VISIBLE);
            btnCamera.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Registers for new-message and transfer-progress callbacks and refreshes the list, since
     * onPause removed those callbacks while the screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().addUIListener(OnNewMessageListener.class, this);
        MyApplication.getInstance().addUIListener(UploadDownloadListener.class, this);
        // Leaves selection mode if it is still on when the screen returns, for instance after
        // ForwardActivity, which is opened without leaving it.
        if (isMessageOption) onBackPressed();
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }


    /**
     * Removes both listeners, so callbacks stop while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        MyApplication.getInstance().removeUIListener(OnNewMessageListener.class, this);
        MyApplication.getInstance().removeUIListener(UploadDownloadListener.class, this);

    }

    /**
     * Wraps the given results in a RealmMessageAdapter and hands that to the ChatAdapter; adapter
     * must already exist, so setupRecycler has to run first.
     */
    public void setRealmAdapter(RealmResults<MessageData> messages) {

        RealmMessageAdapter realmAdapter = new RealmMessageAdapter(this, messages, true);
        adapter.setRealmAdapter(realmAdapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Stacks items from the end so the list opens at the newest messages.
     */
    private void setupRecycler() {
        recycler.setHasFixedSize(true);

        LinearLayoutManager llm = new MyCustomLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setStackFromEnd(true);
        recycler.setLayoutManager(llm);
        adapter = new ChatAdapter(this, this, this, SipUrl);
        recycler.setAdapter(adapter);
    }


    /**
     * Shows the typing label for 2000 ms when the marker comes from the address in the field or
     * from the stored display name, and each call posts its own hide. Ignored in selection mode,
     * which hides the label.
     */
    @Override
    public void onTyping(String sipAdd) {
        if (isMessageOption)
            return;

        if (sipAdd.equalsIgnoreCase(toAddress.getText().toString().trim())
                || (recent != null && sipAdd.equalsIgnoreCase(recent.getFromDisplayName()))) {
            typingTv.setVisibility(View.VISIBLE);

            final Runnable r = new Runnable() {
                public void run() {
                    typingTv.setVisibility(View.GONE);
                }
            };

            new Handler().postDelayed(r, 2000);

        }
    }

    /**
     * Refreshes the list and scrolls to the newest item, except in selection mode.
     */
    @Override
    public void onNewMessage() {
        if (isMessageOption)
            return;

        adapter.notifyDataSetChanged();
        scrollDown();

    }


    @Override
    public void onClick(View v) {
        Log.d("SendMessage", "sendMessage: ");

        switch (v.getId()) {

            case R.id.btn_phonebook:

                Intent phonebookIntent = new Intent(this, ContactListActivity.class);
                startActivityForResult(phonebookIntent, 2);

                break;
            case R.id.btnSend:
                // Reads the address field again, so an address typed for a new chat becomes the
                // recipient.
                SipUrl = toAddress.getText().toString().trim();
                sendMessage(false, null, "text", "plain");
                break;
            case R.id.messageCopy:
                // Copies the note of the first selected message only; the same text is also used
                // as the clip label.
                SpannableString value = new SpannableString(selectedMessages.get(0).getNote());
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(value.toString(), value.toString());
                clipboard.setPrimaryClip(clip);
                onBackPressed();
                break;
            case R.id.messageDelete:
                // Deletes every selected message, then leaves selection mode.
                if (selectedMessages != null) {
                    RecentIMDBController.getInstance().removeMessages(selectedMessages);
                    onBackPressed();
                }
                break;
            case R.id.messageForward:
                // An empty selection shows a toast instead of opening the forward screen.
                if (selectedMessages.isEmpty()) {
                    Toast.makeText(this, "No Message Selected...", Toast.LENGTH_SHORT).show();
                } else {
                    Intent forwardIntent = new Intent(this, ForwardActivity.class);
                    startActivity(forwardIntent);
                }

                break;
            case R.id.messageReply:
                Log.d("messageReplyClicked", "onClick: messageReplyClicked");

                // The first selected message is the one answered: the reply bar slides open,
                // isReply is set and the chat box is cleared.
                MessageData replymsg = selectedMessages.get(0);
                onSlideViewButtonClick(replyView);
                isReply = true;
                chatBox.setText("");
                chatBox.setFocusable(true);

                replyCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSlideViewButtonClick(replyView);
                        isReply = false;
                    }
                });
                // The reply header shows "You" for an outgoing message and the peer address
                // otherwise.
                if (selectedMessages.get(0) != null) {
                    if (selectedMessages.get(0).isOutgoing()) {
                        replyToContact.setText("You");
                    } else
                        replyToContact.setText(SipUrl);
                }


                Log.d("ComposerActivity", "ReplyClicked: " + selectedMessages.get(0).getNote() + " " + selectedMessages.get(0).getTimeStamp());

                // Notes that contain the server address are treated as file messages. The file
                // name is the part after the last backslash or slash, so a note ending in
                // "\photo.jpg" shows "photo.jpg", with extension "jpg".
                if (replymsg.getNote().contains(BASE_URL)) {
                    // file messages: show the file name and a preview of the local copy
                    String fileNameWithOutExt=replymsg.getNote();
                    List<String> fileName = Arrays.asList(fileNameWithOutExt.split("[\\\\/]"));
                    replyMessageTv.setText(fileName.get(fileName.size() - 1).toString());
                    replyTimeStamp = replymsg.getTimeStamp();

                    // Splitting on every dot and taking the last part gives the extension:
                    // "clip.final.mp4" gives "mp4".
                    String[] fileExtension = fileName.get(fileName.size() - 1).toString().split("\\.");
                    replyPreview.setVisibility(View.VISIBLE);
                    Log.d("ComposerActivity", "onClickReply: image: " + Arrays.asList(fileExtension));
                    // Images and videos are previewed from the expected local copy under
                    // CallerIP/images or CallerIP/videos, found by the file name taken from the
                    // note.
                    if (ChatAdapter.VALID_IMAGE_EXTENSIONS.contains(fileExtension[fileExtension.length - 1].trim()) ||
                            ChatAdapter.VALID_VIDEO_EXTENSIONS.contains(fileExtension[fileExtension.length - 1].trim())) {

                        String expectedFilePath;
                        if (ChatAdapter.VALID_IMAGE_EXTENSIONS.contains(fileExtension[fileExtension.length - 1].trim())) {
                            File image;
                            File dir = new File(Environment.getExternalStorageDirectory(), "CallerIP/images");
                            image = new File(dir, fileName.get(fileName.size() - 1).toString());
                            expectedFilePath = image.getPath();
                            Log.d("ComposerActivity", "onClickReply: image: " + expectedFilePath);

                        } else {
                            File video;

                            File dir2 = new File(Environment.getExternalStorageDirectory(), "CallerIP/videos");
                            video = new File(dir2, fileName.get(fileName.size() - 1).toString());

                            expectedFilePath = video.getPath();
                            Log.d("ComposerActivity", "onClickReply: video: " + expectedFilePath);

                        }




                        // Glide first shows a thumbnail at one tenth of full size, then the full
                        // image from the local path.
                        Glide.with(this).load(expectedFilePath).thumbnail(0.1f).into(replyPreview);

                    } else if (fileExtension[fileExtension.length - 1].trim().equalsIgnoreCase("pdf")) {
                        // A PDF preview is read from CallerIP/doc/Thumbs, named by the text before
                        // the first dot plus ".png": "report.v2.pdf" gives "report.png".
                        String file_path = Environment.getExternalStorageDirectory() + "/CallerIP/" + "doc"+"/Thumbs";
                        String fileContName = fileExtension[0]+".png";
                        File docThumbnail = new File(file_path, fileContName);
                        Glide.with(this).load(docThumbnail.getPath()).thumbnail(0.1f).into(replyPreview);

                        Log.d("ComposerActivity", "onClickReply: pdf: " + docThumbnail.getPath());


                    } else {
                        replyPreview.setVisibility(View.GONE);
                        Log.d("ComposerActivity", "onClickReply: text: ");

                    }


                } else {
                    // A text note is shown in full, with no preview.
                    replyPreview.setVisibility(View.GONE);
                    Log.d("ComposerActivity", "onClickReply: " + replymsg.getNote());
                    replyMessageTv.setText(replymsg.getNote());
                    replyTimeStamp = replymsg.getTimeStamp();


                }
                // Leaves selection mode once the reply bar is set up; the case then falls through
                // into default, which does nothing.
                onBackPressed();

            default:
                break;

        }

    }

    /**
     * Whether the reply bar is shown; onSlideViewButtonClick flips it on every call.
     */
    public boolean isUp = false;

    /**
     * isTyping sends only the typing marker "~~", when there is a SipUrl, and ignores the other
     * arguments. Otherwise nothing is sent unless SipUrl is non-empty and there is non-blank text
     * or an imageName. The type and subType passed to the SDK are always "text" and "plain".
     */
    void sendMessage(boolean isTyping, String imageName, String type, String subType) {

        Log.d("SendMessage", "sendMessage:  SIP_URL:" + SipUrl + " length: Message:" + chatBox.getText().toString());
        byte[] replyMsg = new byte[0];
        // The typing marker "~~" is sent only when SipUrl is set, and it is never stored.
        if (isTyping && SipUrl != null) {
            String mesg = "~~";
            byte[] receiveMessage = mesg.getBytes();
            mSipSdk.sendOutOfDialogMessage(SipUrl, "text", "plain", false, receiveMessage, receiveMessage.length);
        } else if (SipUrl != null && SipUrl.length() > 0) {
            // A send needs non-blank text or a file name; otherwise the call does nothing.
            if (chatBox.getText().toString().trim().length() > 0 || imageName != null) {
                String note;
                // A file send reuses the timestamp that saveMessageFirst set; any other send takes
                // a fresh chat timestamp.
                if (imageName != null && newTimeStamp != null)
                    note = newTimeStamp;
                else
                    note = "" + DateTimeHelper.getSystemDateTime("chat");
                String text;
                // A reply is sent as the text, or the file name, followed by "~~~" and the
                // answered message's timestamp, as in "ok~~~<timestamp>". Without a reply
                // timestamp, the method returns before anything is sent or saved.
                if (isReply) {
                    type = "text";
                    subType = "plain";
                    if (replyTimeStamp == null)
                        return;
                    if (imageName != null)
                        text = imageName + "~~~" + replyTimeStamp;
                    else
                        text = chatBox.getText().toString().trim() + "~~~" + replyTimeStamp;
                    // Slides the reply bar closed as part of the send.
                    onSlideViewButtonClick(replyView);
                    Log.d("ComposerActivity", "CheckingOutgoing Message: Reply:" + new String(replyMsg));

                } else {
                    replyTimeStamp = null;
                    text = chatBox.getText().toString().trim();
                }
                SharedData sharedData = new SharedData(this);
                // When the keyboard layout advance setting is on, "####" and the note timestamp
                // are appended: "hi" is sent as "hi####" followed by that timestamp.
                if (sharedData.getKeyboardLayoutAdvance())
                    text = text + "####" + note;

                byte[] receiveMessage = text.getBytes();
                Log.d("ComposerActivity", "CheckingIncomming: Reply:" + new String(receiveMessage) + " " + type + " " + subType);
                // Only the sent text carries the reply and timestamp suffixes; the note stored
                // below is the plain chat box text.
                mSipSdk.sendOutOfDialogMessage(SipUrl, "text", "plain", false, receiveMessage, receiveMessage.length);

                RecentIMDBController db = RecentIMDBController.with(this);
                // Looks up the stored conversation for this address. A first message to a peer
                // creates a new Recent and subscribes to that peer's presence.
                recent = db.findRecentDuplicate(SipUrl);

                String from = sharedData.getSipUser() + "@" + sharedData.get_SipIp() + ":" + sharedData.get_sip_port();
                String to = SipUrl + "@" + sharedData.get_SipIp() + ":" + sharedData.get_sip_port();

                if (recent == null) {
                    recent = new Recent();
                    rec = recent;
                    mSipSdk.presenceSubscribe(SipUrl, "callerIP");
                } else
                    rec = realm.copyFromRealm(recent);

                final String timeStamp = note;
                // rec is either new or a detached copy made by copyFromRealm, so these setters
                // change it in memory; addOrUpdateRecent below writes it to the store.
                realm.executeTransaction(r -> {

                    rec.setNote(chatBox.getText().toString().trim());
                    rec.setFrom(from);
                    rec.setSipURL(SipUrl);
                    rec.setFromDisplayName(SipUrl);
                    rec.setTo(to);
                    rec.setDate(timeStamp);

                });


                db.addOrUpdateRecent(rec);
                MessageData msg = new MessageData();
                msg.setRecentMessages(rec);
                msg.setOutgoing(true);
                // An empty chat box leaves the message note unset.
                if (chatBox.getText().length() > 0)
                    msg.setNote(chatBox.getText().toString());

                msg.setRead(true);
                msg.setDate(note);
                msg.setTimeStamp(note);
                if (replyTimeStamp != null) {
                    msg.setReplyTimeStamp(replyTimeStamp);
                }
                Log.d("ComposerActivity", "ReplyClicked: send" + msg.getNote() + " " + msg.getReplyTimeStamp());

                db.addOrUpdateMessage(msg);

                // Rebuilds the Realm adapter from the store so the new message appears, then
                // scrolls to it.
                setRealmAdapter(RecentIMDBController.with(this).getMessages(SipUrl));
                adapter.notifyDataSetChanged();
                scrollDown();


                // Clearing the box also fires the text watcher, which resets the send, record and
                // camera buttons.
                chatBox.setText("");
                replyTimeStamp = null;
                isReply = false;
                if (isMessageOption)
                    onBackPressed();
            }

        }

    }

    /**
     * Scrolls to the last item, which holds the newest message because the list stacks from the
     * end.
     */
    private void scrollDown() {
        recycler.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * In selection mode, back only clears the selection and restores the normal toolbar; otherwise
     * the screen closes as usual.
     */
    @Override
    public void onBackPressed() {
        if (isMessageOption) {
            isMessageOption = false;
            titleEt.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.VISIBLE);
            messageCount.setVisibility(View.GONE);
            selectedMessages.clear();
            messageClickedOption.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Enters selection mode: the title, menu button and typing label are hidden and the action bar
     * is shown. Forward and reply are offered only when the keyboard layout advance setting is on.
     */
    @Override
    public void messageClickMenuBar() {
        typingTv.setVisibility(View.GONE);
        isMessageOption = true;
        titleEt.setVisibility(View.GONE);
        btnMore.setVisibility(View.GONE);
        messageClickedOption.setVisibility(View.VISIBLE);

        SharedData sd = new SharedData(this);
        if (!sd.getKeyboardLayoutAdvance()) {
            messageForward.setVisibility(View.GONE);
            messageReply.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the adapter's current selection, treating null as empty. An empty selection during
     * selection mode exits it, and more than one message hides reply and copy. The keyboard layout
     * advance setting still gates forward and reply.
     */
    @Override
    public void selectedMessage(ArrayList<MessageData> messages) {
        if (messages == null)
            messages = new ArrayList<>();

        Log.d("selectedMessage", "selectedMessage: " + messages);

        selectedMessages = messages;
        if (!selectedMessages.isEmpty()) {
            messageCount.setVisibility(View.VISIBLE);
            messageCount.setText("" + messages.size());

        } else if (isMessageOption) {
            onBackPressed();
        }


        if (messages.size() > 1) {
            messageReply.setVisibility(View.GONE);
            messageCopy.setVisibility(View.GONE);
        } else {
            messageReply.setVisibility(View.VISIBLE);
            messageCopy.setVisibility(View.VISIBLE);
        }
        SharedData sd = new SharedData(this);
        if (!sd.getKeyboardLayoutAdvance()) {
            messageForward.setVisibility(View.GONE);
            messageReply.setVisibility(View.GONE);
        }

    }

    /**
     * Slides the view down by its own height while fading it out over 200 ms. It then hides the
     * view and resets alpha and translation, so the next slideUp starts from the normal state.
     */
    public void slideDown(View v) {
        v.animate()
                .translationY(v.getHeight())
                .alpha(0.0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                        v.setAlpha(1.0f);
                        v.setTranslationY(0);
                    }
                });
    }

    // slide the view from below itself to the current position
    public void slideUp(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0.0f);
        // A view that has not been laid out has height 0, so the animation is posted to run after
        // layout, when the real height is known.
        if (v.getHeight() > 0) {
            slideUpNow(v);
        } else {
            v.post(new Runnable() {
                @Override
                public void run() {
                    slideUpNow(v);
                }
            });
        }
    }

    /**
     * Starts one full height below its place and animates back into place while fading in.
     */
    private void slideUpNow(final View v) {
        v.setTranslationY(v.getHeight());
        v.animate()
                .translationY(0)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.VISIBLE);
                        v.setAlpha(1.0f);
                    }
                });
    }

    /**
     * Always acts on replyView, whatever view is passed, sliding it up or down in turn according
     * to isUp.
     */
    public void onSlideViewButtonClick(View view) {
        if (isUp) {
            isUp = false;
            slideDown(replyView);
        } else {
            isUp = true;
            slideUp(replyView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ComposerActivity", "onActivityResult: " + "on activity result");

        // The phone book returns the chosen number in the "number" extra. It becomes both the
        // address field and SipUrl, and the send button is checked again.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String phoneNumber = data.getStringExtra("number");
            toAddress.setText(phoneNumber);
            SipUrl = phoneNumber;

            if (toAddress.getText().length() > 0 && chatBox.getText().toString().length() > 0)
                btnSend.setEnabled(true);
            else
                btnSend.setEnabled(false);
        }

        // The capture intent has no output URI, so the camera returns only a small bitmap in the
        // "data" extra. The result code is not checked; a result without extras is skipped.
        if (requestCode == CAMERA_IMAGE_REQUEST) {
            Log.d("ComposerActivity", "onActivityResult: " + "checking request code");

            if (data != null && data.getExtras() != null) {
                Log.d("ComposerActivity", "onActivityResult: " + "image captured");

                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                saveAndUploadImage(bitmap);
            }
        }
        // The picked URI, often a content URI that names no real file, is read
        // through the content resolver. Its MIME type gives the extension, or else the text after
        // the last dot of the path: ".../report.pdf" gives "pdf", which selects the storage folder.
        if (requestCode == 5092 && resultCode == RESULT_OK) {
            Log.d("ComposerActivity", "onActivityResult: " + data);

            String path = data.getData().getPath();
            Log.d("ComposerActivity", "onActivityResult: " + path);
            // Maps the content resolver's MIME type to an extension, so "application/pdf" gives
            // "pdf".
            String mimetype = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(data.getData()));
            if (mimetype == null)
                mimetype = path.split("\\.")[path.split("\\.").length - 1];
            setFileNameAndPath(mimetype);
            File dest = new File(mFilePath);
            // Copies in 8192-byte chunks until read reports end of stream; try-with-resources
            // closes both streams, even on failure.
            try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, count);
                }
            } catch (Exception e) {
                // Nothing is stored for a file that could not be copied.
                Log.d("ComposerActivity", "" + e.getMessage());
                return;
            }
            // Records the copied file's local path as an outgoing message.
            saveMessageFirst();
        }
    }


    /**
     * Installs the camera button listener: once storage and camera permissions are granted, it
     * launches image capture with CAMERA_IMAGE_REQUEST.
     */
    void setupCamera() {
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Permissions.check(ComposerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                    }
                });
            }
        });


    }

    /**
     * Records the file at mFilePath as an outgoing message. It takes a fresh timestamp into
     * newTimeStamp, creates or updates the conversation entry as sendMessage does, stores a
     * MessageData whose note is the local path, and refreshes the list. The only SDK call here is
     * the presence subscription for a new peer. A pending replyTimeStamp is attached and then
     * cleared.
     */
    void saveMessageFirst() {
        newTimeStamp = DateTimeHelper.getSystemDateTime("chat");
        RecentIMDBController db = RecentIMDBController.with(this);
        recent = db.findRecentDuplicate(SipUrl);

        SharedData sharedData = new SharedData(this);
        String from = sharedData.getSipUser() + "@" + sharedData.get_SipIp() + ":" + sharedData.get_sip_port();
        String to = SipUrl + "@" + sharedData.get_SipIp() + ":" + sharedData.get_sip_port();

        if (recent == null) {
            recent = new Recent();
            rec = recent;
            mSipSdk.presenceSubscribe(SipUrl, "callerIP");
        } else
            rec = realm.copyFromRealm(recent);
        // Copied into final locals so the transaction lambda can use them.
        final String note = mFilePath;
        final String timeStamp = newTimeStamp;
        realm.executeTransaction(r -> {

            rec.setNote(note);

            rec.setFrom(from);
            rec.setSipURL(SipUrl);
            rec.setFromDisplayName(SipUrl);
            rec.setTo(to);
            rec.setDate(timeStamp);

        });
        db.addOrUpdateRecent(rec);
        MessageData msg = new MessageData();
        msg.setRecentMessages(rec);
        msg.setOutgoing(true);
        msg.setNote(note);
        msg.setRead(true);
        msg.setDate(newTimeStamp);
        msg.setTimeStamp(newTimeStamp);
        if (replyTimeStamp != null) {
            msg.setReplyTimeStamp(replyTimeStamp);
        }
        Log.d("ComposerActivity", "ReplyClicked: send" + msg.getNote() + " " + msg.getReplyTimeStamp());

        db.addOrUpdateMessage(msg);

        setRealmAdapter(RecentIMDBController.with(this).getMessages(SipUrl));
        adapter.notifyDataSetChanged();
        scrollDown();
        chatBox.setText("");

        replyTimeStamp = null;
        isReply = false;
        if (isMessageOption)
            onBackPressed();
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to a new path from setFileNameAndPath, first
     * removing any file already there, then records it with saveMessageFirst. A failed write is
     * only logged, and the message is still recorded.
     */
    public void saveAndUploadImage(Bitmap bitmap) {

        setFileNameAndPath("jpeg");


        File f = new File(mFilePath);
        if (f.exists())
            f.delete();
        try {
            Log.d("ComposerActivity", "volleyOnResponse: " + "writing image");

            FileOutputStream destination = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, destination);
            destination.flush();
            destination.close();
        } catch (Exception e) {
            Log.d("ComposerActivity", "" + e.getMessage());
        }
        saveMessageFirst();
    }

    /**
     * Redraws the list item whose timestamp matches the task's, once the list exists.
     */
    @Override
    public void onUploadProgress(UploadDownloadTask task) {
        Log.e("onUploadProgress", "progress" + task.percent);
        if (adapter != null)
            adapter.updateItem(task.timeStamp);
    }

    /**
     * Uses the same timestamp lookup as upload progress, so a download also redraws only its own
     * item.
     */
    @Override
    public void onDownloadProgress(DownloadTask task) {
        Log.e("onDownloadProgress", "progress" + task.percent);
        if (adapter != null)
            adapter.updateItem(task.timeStamp);

    }
}
