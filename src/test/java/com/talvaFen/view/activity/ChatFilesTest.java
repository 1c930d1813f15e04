/*
 * Robolectric tests of sending and receiving files in a chat screen against a local FileServer
 * listening on the port taken from ComposerActivity.BASE_URL. Each test opens the chat with one
 * contact after logging in, then records, picks, photographs or receives a file and waits with
 * await, which keeps laying out the message list so bound rows start their transfers. Checks
 * compare bytes on the server with bytes in the storage folder for each file kind and read the SIP
 * trace, row views, media-player shadows and the intents the screen starts. The server is static
 * and shared by all tests; the upload-queue test stops it and starts a new one on the same folder
 * and port.
 */
package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.follow;
import static com.talvaFen.TestSupport.idle;
import static com.talvaFen.TestSupport.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaFen.R;
import com.talvaFen.TestSupport;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.upload_download.Manager;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.helper.UploadDownloadTask;

import fileserver.FileServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Files in a chat, through the file server stand-in at the address the build gives the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start command draws, so pictures decode for real
public class ChatFilesTest {
    /**
     * Static because JUnit builds a new test instance for every test, while one server must
     * outlive them all.
     */
    private static FileServer server;
    private MyApplication app;
    private RecentIMDBController db;
    private ComposerActivity screen;
    private RecyclerView messages;

    @Before
    public void setUp() throws IOException {
        // Only the first setUp creates the server; later tests reuse it or the one the upload test
        // put in its place.
        if (server == null) {
            server = new FileServer(Files.createTempDirectory("file-server").toFile(),
                    URI.create(ComposerActivity.BASE_URL).getPort());
        }
        // The chat screen is opened only after the logged-in tabs exist; their controller is not
        // kept.
        TestSupport.loggedInTabs();
        app = MyApplication.getInstance();
        db = RecentIMDBController.getInstance();
        // The chat is opened with one contact, whose messages are the ones message() reads.
        ActivityController<ComposerActivity> chat = Robolectric.buildActivity(ComposerActivity.class,
                ComposerActivity.createComposerIntent(app, "bob")).setup();
        screen = chat.get();
        messages = screen.findViewById(R.id.recycle_view);
    }

    /** Lets the network threads and the main looper run until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds about 10 ms apart give roughly 5 s; if time runs out the assertion
        // fails with the condition still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            TestSupport.layOut(messages);   // rows bind, and binding starts their transfers
            idle();
            // Sleeping lets the network threads progress, since idle only runs the main looper.
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private MessageData message(int position) {
        // Reads the contact's messages from the database afresh each call, so state written by
        // transfer threads is seen.
        return db.getMessages("bob").get(position);
    }

    private File local(String folder, String note) {
        // The file name is whatever follows the last backslash, so a note ending in \x.m4a gives
        // x.m4a; with no backslash lastIndexOf gives -1 and the whole note is used.
        return new File(Environment.getExternalStorageDirectory(), "CallerIP/" + folder + "/" + note.substring(note.lastIndexOf('\\') + 1));
    }

    private void touch(View view, int action) {
        // The event sits at (10, 10) with zero down and event times and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void aVoiceNoteIsRecordedUploadedSentAndPlayed() throws Exception {
        View record = screen.findViewById(R.id.record_button);
        touch(record, MotionEvent.ACTION_DOWN);
        byte[] voice = "voice from the microphone".getBytes();
        // Bytes are written to the path the screen chose, so the upload has known content to
        // compare on the server.
        Files.write(new File(screen.mFilePath).toPath(), voice);   // what the recorder wrote
        // The button is held for 2 s before release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(record, MotionEvent.ACTION_UP);
        // Until the upload ends, the note holds the local path.
        assertEquals(screen.mFilePath, message(0).getNote());
        // The recipient recorded for the contact carries a domain and port.
        assertEquals("bob@pbx.test:5060", db.findRecentDuplicate("bob").getTo());
        assertFalse(screen.findViewById(R.id.record_view).isShown());
        assertTrue(screen.findViewById(R.id.chatBox).isShown());

        // Uploading replaces the note with a server URL that has a backslash before the file name.
        await(() -> message(0).isUploaded());
        String note = message(0).getNote();
        assertTrue(note, note.startsWith(ComposerActivity.BASE_URL + "audiocall/admin_2018-06-20\\") && note.endsWith(".m4a"));
        // The server copy must match the recorded bytes exactly.
        assertArrayEquals(voice, Files.readAllBytes(new File(server.root(), "audiocall/admin_2018-06-20/"
                + note.substring(note.lastIndexOf('\\') + 1)).toPath()));
        // The URL is sent as the body of a SIP message, after the blank line that ends the
        // headers.
        assertTrue(new SharedData(app).getSipmessage().contains("\r\n\r\n" + note + "\r\n"));
        // Once uploaded, the row hides its progress and gives the playback controls a positive
        // width.
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.audio_progress_holder).getVisibility());
        for (int control : new int[]{R.id.play_pause, R.id.seekbarAudio, R.id.message_time2}) {
            assertTrue(row(messages, 0).findViewById(control).getWidth() > 0);
        }

        File file = local("audios", note);
        // Registering a 3000 ms duration for the local file lets the shadow player prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The create listener captures the shadow of the player that the play button creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        row(messages, 0).findViewById(R.id.play_pause).performClick();
        player[0].invokePreparedListener();   // the platform reports the prepared player
        // After prepare the player must be started.
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    @Test
    public void aVoiceNoteReleasedBeforeTheMicrophoneIsAllowedSavesNothing() {
        // With the microphone denied, press, hold and release must store no message.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        View record = screen.findViewById(R.id.record_button);
        touch(record, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(0, db.getMessages("bob").size());
    }

    /** A phone's document store, handing out one picked file under a content URI. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Static so the test can set the file before the provider is created; openFile reads
         * whichever file it holds.
         */
        static File file;

