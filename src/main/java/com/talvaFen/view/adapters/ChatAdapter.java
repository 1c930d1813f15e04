/*
 * Binds chat messages stored in Realm to RecyclerView rows, picking an incoming or outgoing layout
 * from the message's direction and then drawing each one as plain text or as a file attachment. A
 * message counts as a file when its note holds the server base URL or a local storage path.
 * onBindViewHolder works out a date header, marks the message read and wires long-press and tap
 * selection into the shared selectedMessages list, then hands off to setUpIncomingMessage or
 * setUpOutgoingMessage. File rows are sorted by extension into image, audio, document or video and
 * resolved to a per-type folder under external storage. A file not yet uploaded (outgoing) or
 * downloaded (incoming) is queued with Manager or DownloadManager, and its progress is read back
 * on every bind, so updateItem's full redraw refreshes the progress rings.
 */
package com.talvaFen.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.talvaFen.R;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.OnMessageLongClickListener;
import com.talvaFen.listener.OnMessageSelectListener;
import com.talvaFen.upload_download.AudioPlayHelper;
import com.talvaFen.upload_download.Manager;
import com.talvaFen.upload_download.download.DownloadManager;
import com.talvaFen.upload_download.download.DownloadTask;
import com.talvaFen.view.activity.ComposerActivity;
import com.talvaFen.view.activity.FullScreenImageView;
import com.talvaFen.view.helper.DateTimeHelper;
import com.talvaFen.view.helper.UploadDownloadTask;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Items, getItem and getRealmAdapter come from the RealmRecyclerViewAdapter base class; this class
 * only maps each MessageData to a row.
 */
public class ChatAdapter extends RealmRecyclerViewAdapter<MessageData> {

    private final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * A null item gets view type 0, which matches neither constant, so onCreateViewHolder falls to
     * its default branch for it.
     */
    private static final int VIEW_TYPE_INCOMING_MESSAGE = 2;
    private static final int VIEW_TYPE_OUTGOING_MESSAGE = 3;
    /**
     * setFileView compares these lists with the exact text after the last dot, so "photo.PNG"
     * matches no image type there; setReplyView trims that text first but is still case-sensitive
     * except for its pdf check.
     */
    public static final List<String> VALID_IMAGE_EXTENSIONS = Arrays.asList("webp", "jpeg", "jpg", "png", "jpe", "gif");
    public static final List<String> VALID_AUDIO_EXTENSIONS = Arrays.asList("m4a", "mp3", "wav", "ogg", "aac");
    public static final List<String> VALID_FILE_EXTENSIONS = Arrays.asList("doc", "pdf", "docx", "pptx", "ppt", "txt");
    public static final List<String> VALID_VIDEO_EXTENSIONS = Arrays.asList("mp4", "mov", "3gp");
    public int i;
    Runnable r;
    private final Context context;
    /**
     * Set by a long press so that the click Android delivers after it, because the long-click
     * listener returns false, is swallowed instead of toggling the selection.
     */
    private boolean logPressedFlag = false;
    private OnMessageLongClickListener onMessageLongClickListener;
    private OnMessageSelectListener onMessageSelectListener;
    /**
     * Shared across binds and written inside Realm transactions; holds the quoted message of the
     * row being bound, and setMessageView clears it before looking it up.
     */
    private MessageData oldMessageItem;
    /**
     * Created on the first long press; while it is null every row is drawn with the unselected
     * background.
     */
    private ArrayList<MessageData> selectedMessages;
    /**
     * Formatted "chat_date" strings of the row being bound and the row above it. They are fields,
     * so when formatting throws or gives an empty string, the values from the last bind decide
     * sectionFlag.
     */
    private String messageDate, prevMessageDate;
    private boolean sectionFlag = false;
    private RealmResults<MessageData> realmResults;
    private Realm realm;
    /**
     * One player for all rows, so starting another voice message goes through the same helper.
     */
    private final AudioPlayHelper audioManager = new AudioPlayHelper();
    /**
     * Cache folder for first-page PDF thumbnails, named by the file's base name plus ".png";
     * setReplyView builds the same path for reply previews.
     */
    private String docThumbFolder = Environment.getExternalStorageDirectory() + "/CallerIP/doc/Thumbs";

    /**
     * The context is used for Glide, intents and the content resolver; the two listeners get
     * selection events from the row click handlers.
     */
    public ChatAdapter(Context context, OnMessageLongClickListener onMessageLongClickListener, OnMessageSelectListener onMessageSelectListener, String chatID) {
        this.onMessageSelectListener = onMessageSelectListener;
        this.onMessageLongClickListener = onMessageLongClickListener;
        this.context = context;
    }

    /**
     * Base holder that finds only the message text view, which every row type has.
     */
    static class BasicMessage extends RecyclerView.ViewHolder {
        TextView messageText;

        BasicMessage(View view) {
            super(view);
            messageText = view.findViewById(R.id.message_text);
        }

    }


