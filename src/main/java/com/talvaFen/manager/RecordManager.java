/*
 * Starts and stops SDK recording of the application's current call session through one lazily
 * created instance. startMediaRecord picks a folder (external storage when write permission is
 * granted, else the app's files directory), creates it if needed, builds a UUID-based name with an
 * audio or video prefix, starts recording and stores the expected output path on the application.
 * stopMediaRecord stops recording on whatever session is current at that moment. Both return
 * without doing anything when the app is offline, there is no current session, or its id is -1.
 */
package com.talvaFen.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.portsip.PortSipSdk;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.Session;

import java.io.File;
import java.util.UUID;

public class RecordManager {
    private static RecordManager instance = null;
    public static  RecordManager getInstance(){
        if(instance == null){
            instance = new RecordManager();
        }
        return instance;
    }


    public void startMediaRecord(Context context){
        Log.e("Record", "Started");

        PortSipSdk portSIPLib = MyApplication.getInstance().getPortSIPSDK();

        if (!MyApplication.getInstance().isOnline()) {
            return;
        }

        Session currentLine = MyApplication.getInstance().getCurrentSession();
        if (currentLine == null || currentLine.getSessionId() == -1L) {
            return;
        }
        // The video state is read from the current session here and again below, so folder, name
        // prefix and extension all follow the same flag.
        File filePath = getFileDirectory(currentLine.getVideoState(), context);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        String fileName;
        if (currentLine.getVideoState()) {
            fileName = "video" + UUID.randomUUID();
        } else {
            fileName = "audio" + UUID.randomUUID();
        }
        portSIPLib.startRecord(currentLine.getSessionId(), filePath.getAbsolutePath(), fileName,
                false, 1, 3, 125, 3);
        if (currentLine.getVideoState()) {
            // The stored path is the same folder and base name passed to startRecord plus .avi for
            // video or .wav for audio, so it only points at the right file if the SDK writes that
            // extension.
            MyApplication.getInstance().setRecordingData(filePath.getAbsolutePath() + "/" + fileName + ".avi");
        }else{
            MyApplication.getInstance().setRecordingData(filePath.getAbsolutePath() + "/" + fileName + ".wav");
        }
    }
    public void stopMediaRecord(){
        Log.e("Record", "Stopped");

        PortSipSdk portSIPLib = MyApplication.getInstance().getPortSIPSDK();

        if (!MyApplication.getInstance().isOnline()) {
            return;
        }

        Session currentLine = MyApplication.getInstance().getCurrentSession();
        if (currentLine == null || currentLine.getSessionId() == -1L) {
            return;
        }
        // The id comes from the session current now, so if the current session changed after
        // startMediaRecord, this stops that other session.
        portSIPLib.stopRecord(currentLine.getSessionId());
    }

    private File getFileDirectory(Boolean currentVideoState, Context context) {
        int permissionCheck = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File filePath;



        // Without write permission, recordings go under the app's private files directory in a
        // video or audio subfolder.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            String sdCard = Environment.getExternalStorageDirectory().toString();
            if (currentVideoState) {

                filePath = new File(
                        sdCard + "/callerip/video/");
            } else {
                filePath = new File(
                        sdCard + "/callerip/audio/");
            }
        } else {
            if (currentVideoState) {
                filePath = new File(MyApplication.getInstance().getFilesDir(), "video");
            } else {
                filePath = new File(MyApplication.getInstance().getFilesDir(), "audio");
            }
        }
        return filePath;
    }
}