        @Override
        public String getType(Uri uri) {
            // Reporting a PDF type lets the copy be named with .pdf and filed as a document.
            return "application/pdf";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any URI opens the same file, read-only.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * onCreate returns true so the provider loads; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aFilePickedThroughItsContentUriIsCopiedAndSaved() throws Exception {
        PickedFiles.file = File.createTempFile("picked", ".bin");
        byte[] pdf = "%PDF-1.4 picked".getBytes();
        Files.write(PickedFiles.file.toPath(), pdf);
        ProviderInfo info = new ProviderInfo();
        // The provider is registered under this authority, so the content URI given to the screen
        // resolves to PickedFiles.
        info.authority = "com.android.providers.downloads.documents";
        Robolectric.buildContentProvider(PickedFiles.class).create(info);

        screen.findViewById(R.id.btnAdd).performClick();
        // Pressing add starts a picker for a result, and the test answers it with the content URI.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/42")));
        // The note holds the path of the copy made from the URI, in the doc folder, with .pdf and
        // the same bytes.
        File copy = new File(message(0).getNote());
        assertEquals("doc", copy.getParentFile().getName());
        assertTrue(copy.getName().endsWith(".pdf"));
        assertArrayEquals(pdf, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aPhotoFromTheCameraIsSavedUploadedAndOpensFullScreen() throws Exception {
        screen.findViewById(R.id.button_camera).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 40 by 30 bitmap is returned as the data extra of the capture result.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        await(() -> message(0).isUploaded());
        String note = message(0).getNote();
        // The photo is stored as JPEG under images and uploaded with the same bytes.
        assertTrue(note, note.endsWith(".jpeg"));
        File file = local("images", note);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(server.root(),
                "audiocall/admin_2018-06-20/" + file.getName()).toPath()));

        View picture = row(messages, 0).findViewById(R.id.msgImageView);
        // The picture view's width equals its layout width, so the row gives it the size it asks
        // for.
        assertEquals(picture.getLayoutParams().width, picture.getWidth());
        // Waits for the picture to decode before opening it.
        await(() -> ((ImageView) picture).getDrawable() != null);
        assertFullScreen(picture, 40);
    }

    private void assertFullScreen(View picture, int width) {
        // Clicking the picture opens the full-screen viewer, whose bitmap must keep the width
        // passed in.
        picture.performClick();
        ActivityController<FullScreenImageView> full = follow(screen, FullScreenImageView.class);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) full.get().findViewById(R.id.imgDisplay)).getDrawable();
        assertEquals(width, shown.getBitmap().getWidth());
    }

    /** The contrast of a file row's time on its balloon, as WCAG counts it. */
    private static double timeContrast(View row) {
        // Color.luminance gives relative luminance from 0 for black to 1 for white.
        float time = Color.luminance(((TextView) row.findViewById(R.id.message_time2)).getCurrentTextColor());
        float balloon = Color.luminance(((ColorDrawable) row.findViewById(R.id.message_balloon).getBackground()).getColor());
        // The lighter value goes on top, so white on black gives 1.05 / 0.05 = 21, and equal
        // colours give 1.
        return (Math.max(time, balloon) + 0.05) / (Math.min(time, balloon) + 0.05);
    }

    @Test
    public void incomingFilesAreDownloadedIntoTheirFoldersShownAndOpened() throws Exception {
        // The file is placed on the server first, so the incoming message can name it.
        File sent = new File(server.root(), "audiocall/carol/report.pdf");
        sent.getParentFile().mkdirs();
        byte[] pdf = "%PDF-1.4 a report".getBytes();
        Files.write(sent.toPath(), pdf);
        // The text is the file's URL with a backslash before its name, then #### and a number.
        app.onMessage("bob", ComposerActivity.BASE_URL + "audiocall/carol\\report.pdf####1700000000000");

        // A downloaded PDF lands in the doc folder with the server's bytes.
        await(() -> message(0).isDownloaded());
        File file = new File(Environment.getExternalStorageDirectory(), "CallerIP/doc/report.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
        // Binding the row makes a PNG thumbnail under doc/Thumbs.
        row(messages, 0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CallerIP/doc/Thumbs/report.png").exists());
        // Clicking a document row opens it with ACTION_VIEW through the app's file provider.
        row(messages, 0).findViewById(R.id.msgImageView).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.talvaFen.fileprovider", open.getData().getAuthority());

        File photo = new File(server.root(), "audiocall/carol/photo.jpg");
        // A real JPEG, 30 by 20, so it decodes on download.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file named here does not exist on the server, so its message never downloads.
        app.onMessage("bob", ComposerActivity.BASE_URL + "audiocall/carol/missing.jpg####1700000000500");   // the server has no such file
        app.onMessage("bob", ComposerActivity.BASE_URL + "audiocall/carol/photo.jpg####1700000001000");
        await(() -> message(2).isDownloaded());
        assertFalse(message(1).isDownloaded());
        // The time on an image row must reach a contrast of at least 4.5.
        assertTrue(timeContrast(row(messages, 2)) >= 4.5);
        assertFullScreen(row(messages, 2).findViewById(R.id.msgImageView), 30);

        app.onMessage("bob", "thanks");
        row(messages, 3);
        // The holder shown at position 2 is rebound to the missing picture, which must clear its
        // drawable and click listener, and then to the text message, which must show its time.
        RecyclerView.ViewHolder shown = messages.findViewHolderForAdapterPosition(2);
        ImageView picture = shown.itemView.findViewById(R.id.msgImageView);
        messages.getAdapter().bindViewHolder(shown, 1);   // recycled for the missing picture, as a scroll does
        assertEquals(null, picture.getDrawable());
        assertFalse(picture.hasOnClickListeners());
        messages.getAdapter().bindViewHolder(shown, 3);   // and then for the text
        assertEquals(View.VISIBLE, shown.itemView.findViewById(R.id.message_time).getVisibility());
    }

    @Test
    public void incomingVoiceNotesPlayOneAtATimeAndAVideoOpensInAPlayer() throws Exception {
        MediaPlayer[] players = new MediaPlayer[2];
        // The first player created goes to slot 0 and every later one to slot 1.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players[players[0] == null ? 0 : 1] = mediaPlayer);
        String[] names = {"one.m4a", "two.m4a", "clip.mp4"};
        for (int i = 0; i < names.length; i++) {
            File sent = new File(server.root(), "audiocall/carol/" + names[i]);
            sent.getParentFile().mkdirs();
            Files.write(sent.toPath(), names[i].getBytes());
            // Each message carries a different number after ####.
            app.onMessage("bob", ComposerActivity.BASE_URL + "audiocall/carol/" + names[i] + "####170000000" + i + "000");
        }
        await(() -> message(0).isDownloaded() && message(1).isDownloaded() && message(2).isDownloaded());
        for (String name : new String[]{"one.m4a", "two.m4a"}) {
            File file = new File(Environment.getExternalStorageDirectory(), "CallerIP/audios/" + name);
            // Each local audio file is given a 3000 ms duration so its player can prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }

        row(messages, 0).findViewById(R.id.play_pause).performClick();
        shadowOf(players[0]).invokePreparedListener();
        // A second press on the same row pauses its player.
        row(messages, 0).findViewById(R.id.play_pause).performClick();   // paused
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players[0]).getState());
        row(messages, 1).findViewById(R.id.play_pause).performClick();
        shadowOf(players[1]).invokePreparedListener();
        // Starting the second note ends the first player, so only one plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players[1]).getState());

        row(messages, 2).findViewById(R.id.btnPlayVideo).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals("com.talvaFen.fileprovider", play.getData().getAuthority());
    }

    @Test
    public void aDownloadNameThatLeavesItsFolderIsRefused() throws Exception {
        // The server resolves docs/a/.. to docs, so the download itself succeeds.
        File served = new File(server.root(), "docs/escaped.pdf");   // the server resolves docs/a/.. too
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), "%PDF".getBytes());
        // After the last backslash the name is ../escaped.pdf, which would land one level above
        // the kind folder.
        app.onMessage("bob", ComposerActivity.BASE_URL + "docs/a\\../escaped.pdf");
        await(() -> message(0).isDownloaded());
        // The test checks that no file appears in the folder above the kind folders.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "CallerIP/escaped.pdf").exists());
    }

    /** Runs the main looper for about the given time while the network threads work. */
    private static void runFor(int millis) throws InterruptedException {
        // The loop runs millis / 10 rounds, so 500 gives 50 rounds of idle and 10 ms sleep.
        for (int i = 0; i < millis / 10; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** A listener closed while a thread waits in accept frees its port a moment later. */
    private static void awaitFree(int port) throws InterruptedException {
        // Up to 500 tries 10 ms apart, about 5 s; a successful bind returns at once and
        // try-with-resources closes the probe. If the port never frees, it returns without error.
        for (int i = 0; i < 500; i++) {
            try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return;
            } catch (IOException inUse) {
                Thread.sleep(10);
            }
        }
    }

    private UploadDownloadTask upload(String stamp, String name) throws IOException {
        // Each task uploads a file in the others folder whose content is its own name.
        File file = new File(Environment.getExternalStorageDirectory(), "CallerIP/others/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        UploadDownloadTask task = new UploadDownloadTask();
        // The timestamp identifies the task in the upload queue.
        task.timeStamp = stamp;
        task.to = "bob";
        task.filepath = file.getPath();
        return task;
    }

    @Test
    public void uploadsGoOnceEachInTurnAndOneThatFailedLeavesTheQueueUntilQueuedAgain() throws Exception {
        // The root is kept so the new server serves the same folder.
        File root = server.root();
        int port = URI.create(ComposerActivity.BASE_URL).getPort();
        server.stop();
        awaitFree(port);
        List<String> requests = new CopyOnWriteArrayList<>();
        // Binding the freed port takes over the file server's address.
        ServerSocket failing = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());   // hangs up on each request
        new Thread(() -> {
            while (true) {
                // Each connection is read once, up to 4096 bytes, then closed; Math.max turns a -1
                // end-of-stream read into an empty string.
                try (Socket request = failing.accept()) {
                    byte[] head = new byte[4096];
                    requests.add(new String(head, 0, Math.max(0, request.getInputStream().read(head))));
                } catch (IOException closed) {
                    // Closing the listener makes accept throw, which ends this thread.
                    return;
                }
            }
        }).start();
        // The third task reuses the first task's timestamp and must never reach the server.
        UploadDownloadTask first = upload("1700000000001", "first.zip");
        UploadDownloadTask second = upload("1700000000002", "second.talva");   // a type the platform does not know
        Manager.getInstance().addTask(first);
        Manager.getInstance().addTask(second);
        Manager.getInstance().addTask(upload("1700000000001", "again.zip"));
        await(() -> requests.stream().anyMatch(request -> request.contains("second.talva")));   // its turn came
        // The request count taken after half a second must not grow in the next half second.
        runFor(500);
        int tried = requests.size();
        runFor(500);
        assertEquals(tried, requests.size());   // and neither is sent again on its own
        // Neither failed upload is marked uploaded.
        assertFalse(first.isUploaded || second.isUploaded);

        failing.close();
        awaitFree(port);
        // A new server on the same port and folder replaces the failing listener before the tasks
        // are queued again.
        server = new FileServer(root, port);
        Manager.getInstance().addTask(first);   // queued again, as showing their messages does
        Manager.getInstance().addTask(second);
        await(() -> first.isUploaded && second.isUploaded);
        String trace = new SharedData(app).getSipmessage();
        String firstUrl = ComposerActivity.BASE_URL + "audiocall/admin_2018-06-20\\first.zip";
        // The first URL appears in the trace before the second file's name and exactly once.
        assertTrue(trace.indexOf(firstUrl) < trace.indexOf("second.talva") && trace.indexOf(firstUrl) == trace.lastIndexOf(firstUrl));
        // The task with the repeated timestamp never reached the server.
        assertFalse(new File(root, "audiocall/admin_2018-06-20/again.zip").exists());
    }

    @Test
    public void filesAreFiledByTheirKind() {
        // Each pair maps an extension to the folder its files are stored in.
        String[][] kinds = {{"m4a", "audios"}, {"jpeg", "images"}, {"mp4", "videos"}, {"pdf", "doc"}, {"zip", "others"}};
        for (String[] kind : kinds) {
            // setFileNameAndPath sets mFilePath for the given extension, and its parent folder
            // must match the kind.
            screen.setFileNameAndPath(kind[0]);
            assertEquals(kind[1], new File(screen.mFilePath).getParentFile().getName());
        }
    }
}