    /**
     * Declares its own messageDateTv and playPause, which hide the fields of the same name in
     * Message. Code that casts to IncomingMessage reads the incoming layout's date view, while
     * code that goes through Message reads the inherited fields.
     */
    public static class IncomingMessage extends Message {
        TextView messageDateTv;

        ImageView playPause;

        IncomingMessage(View view) {
            super(view);
            messageDateTv = view.findViewById(R.id.messageIncommingDateTv);
            playPause = view.findViewById(R.id.play_pause);
        }
    }

    /**
     * Uses the messageDateTv inherited from Message, found in the outgoing layout.
     */
    public static class OutgoingMessage extends Message {
        OutgoingMessage(View view) {
            super(view);
        }
    }



    /**
     * Finds every view either layout may use once, when the holder is created. The binders then
     * switch whole groups (text, reply, audio, image/video, progress) on or off instead of
     * inflating per message kind.
     */
    public abstract static class Message extends BasicMessage {

        private static final String LOG_TAG = "ChatAdapter$Message";
        public TextView docName;
        /**
         * Created on the thread that builds the holder, which is the UI thread when RecyclerView
         * calls onCreateViewHolder.
         */
        public Handler handler = new Handler();
        TextView messageTime;
        View messageBalloon;
        TextView messageDateTv;
        public LinearLayout replyViewLayout;
        public TextView replyToTv, repliedTv;
        public ImageView imageView;
        public RelativeLayout audioLayout;
        public LinearLayout textLayout;
        public RelativeLayout imageVideoLayout;
        public ImageView playPause;
        public SeekBar seekBar;
        public TextView ProgressText;
        public ImageView btnPlayVideo;

        TextView mediaMsgTime;
        public RelativeLayout audio_progress_holder;
        public RelativeLayout file_progress_holder;
        CircularProgressBar audioProgress;
        CircularProgressBar fileProgress;

        public ImageView replyMessagePreview;
        public TextView docFileNameTv;

        Message(View view) {
            super(view);
            messageTime = view.findViewById(R.id.message_time);
            messageBalloon = view.findViewById(R.id.message_balloon);
            messageDateTv = view.findViewById(R.id.messageOutgoingDateTv);
            replyViewLayout = view.findViewById(R.id.ReplyViewLayout);
            replyToTv = view.findViewById(R.id.repliedToTv);
            repliedTv = view.findViewById(R.id.repliedTv);
            imageView = view.findViewById(R.id.msgImageView);
            audioLayout = view.findViewById(R.id.audioLayout);
            textLayout = view.findViewById(R.id.textLayout);
            imageVideoLayout = view.findViewById(R.id.imageVideoLayout);

            playPause = view.findViewById(R.id.play_pause);
            seekBar = view.findViewById(R.id.seekbarAudio);

            ProgressText = view.findViewById(R.id.current_progress_text_view);
            btnPlayVideo = view.findViewById(R.id.btnPlayVideo);
            mediaMsgTime = view.findViewById(R.id.message_time2);
            audioProgress = view.findViewById(R.id.audio_progress);
            fileProgress = view.findViewById(R.id.file_progress);
            replyMessagePreview = view.findViewById(R.id.replyMessagePreview);
            docFileNameTv = view.findViewById(R.id.docFileNameTv);
            audio_progress_holder = view.findViewById(R.id.audio_progress_holder);
            file_progress_holder = view.findViewById(R.id.file_progress_holder);
        }
    }

    /**
     * Redraws every row once the message with the given timestamp exists in Realm and
     * ComposerActivity.recycler is set. The index is looked up among all stored messages, not just
     * this chat's, and is only logged.
     */
    public void updateItem(String timeStamp) {
        Log.e("updateItem", "progress update listened");
        realm = RecentIMDBController.getInstance().getRealm();
        // The string concatenation turns a null timestamp into the text "null", so the query runs
        // instead of failing.
        MessageData messageData = realm.where(MessageData.class).equalTo("timeStamp", "" + timeStamp).findFirst();
        realmResults = realm.where(MessageData.class).findAll();
        if (ComposerActivity.recycler != null) {
            if (messageData != null) {
                int pos = realmResults.indexOf(messageData);
                // A full redraw rebinds every visible row, and setFileView then reads fresh upload
                // or download progress for each one.
                notifyDataSetChanged();
                Log.e("updateItem", "progress updated  at " + pos);
            }
        }

    }
    /**
     * Outgoing messages get type 3 and all others type 2; onCreateViewHolder switches on these
     * same values.
     */
    @Override
    public int getItemViewType(int position) {
        final MessageData message = getItem(position);

        if (message == null) {
            return 0;
        }

        if (message.isOutgoing()) {
            return VIEW_TYPE_OUTGOING_MESSAGE;
        } else {
            return VIEW_TYPE_INCOMING_MESSAGE;
        }
    }

    @Override
    public BasicMessage onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {

            case VIEW_TYPE_INCOMING_MESSAGE:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_incoming_message, viewGroup, false);
                return new IncomingMessage(view);

