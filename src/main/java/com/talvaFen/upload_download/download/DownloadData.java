package com.talvaFen.upload_download.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.talvaFen.view.adapters.ChatAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Downloads one URL on a background thread into a folder on external storage chosen by the file's
 * extension, reports whole percentages as strings, then calls the finish listener.
 */
public class DownloadData extends AsyncTask<String, String, String> {

    private String url;
    private OnDownloadProgress onDownloadProgress;
    private OnDownloadFinishListener finishListener;
    static String TAG = "DownloadData";

    /**
     * Checks run in the order audio, video, file, image, so an extension listed in more than one
     * set goes to the first match; an extension in none of them goes to "others".
     */
    private File getFileDirectory(String extension) {

        File folder;
        String  ext_storage_state = Environment.getExternalStorageDirectory().toString();

        if (ChatAdapter.VALID_AUDIO_EXTENSIONS.contains(extension))
        { folder = new File(ext_storage_state + "/CallerIP/audios/");}
        else if (ChatAdapter.VALID_VIDEO_EXTENSIONS.contains(extension))
        { folder = new File(ext_storage_state + "/CallerIP/videos/");}
        else if (ChatAdapter.VALID_FILE_EXTENSIONS.contains(extension))
        { folder = new File(ext_storage_state + "/CallerIP/doc/");}
        else if (ChatAdapter.VALID_IMAGE_EXTENSIONS.contains(extension))
        { folder = new File(ext_storage_state + "/CallerIP/images/"); }
        else { folder = new File(ext_storage_state + "/CallerIP/others/");}

        return folder;
    }

    /**
     * The trailing separator stops a sibling such as ".../audios2/x" from counting as inside
     * ".../audios". A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    DownloadData(String fileUrl, OnDownloadProgress onDownloadProgress, OnDownloadFinishListener onDownloadFinishListener) {
        this.url = fileUrl;
        this.onDownloadProgress = onDownloadProgress;
        this.finishListener = onDownloadFinishListener;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        int count;

        // The regex matches a backslash or a slash, so the text after the last of either in the
        // URL names the saved file.
        List<String> urlList = Arrays.asList(this.url.split("[\\\\/]"));
        // The extension is the text after the last dot, e.g. "song.mp3" gives "mp3"; a name with
        // no dot is its own extension.
        List<String> fileName = Arrays.asList(urlList.get(urlList.size()-1).toString().split("\\."));

        File zipFilePath = null;
        File folder = getFileDirectory(""+fileName.get(fileName.size() - 1));

        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (success) {
            zipFilePath = new File(folder+"/"+urlList.get(urlList.size()-1));
        } else return null;

        // Refuses to write when the name resolves outside the folder, e.g. a name containing "..".
        if (!isInsideFolder(folder, zipFilePath)) {
            return null;
        }




        try {
            //create url object
            URL url = new URL(this.url);

            //create the new conn

             URLConnection connection = url.openConnection();
            connection.connect();

            // getting file length
            int lengthOfFile = connection.getContentLength();

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);


            SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
            s.format(new Date());

            // Output stream to write file
            OutputStream output = new FileOutputStream(zipFilePath);

            byte data[] = new byte[1024];

            long total = 0;

            // Percent is total*100/length, e.g. 512 of 2048 bytes gives 25; total is a long, so
            // total*100 cannot overflow an int. Without a length (-1, or 0) no percent is reported.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                if (lengthOfFile > 0) {
                    publishProgress(""+(int)((total*100)/lengthOfFile));

                    Log.d(TAG, "Progress: " + (int) ((total * 100) / lengthOfFile));
                }

                // writing data to file
                output.write(data, 0, count);

            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            return "Downloaded at: " + zipFilePath;

        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }

        return null;
    }


    @Override
    protected void onPostExecute(String s) {
        // doInBackground returns null when nothing was saved.
        finishListener.onFinished(s != null);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        Log.e(TAG, "onProgressUpdate: "+values[0]);
        // Progress travels as a decimal string and is parsed back to a number for the listener.
        onDownloadProgress.onProgressUpdate(Long.valueOf(values[0]));
    }


}
