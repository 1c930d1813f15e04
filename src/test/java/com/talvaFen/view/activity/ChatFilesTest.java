package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.follow;
import static com.talvaFen.TestSupport.idle;
import static com.talvaFen.TestSupport.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Files in a chat, through the file server stand-in at the address the build gives the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start command draws, so pictures decode for real
public class ChatFilesTest {
    private static FileServer server;
    private MyApplication app;
    private RecentIMDBController db;
    private ComposerActivity screen;
    private RecyclerView messages;

    @Before
    public void setUp() throws IOException {
        if (server == null) {
            server = new FileServer(Files.createTempDirectory("file-server").toFile(),
                    URI.create(ComposerActivity.BASE_URL).getPort());
        }
        TestSupport.loggedInTabs();
        app = MyApplication.getInstance();
        db = RecentIMDBController.getInstance();
        ActivityController<ComposerActivity> chat = Robolectric.buildActivity(ComposerActivity.class,
                ComposerActivity.createComposerIntent(app, "bob")).setup();
        screen = chat.get();
        messages = screen.findViewById(R.id.recycle_view);
    }

    /** Lets the network threads and the main looper run until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            TestSupport.layOut(messages);   // rows bind, and binding starts their transfers
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private MessageData message(int position) {
        return db.getMessages("bob").get(position);
    }

    private File local(String folder, String note) {
        return new File(Environment.getExternalStorageDirectory(), "CallerIP/" + folder + "/" + note.substring(note.lastIndexOf('\\') + 1));
    }

    private void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void aVoiceNoteIsRecordedUploadedSentAndPlayed() throws Exception {
        View record = screen.findViewById(R.id.record_button);
        touch(record, MotionEvent.ACTION_DOWN);
        byte[] voice = "voice from the microphone".getBytes();
        Files.write(new File(screen.mFilePath).toPath(), voice);   // what the recorder wrote
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(screen.mFilePath, message(0).getNote());
        assertFalse(screen.findViewById(R.id.record_view).isShown());
        assertTrue(screen.findViewById(R.id.chatBox).isShown());

        await(() -> message(0).isUploaded());
        String note = message(0).getNote();
        assertTrue(note, note.startsWith(ComposerActivity.BASE_URL + "audiocall/admin_2018-06-20\\") && note.endsWith(".m4a"));
        assertArrayEquals(voice, Files.readAllBytes(new File(server.root(), "audiocall/admin_2018-06-20/"
                + note.substring(note.lastIndexOf('\\') + 1)).toPath()));
        assertTrue(new SharedData(app).getSipmessage().contains("\r\n\r\n" + note + "\r\n"));
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.audio_progress_holder).getVisibility());
        for (int control : new int[]{R.id.play_pause, R.id.seekbarAudio, R.id.message_time2}) {
            assertTrue(row(messages, 0).findViewById(control).getWidth() > 0);
        }

        File file = local("audios", note);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        row(messages, 0).findViewById(R.id.play_pause).performClick();
        player[0].invokePreparedListener();   // the platform reports the prepared player
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    @Test
    public void aPhotoFromTheCameraIsSavedUploadedAndOpensFullScreen() throws Exception {
        screen.findViewById(R.id.button_camera).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        await(() -> message(0).isUploaded());
        String note = message(0).getNote();
        assertTrue(note, note.endsWith(".jpeg"));
        File file = local("images", note);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(server.root(),
                "audiocall/admin_2018-06-20/" + file.getName()).toPath()));

        View picture = row(messages, 0).findViewById(R.id.msgImageView);
        assertEquals(picture.getLayoutParams().width, picture.getWidth());
        await(() -> ((ImageView) picture).getDrawable() != null);
        assertFullScreen(picture, 40);
    }

    private void assertFullScreen(View picture, int width) {
        picture.performClick();
        ActivityController<FullScreenImageView> full = follow(screen, FullScreenImageView.class);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) full.get().findViewById(R.id.imgDisplay)).getDrawable();
        assertEquals(width, shown.getBitmap().getWidth());
    }

    /** The contrast of a file row's time on its balloon, as WCAG counts it. */
    private static double timeContrast(View row) {
        float time = Color.luminance(((TextView) row.findViewById(R.id.message_time2)).getCurrentTextColor());
        float balloon = Color.luminance(((ColorDrawable) row.findViewById(R.id.message_balloon).getBackground()).getColor());
        return (Math.max(time, balloon) + 0.05) / (Math.min(time, balloon) + 0.05);
    }