            case VIEW_TYPE_OUTGOING_MESSAGE:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_outgoing_message, viewGroup, false);
                return new OutgoingMessage(view);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // realm is assigned here, so the reply tap handler relies on at least one bind having
        // happened.
        realm = RecentIMDBController.getInstance().getRealm();

        // The item is read again on every bind, so fields changed by a transaction show up after
        // the next notify.
        final MessageData messageData = getItem(position);


        try {
            // A header goes above a row when its day string differs from the row above it. For
            // example, rows 4 and 5 with the same formatted day give sectionFlag false, and a new
            // day at row 5 gives true.
            messageDate = DateTimeHelper.getUserDateTime(messageData.getTimeStamp(), "chat_date");
            if (position > 0)
                prevMessageDate = DateTimeHelper.getUserDateTime(getItem(position - 1).getTimeStamp(), "chat_date");

            // A date header is shown above the first message of each day
            if (position == 0) {
                sectionFlag = true;
            } else if (position > 0) {
                // compareTo equal to 0 means the same day string, so the flag becomes true only
                // when the day changes.
                if (!messageDate.isEmpty() && !prevMessageDate.isEmpty()){
                    sectionFlag = !(messageDate.compareTo(prevMessageDate) == 0);

                }

            }
        } catch (NumberFormatException e) {
            // Only a NumberFormatException is caught; the dates and sectionFlag then keep their
            // values from the previous bind.
            e.printStackTrace();
        }

        // executeTransaction runs synchronously on the calling thread, so each bind writes the
        // read flag before the row is drawn.
        realm.executeTransaction(realm -> messageData.setRead(true));

        // The first long press outside selection mode opens the menu bar through the listener,
        // adds this message and highlights the row. During selection mode a long press only
        // reports the current list.
        viewHolder.itemView.setOnLongClickListener(view -> {

            if (!logPressedFlag) {
                if (selectedMessages == null)
                    selectedMessages = new ArrayList<>();
                if (!ComposerActivity.isMessageOption) {
                    onMessageLongClickListener.messageClickMenuBar();
                    selectedMessages.add(messageData);
                    if (selectedMessages.contains(messageData)) {

                        view.setBackgroundColor(Color.parseColor("#402382e1"));
                    } else {
                        view.setBackgroundColor(Color.parseColor("#dfeadf"));
                    }
                }
                // The listener receives the adapter's own list object, so later adds and removes
                // here show up in any reference it keeps.
                onMessageSelectListener.selectedMessage(selectedMessages);
                logPressedFlag = true;
            }


            // Returning false lets the following click fire too; logPressedFlag turns that click
            // into a no-op.
            return false;
        });
        viewHolder.itemView.setOnClickListener(view -> {
            // Consumes the click that ends a long press, so a message is not added and then
            // removed straight away.
            if (logPressedFlag) {
                logPressedFlag = false;

            } else {
                // In selection mode a tap toggles this message in or out of the list and repaints
                // the row to match.
                if (ComposerActivity.isMessageOption) {
                    if (selectedMessages.contains(messageData)) {
                        selectedMessages.remove(messageData);
                    } else {
                        selectedMessages.add(messageData);
                    }
                    if (selectedMessages.contains(messageData)) {
                        view.setBackgroundColor(Color.parseColor("#402382e1"));


                    } else {
                        view.setBackgroundColor(Color.parseColor("#dfeadf"));
                    }
                }
                onMessageSelectListener.selectedMessage(selectedMessages);
            }
        });
        // Holders are recycled, so the background is set on every bind; otherwise a highlighted
        // row would pass its color to another message.
        if (selectedMessages != null) {
            if (selectedMessages.contains(messageData)) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#402382e1"));

            } else {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#dfeadf"));
            }

        } else {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#dfeadf"));

        }
        // Shows or hides the date header with the holder's own date view, then draws the body for
        // that row type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_INCOMING_MESSAGE:

                if (sectionFlag) {
                    ((IncomingMessage) viewHolder).messageDateTv.setText(messageDate);
                    ((IncomingMessage) viewHolder).messageDateTv.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onBindViewHolder section: " + sectionFlag);
                } else {
                    ((IncomingMessage) viewHolder).messageDateTv.setVisibility(View.GONE);
                }
                setUpIncomingMessage((IncomingMessage) viewHolder, messageData, position);
                break;
            case VIEW_TYPE_OUTGOING_MESSAGE:
                if (sectionFlag) {
                    ((OutgoingMessage) viewHolder).messageDateTv.setText(messageDate);
                    ((OutgoingMessage) viewHolder).messageDateTv.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onBindViewHolder section: " + sectionFlag);
                } else {
                    ((OutgoingMessage) viewHolder).messageDateTv.setVisibility(View.GONE);
                }
                setUpOutgoingMessage((OutgoingMessage) viewHolder, messageData, position);
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Zero until the base adapter has a Realm adapter attached.
        return getRealmAdapter() != null ? getRealmAdapter().getCount() : 0;
    }

    private void setUpOutgoingMessage(@NonNull Message viewHolder, MessageData messageData, int position) {
        Log.d(TAG, "setUpOutgoingMessage: " + messageData);
        // A note containing the file server's URL or the local CallerIP folder's path is drawn as
        // a file. Anything else is drawn as text.
        if (messageData.getNote().contains(ComposerActivity.BASE_URL) || messageData.getNote().contains(Environment.getExternalStorageDirectory() + "/CallerIP/")) {
            setFileView(viewHolder, messageData, position);
        } else {
            setMessageView(viewHolder, messageData);
        }
    }

    private void setUpIncomingMessage(final IncomingMessage viewHolder, MessageData messageData, int position) {

        // Uses the same file test as setUpOutgoingMessage, so both directions sort a message the
        // same way.
        if (messageData.getNote().contains(ComposerActivity.BASE_URL) || messageData.getNote().contains(Environment.getExternalStorageDirectory() + "/CallerIP/")) {
            Log.d(TAG, "setUpIncomingMessage: contains https://");
            setFileView(viewHolder, messageData, position);
        } else {
            setMessageView(viewHolder, messageData);
        }
    }

    // ----------------------------------Message View----------------------------------

    private void setMessageView(@NonNull Message holder, MessageData messageData) {
        // Every group is hidden first because a recycled holder may still show the file, audio or
        // reply views of the message it held before.
        holder.textLayout.setVisibility(View.GONE);
        holder.replyViewLayout.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.imageVideoLayout.setVisibility(View.GONE);
        holder.mediaMsgTime.setVisibility(View.GONE);
        // setFileView hides the text time, so a holder it bound shows it again here.
        holder.messageTime.setVisibility(View.VISIBLE);
        // A local Realm that hides the field of the same name; the reply tap handler uses the
        // field, which onBindViewHolder set.
        Realm realm = RecentIMDBController.getInstance().getRealm();
        oldMessageItem = null;
        Log.d(TAG, "executeMessage: timestamp " + messageData.getReplyTimeStamp());
        // The block runs synchronously, so the reply lookup and all text are set before this
        // method returns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Without a reply timestamp no lookup happens and oldMessageItem stays null, so
                // the plain text branch is taken.
                if (messageData.getReplyTimeStamp() != null) {
                    oldMessageItem = realm.where(MessageData.class).equalTo("timeStamp", messageData.getReplyTimeStamp()).findFirst();
                }
                Log.d(TAG, "executeMessage: " + oldMessageItem);

                if (oldMessageItem != null) {
                    // Puts a click on the reply strip that scrolls to the quoted message.
                    scrollToPosition(holder, messageData.getReplyTimeStamp());
                    holder.replyViewLayout.setVisibility(View.VISIBLE);
                    if (oldMessageItem.isOutgoing())
                        holder.replyToTv.setText("You");
                    else
                        holder.replyToTv.setText(oldMessageItem.getRecentMessages().getFrom().split("@")[0].trim());

                    holder.repliedTv.setText(oldMessageItem.getNote());
                    setReplyView(oldMessageItem, holder);
                    Log.d(TAG, "setUpOutgoingMessage: " + oldMessageItem.getNote());
                } else {
                    // When there is a reply, messageText keeps the visibility it already had; the
                    // text itself is set in both cases below.
                    holder.messageText.setVisibility(View.VISIBLE);
                }
                holder.textLayout.setVisibility(View.VISIBLE);
                holder.messageText.setText(messageData.getNote());
                // Bound for every text row, since setFileView hides this view and shows
                // mediaMsgTime instead.
                holder.messageTime.setText(DateTimeHelper.getUserDateTime(messageData.getTimeStamp(), "chat_time"));

            }
        });

    }

    // -----------------File View-----------------------------
    private void setReplyView(MessageData oldMessageItem, @NonNull Message holder) {
        if (oldMessageItem.getNote().contains(ComposerActivity.BASE_URL)) {
            String fullName = oldMessageItem.getNote();
            // The regex "[\\\\/]" matches a backslash or a slash, so the file name is the last
            // segment. "a\b/c.png" gives "c.png", and a note with neither is used whole.
            List<String> filePath = Arrays.asList(fullName.split("[\\\\/]"));
            String fileName = filePath.get(filePath.size() - 1).toString();
            holder.repliedTv.setText(fileName);
            // The extension is the part after the last dot and the base name the part before the
            // first dot; "report.v2.pdf" gives "pdf" and "report". A name with no dot yields a
            // single element, so the whole name is tested as the extension.
            String[] fileType = fileName.split("\\.");
            holder.replyMessagePreview.setVisibility(View.VISIBLE);
            Log.d(TAG, "onClickReply: image: " + Arrays.asList(fileType));
            // Images and videos are both previewed from the local copy in their per-type folder,
            // through fileInFolder.
            if (VALID_IMAGE_EXTENSIONS.contains(fileType[fileType.length - 1].trim()) || VALID_VIDEO_EXTENSIONS.contains(fileType[fileType.length - 1].trim())) {
                String imagePath = null;
                if (VALID_IMAGE_EXTENSIONS.contains(fileType[fileType.length - 1].trim())) {
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "CallerIP/images");
                    File currentFile = fileInFolder(mediaStorageDir, filePath.get(filePath.size() - 1).toString());
                    imagePath = currentFile.getPath();
                    Log.d(TAG, "onClickReply: image: " + imagePath);
                } else {
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "CallerIP/videos");
                    File currentFile = fileInFolder(mediaStorageDir, filePath.get(filePath.size() - 1).toString());
                    imagePath = currentFile.getPath();
                    Log.d(TAG, "onClickReply: video: " + imagePath);
                }

                // thumbnail(0.1f) first loads a tenth-size copy so the small preview appears
                // quickly.
                Glide.with(context)
                        .load(imagePath)
                        .thumbnail(0.1f)
                        .into(holder.replyMessagePreview);
            } else if (fileType[fileType.length - 1].trim().equalsIgnoreCase("pdf")) {
                String docThumbFolder = Environment.getExternalStorageDirectory() + "/CallerIP/doc/Thumbs";
                // Uses the same base-name path that generateImageFromPdf writes, so a PDF that has
                // been drawn once also gets a reply preview.
                File imgFile = new File(docThumbFolder, fileType[0] + ".png");
                Glide.with(context)
                        .load(imgFile.getPath())
                        .thumbnail(0.1f)
                        .into(holder.replyMessagePreview);
                Log.d(TAG, "onClickReply: pdf: " + imgFile.getPath());
            } else {
                // Other document types show only the file name.
                holder.replyMessagePreview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The tap looks the quoted message up again by timestamp and finds its index among all stored
     * messages. It scrolls one row above that index, or to the index itself when it is 0; for
     * example, index 7 scrolls to 6. During selection mode the tap does nothing.
     */
    private void scrollToPosition(Message holder, String oldTimeStamp) {
        holder.replyViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageData messageData = realm.where(MessageData.class).equalTo("timeStamp", "" + oldTimeStamp).findFirst();
                realmResults = realm.where(MessageData.class).findAll();
                if (ComposerActivity.recycler != null) {
                    if (messageData != null) {

                        int pos = realmResults.indexOf(messageData);
                        if (pos > 0) {
                            if (!ComposerActivity.isMessageOption) {
                                ComposerActivity.recycler.smoothScrollToPosition(pos - 1);
                            }
                        } else {
                            if (!ComposerActivity.isMessageOption) {
                                ComposerActivity.recycler.smoothScrollToPosition(pos);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Resets every group, fills in the reply strip, then shows the view for the file's kind. It
     * queues an upload or download if the transfer is not done yet and sets the progress ring from
     * the matching manager.
     */
    private void setFileView(Message holder, MessageData messageData, int position) {
        holder.textLayout.setVisibility(View.GONE);
        holder.replyViewLayout.setVisibility(View.GONE);
        holder.replyMessagePreview.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.imageVideoLayout.setVisibility(View.GONE);
        holder.docFileNameTv.setVisibility(View.GONE);
        // File rows show their time in mediaMsgTime, in white by default; audio rows change the
        // color below.
        holder.mediaMsgTime.setVisibility(View.VISIBLE);
        holder.messageTime.setVisibility(View.GONE);
        holder.mediaMsgTime.setText(DateTimeHelper.getUserDateTime(messageData.getTimeStamp(), "chat_time"));
        holder.mediaMsgTime.setTextColor(Color.WHITE);
        holder.file_progress_holder.setVisibility(View.GONE);
        holder.audio_progress_holder.setVisibility(View.GONE);
        Realm realm = RecentIMDBController.getInstance().getRealm();
        // Same reply lookup as setMessageView, but oldMessageItem is not cleared here first.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                if (messageData.getReplyTimeStamp() != null) {
                    oldMessageItem = realm.where(MessageData.class).equalTo("timeStamp", messageData.getReplyTimeStamp()).findFirst();
                }
                Log.d(TAG, "executeMessage: " + oldMessageItem);

                if (oldMessageItem != null) {
                    scrollToPosition(holder, messageData.getReplyTimeStamp());
                    holder.replyViewLayout.setVisibility(View.VISIBLE);
                    if (oldMessageItem.isOutgoing())
                        holder.replyToTv.setText("You");
                    else
                        holder.replyToTv.setText(oldMessageItem.getRecentMessages().getFrom().split("@")[0].trim());

                    holder.repliedTv.setText(oldMessageItem.getNote());
                    setReplyView(oldMessageItem, holder);
                    Log.d(TAG, "setUpOutgoingMessage: " + oldMessageItem.getNote());
                }
            }
        });
        // A null or empty reply timestamp hides the reply strip and preview again after the
        // transaction.
        if (messageData.getReplyTimeStamp() == null || messageData.getReplyTimeStamp().isEmpty()) {
            holder.replyViewLayout.setVisibility(View.GONE);
            holder.replyMessagePreview.setVisibility(View.GONE);
        }
        String fullName = messageData.getNote();
        Log.d(TAG, "setFileViewCheckURL: " + fullName);


        // The name is the last segment after a backslash or a slash, as setReplyView finds it.
        List<String> filePath = Arrays.asList(fullName.split("[\\\\/]"));
        String fileName = filePath.get(filePath.size() - 1).toString();
        List<String> fileType = Arrays.asList(fileName.split("\\."));
        // A name without a dot has one part, so the row shows only its time and nothing is queued.
        if (!fileType.isEmpty() && fileType.size() >= 2) {
            if (VALID_IMAGE_EXTENSIONS.contains((fileType.get(fileType.size() - 1)))) {

                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "CallerIP/images");
                // fileInFolder keeps the resolved file inside the images folder even if the name
                // holds relative path parts.
                File currentFile = fileInFolder(mediaStorageDir, filePath.get(filePath.size() - 1).toString());

                imageViewSetup(holder, currentFile);
                // upload is called on each bind while isUploaded is false, so a redraw during the
                // transfer calls it again.
                if (messageData.isOutgoing()) {
                    if (!messageData.isUploaded()) {
                        if (!messageData.isUploaded()) {
                            upload(messageData);
                        }

                    }
                }
                // Incoming files are fetched the same way, on each bind while isDownloaded is
                // false.
                if (!messageData.isOutgoing()) {
                    if (!messageData.isDownloaded()) {
                        if (!messageData.isDownloaded()) {
                            download(messageData);
                        }
                    }

                }

            } else if (VALID_AUDIO_EXTENSIONS.contains((fileType.get(fileType.size() - 1)))) {

                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "CallerIP/audios");
                File currentFile = fileInFolder(mediaStorageDir, filePath.get(filePath.size() - 1).toString());
                audioViewSetup(holder, currentFile, position);
                // Overrides the white time color set above, for the audio layout.
                holder.mediaMsgTime.setTextColor(Color.parseColor("#808080"));

                if (messageData.isOutgoing()) {
                    if (!messageData.isUploaded()) {
                        if (!messageData.isUploaded()) {
                            upload(messageData);
                        }

                    }
                }
                if (!messageData.isOutgoing()) {
                    if (!messageData.isDownloaded()) {
                        if (!messageData.isDownloaded()) {
                            download(messageData);
                        }
                    }

                }

            } else if (VALID_FILE_EXTENSIONS.contains((fileType.get(fileType.size() - 1)))) {

                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "CallerIP/doc");
                File currentFile = fileInFolder(mediaStorageDir, filePath.get(filePath.size() - 1).toString());
                // Passes the base name, which keys the PDF thumbnail, and the extension, which
                // picks an icon or a rendered page.
                fileViewSetup(holder, currentFile, fileType.get(0).toString(), fileType.get(fileType.size() - 1).toString());

                if (messageData.isOutgoing()) {
                    if (!messageData.isUploaded()) {

                        if (!messageData.isUploaded()) {
                            upload(messageData);
                        }

                    }
                }
                if (!messageData.isOutgoing()) {
                    if (!messageData.isDownloaded()) {

                        if (!messageData.isDownloaded()) {
                            download(messageData);
                        }
                    }

                }

            } else {
                // Videos are the last kind checked; an extension in none of the four lists shows
                // no media view and queues nothing.
                if (VALID_VIDEO_EXTENSIONS.contains((fileType.get(fileType.size() - 1)))) {
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "CallerIP/videos");
                    File currentFile = fileInFolder(mediaStorageDir, filePath.get(filePath.size() - 1).toString());
                    videoViewSetup(holder, currentFile);

                    if (messageData.isOutgoing()) {
                        if (!messageData.isUploaded()) {

                            if (!messageData.isUploaded()) {
                                upload(messageData);
                            }

                        }
                    }
                    if (!messageData.isOutgoing()) {
                        if (!messageData.isDownloaded()) {

                            if (!messageData.isDownloaded()) {
                                download(messageData);
                            }
                        }

                    }

                }
            }

            // Progress rings are shown only while a transfer is pending: outgoing rows read
            // Manager and incoming rows read DownloadManager. Audio uses the audio ring and every
            // other kind uses the file ring.
            if (messageData.isOutgoing()) {
                if (messageData.isUploaded()) {

                    holder.file_progress_holder.setVisibility(View.GONE);
                    holder.audio_progress_holder.setVisibility(View.GONE);
                } else {
                    float progress;
                    if (VALID_AUDIO_EXTENSIONS.contains((fileType.get(fileType.size() - 1)))) {
                        progress = Manager.getInstance().getProgress(messageData);
                        holder.audio_progress_holder.setVisibility(View.VISIBLE);
                        holder.audioProgress.setProgress(progress);
                    } else {
                        progress = Manager.getInstance().getProgress(messageData);
                        holder.file_progress_holder.setVisibility(View.VISIBLE);
                        holder.fileProgress.setProgress(progress);
                    }
                }

            } else {
                if (messageData.isDownloaded()) {
                    holder.file_progress_holder.setVisibility(View.GONE);
                    holder.audio_progress_holder.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, "progressUpdating: ---");
                    float progress;
                    if (VALID_AUDIO_EXTENSIONS.contains((fileType.get(fileType.size() - 1)))) {
                        progress = DownloadManager.getInstance().getProgress(messageData);
                        holder.audio_progress_holder.setVisibility(View.VISIBLE);
                        holder.audioProgress.setProgress(progress);
                        Log.e(TAG, "progressUpdating: ---" + progress);
                    } else {
                        progress = DownloadManager.getInstance().getProgress(messageData);
                        holder.file_progress_holder.setVisibility(View.VISIBLE);
                        holder.fileProgress.setProgress(progress);
                        Log.e(TAG, "progressUpdating: ---" + progress);
                    }
                }


            }

        }


    }


    /**
     * Returns folder/name when its canonical path lies inside folder, and otherwise, or when
     * canonicalizing throws, folder joined with only the last part of name. For example, folder
     * /sd/CallerIP/images with name "sub/../../x.png" resolves to /sd/CallerIP/x.png, fails the
     * prefix test and gives /sd/CallerIP/images/x.png.
     */
    private static File fileInFolder(File folder, String name) {
        File child = new File(folder, name);
        try {
            // The trailing separator stops a sibling such as /sd/CallerIP/imagesX from passing the
            // prefix test.
            String folderPath = folder.getCanonicalPath() + File.separator;
            if (child.getCanonicalPath().startsWith(folderPath)) {
                return child;
            }
        } catch (IOException e) {
            Log.w("ChatAdapter", "fileInFolder: " + e.getMessage());
        }
        return new File(folder, child.getName());
    }

    /**
     * When the file exists, it is drawn scaled to fit with 15-pixel rounded corners, and a tap
     * opens it full screen by absolute path.
     */
    private void imageViewSetup(@NonNull Message holder, File currentFile) {
        if (currentFile.exists()) {
            Glide.with(context)
                    .load(currentFile)
                    .apply(new RequestOptions().transforms(new FitCenter(), new RoundedCorners(15)))
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(view -> {
                Intent image = new Intent(context, FullScreenImageView.class);
                image.putExtra("image", currentFile.getAbsolutePath());
                context.startActivity(image);
            });
        } else {
            // A recycled holder drops the picture and the click of the message it showed before.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setOnClickListener(null);
        }
        // The image group is shown even when the file is missing, so the row keeps its space while
        // a download runs.
        holder.imageVideoLayout.setVisibility(View.VISIBLE);
        holder.btnPlayVideo.setVisibility(View.GONE);

    }

    /**
     * Every row shares the adapter's AudioPlayHelper, so one voice message plays at a time, and the
     * row position is passed to onPlay.
     */
    private void audioViewSetup(@NonNull Message holder, File currentFile, int position) {
        if (currentFile.exists()) {

            holder.playPause.setOnClickListener(view -> {


                // The player gets the file path and the row position.
                audioManager.onPlay(context, currentFile.getPath(),position);
            });

        }
        // The audio group is shown whether or not the file exists, and the progress ring covers it
        // during a transfer.
        holder.audioLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Office and text files that exist get a fixed document icon stretched to the view, with the
     * extension as a label. A PDF that exists gets a first-page thumbnail and a tap handler from
     * generateImageFromPdf.
     */
    private void fileViewSetup(@NonNull Message holder, File currentFile, String viewFile, String viewType) {
        if (VALID_FILE_EXTENSIONS.contains(viewType) && !viewType.equalsIgnoreCase("pdf")) {
            if (currentFile.exists()) {
                holder.imageView.setImageResource(R.drawable.doc_file_view);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.docFileNameTv.setVisibility(View.VISIBLE);
                holder.docFileNameTv.setText(viewType);

            }
        } else {
            if (currentFile.exists()) {
                Log.d(TAG, "setOutgoingFileView: " + currentFile);
                Uri data = Uri.fromFile(currentFile);
                generateImageFromPdf(holder, data, viewFile);

            }

        }

        holder.imageVideoLayout.setVisibility(View.VISIBLE);
        holder.btnPlayVideo.setVisibility(View.GONE);

    }

    /**
     * Draws a center-cropped, rounded thumbnail from the local video, and its play button and
     * picture both start a video player.
     */
    private void videoViewSetup(@NonNull Message holder, File currentFile) {
        if (currentFile.exists()) {
            Log.d(TAG, "setOutgoingFileView: " + currentFile);
            Uri data = Uri.fromFile(currentFile);
            Glide.with(context)
                    .load(data)
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15)))
                    .into(holder.imageView);
            holder.btnPlayVideo.setVisibility(View.VISIBLE);
            // The play button and the picture both open the video in a player, through the
            // FileProvider's content URI.
            View.OnClickListener play = view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForFile needs a provider with this authority whose configured paths cover
                // the file; the read grant lets the player open the content URI.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", currentFile), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            };
            holder.btnPlayVideo.setOnClickListener(play);
            holder.imageView.setOnClickListener(play);
        } else {
            // Without a local file the play button is hidden, but the image group stays visible.
            holder.btnPlayVideo.setVisibility(View.GONE);
        }
        holder.imageVideoLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Sets a tap that opens the PDF in an external app, then shows its cached thumbnail or renders
     * page 0 at its size in points. A 612 by 792 page gives a 612 by 792 ARGB_8888 bitmap of
     * 1,938,816 bytes.
     */
    private void generateImageFromPdf(@NonNull Message holder, Uri pdfUri, String viewFile) {
        int pageNumber = 0;
        boolean isImage = pdfUri.getPath().contains(".doc");
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        try {
            holder.imageView.setOnClickListener(v -> {
                try {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);

                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    File newFile = new File(pdfUri.getPath());
                    Uri contentUri;
                    // From API 23 a FileProvider content URI with read and write grants is sent;
                    // older versions get a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d(TAG, "generateImageFromPdf: " + context.getPackageName());

                        contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", newFile);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Log.d(TAG, "generateImageFromPdf: " + contentUri);
                    } else {
                        contentUri = Uri.fromFile(newFile);
                    }
                    intent1.setDataAndType(contentUri, "application/*");
                    context.startActivity(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The first page thumbnail is cached as a PNG and rendered only once
            File dir = new File(docThumbFolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The thumbnail is named after the base name, so the reply preview in setReplyView
            // finds the same file.
            File file = new File(dir, viewFile + ".png");
            Log.d(TAG, "generateImageFromPdf: " + file.getPath());
            Log.d(TAG, "generateImageFromPdf: " + docThumbFolder);
            if (file.exists()) {
                Glide.with(context)
                        .load(file)
                        .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15)))
                        .into(holder.imageView);
            } else {
                // The content resolver opens the file URI read-only, and Pdfium reads the document
                // from that descriptor.
                PdfDocument pdfDocument = pdfiumCore.newDocument(this.context.getContentResolver().openFileDescriptor(pdfUri, "r"));
                pdfiumCore.openPage(pdfDocument, pageNumber);
                int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber);
                int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber);
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(pdfDocument, bmp, pageNumber, 0, 0, width, height);
                // The bitmap is written to the cache before it is shown, so the next bind loads it
                // through Glide instead of rendering again.
                saveImage(file, bmp);
                pdfiumCore.closeDocument(pdfDocument);
                holder.imageView.setImageBitmap(bmp);

            }

        } catch (Exception e) {
            // Any failure, from opening the file to rendering, leaves the image view as it was and
            // is only logged.
            Log.e(TAG, "generateImageFromPdf: no thumbnail for " + pdfUri, e);
        }

    }

    /**
     * Writes the bitmap as PNG to the thumbnail file; PNG is lossless, so Android ignores the
     * quality value of 30.
     */
    private void saveImage(File file, Bitmap bmp) {

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 30, out);

        } catch (Exception e) {
            // A partly written thumbnail would be taken as the cached one from then on.
            file.delete();
        } finally {
            // An error while closing is ignored, and the thumbnail file stays as written.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Builds a transfer task at zero percent, keyed by the message timestamp and carrying the
     * reply timestamp, the conversation's SIP URL and the note as file path, then hands it to
     * Manager. setFileView later reads the task's progress from Manager.
     */
    private void upload(MessageData messageData) {
        UploadDownloadTask uploadTask = new UploadDownloadTask();
        uploadTask.percent = 0.0f;
        uploadTask.isUploaded = false;
        uploadTask.timeStamp = messageData.getTimeStamp();
        uploadTask.replyTimeStamp = messageData.getReplyTimeStamp();
        uploadTask.to = messageData.getRecentMessages().getSipURL();
        uploadTask.sendingStatus = "outgoing";
        uploadTask.filepath = messageData.getNote();
        Manager.getInstance().addTask(uploadTask);
    }

    /**
     * Builds the matching download task without a sending status and hands it to DownloadManager,
     * whose progress setFileView reads for incoming rows.
     */
    private void download(MessageData messageData) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.percent = 0.0f;
        downloadTask.isDownloaded = false;
        downloadTask.timeStamp = messageData.getTimeStamp();
        downloadTask.replyTimeStamp = messageData.getReplyTimeStamp();
        downloadTask.to = messageData.getRecentMessages().getSipURL();
        downloadTask.filepath = messageData.getNote();
        DownloadManager.getInstance().addTask(downloadTask);
    }
}
