/*
 * Uploads one local file in the background as a hand-built multipart/form-data POST to the
 * server's upload endpoint, then reports the outcome with a Toast on the main thread. The
 * constructor stores the context, the file and the fileurl value. doInBackground writes the part
 * header, streams the file in chunks, closes the body and reads the response code. The task
 * returns "Executed" in every case, so the Toasts are the only sign of the outcome.
 */
package com.jalrato.qnews.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jalrato.qnews.constants.AppConfigs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFiles extends AsyncTask<String, Void, String> {
    Context context;
    File file;
    /**
     * Sent as the "file" request header, not as a form field.
     */
    String fileurl;

    public UploadFiles(Context context, File file, String fileurl) {
        this.context = context;
        this.file = file;
        this.fileurl = fileurl;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            File file = this.file;
            // A path that is missing or is a directory gets an "Invalid File" Toast and no
            // request.
            if (file.isFile()) {
                String uploadUrl = AppConfigs.baseURL + "use/api/uploadfiles";
                FileInputStream fileInputStream = new FileInputStream(file);
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary "*****" must match the delimiter lines written below: "--*****"
                // opens the part and "--*****--" ends the body.
                httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
                httpURLConnection.setRequestProperty("file", this.fileurl);
                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.writeBytes("--*****\r\n");
                // The part always goes under the field name "bill" with this fixed filename,
                // whatever the real file is called.
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"bill\";filename=\"/mnt/sdcard/abc.png\"\r\n");
                dataOutputStream.writeBytes("\r\n");
                // Copy the file in chunks of at most 1 MB
                int chunkSize = Math.min(fileInputStream.available(), 1048576);
                byte[] buffer = new byte[chunkSize];
                // The buffer is sized once from the first available() value, and later sizes can
                // only shrink from there. When available() reaches 0, read with length 0 returns 0
                // and the loop stops. A 2.5 MB file is sent as 1 MB, 1 MB and 0.5 MB, and an empty
                // file writes no body bytes.
                for (int read = fileInputStream.read(buffer, 0, chunkSize); read > 0; read = fileInputStream.read(buffer, 0, chunkSize)) {
                    dataOutputStream.write(buffer, 0, read);
                    chunkSize = Math.min(fileInputStream.available(), 1048576);
                }
                dataOutputStream.writeBytes("\r\n");
                dataOutputStream.writeBytes("--*****--\r\n");
                // getResponseCode sends the request and blocks until the server answers.
                int responseCode = httpURLConnection.getResponseCode();
                String responseMessage = httpURLConnection.getResponseMessage();
                Log.e("ServerResponseCode", " " + responseCode);
                // Only 200 counts as success. Every other code is only logged. Toasts are shown
                // from the main thread.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("ServerResponse", " " + responseMessage);
                }
                fileInputStream.close();
                dataOutputStream.flush();
                dataOutputStream.close();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Invalid File", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same string comes back after success, a server error, an invalid file or an
        // exception.
        return "Executed";
    }
}