    @Test
    public void incomingFilesAreDownloadedIntoTheirFoldersShownAndOpened() throws Exception {
        File sent = new File(server.root(), "audiocall/carol/report.pdf");
        sent.getParentFile().mkdirs();
        byte[] pdf = "%PDF-1.4 a report".getBytes();
        Files.write(sent.toPath(), pdf);
        app.onMessage("bob", ComposerActivity.BASE_URL + "audiocall/carol\\report.pdf####1700000000000");

        await(() -> message(0).isDownloaded());
        File file = new File(Environment.getExternalStorageDirectory(), "CallerIP/doc/report.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
        row(messages, 0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CallerIP/doc/Thumbs/report.png").exists());
        row(messages, 0).findViewById(R.id.msgImageView).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.talvaFen.fileprovider", open.getData().getAuthority());

        File photo = new File(server.root(), "audiocall/carol/photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.onMessage("bob", ComposerActivity.BASE_URL + "audiocall/carol\\photo.jpg####1700000001000");
        await(() -> message(1).isDownloaded());
        assertTrue(timeContrast(row(messages, 1)) >= 4.5);
        assertFullScreen(row(messages, 1).findViewById(R.id.msgImageView), 30);
    }

    @Test
    public void aDownloadNameThatLeavesItsFolderIsRefused() throws Exception {
        File served = new File(server.root(), "docs/escaped.pdf");   // the server resolves docs/a/.. too
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), "%PDF".getBytes());
        app.onMessage("bob", ComposerActivity.BASE_URL + "docs/a\\../escaped.pdf");
        await(() -> message(0).isDownloaded());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "CallerIP/escaped.pdf").exists());
    }

    private UploadDownloadTask upload(String stamp, String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "CallerIP/others/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        UploadDownloadTask task = new UploadDownloadTask();
        task.timeStamp = stamp;
        task.to = "bob";
        task.filepath = file.getPath();
        return task;
    }

    @Test
    public void uploadsGoOnceEachInTurnAndOneThatFailedIsRetriedFirst() throws Exception {
        File root = server.root();
        server.stop();
        UploadDownloadTask first = upload("1700000000001", "first.zip");
        UploadDownloadTask second = upload("1700000000002", "second.zip");
        Manager.getInstance().addTask(first);
        Manager.getInstance().addTask(second);
        Manager.getInstance().addTask(upload("1700000000001", "again.zip"));
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        assertFalse(first.isUploaded || second.isUploaded);

        server = new FileServer(root, URI.create(ComposerActivity.BASE_URL).getPort());
        await(() -> first.isUploaded && second.isUploaded);
        String trace = new SharedData(app).getSipmessage();
        String firstUrl = ComposerActivity.BASE_URL + "audiocall/admin_2018-06-20\\first.zip";
        assertTrue(trace.indexOf(firstUrl) < trace.indexOf("second.zip") && trace.indexOf(firstUrl) == trace.lastIndexOf(firstUrl));
        assertFalse(new File(root, "audiocall/admin_2018-06-20/again.zip").exists());
    }

    @Test
    public void filesAreFiledByTheirKind() {
        String[][] kinds = {{"m4a", "audios"}, {"jpeg", "images"}, {"mp4", "videos"}, {"pdf", "doc"}, {"zip", "others"}};
        for (String[] kind : kinds) {
            screen.setFileNameAndPath(kind[0]);
            assertEquals(kind[1], new File(screen.mFilePath).getParentFile().getName());
        }
    }
}
