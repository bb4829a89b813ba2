/*
 * Sends a contact message on a background thread. doInBackground builds the JSON body from the
 * three constructor values, POSTs it, reads the whole reply and returns the reply's "success"
 * field as a string; the varargs argument is not read. Any exception, such as a reply without
 * "success" or a non-JSON body, is caught and its message returned. The constructor is protected,
 * so instances come from this package or a subclass.
 */
package com.galletix.teachmeanatomy.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * POSTs {"method":"contact","data":{...}} and returns the answer's "success" value, so "true"
 * means sent. Any failure returns its message instead.
 */
public class JsonUploadContact extends AsyncTask<String,Integer,String> {

    private String email;
    private String name;
    private String message;

    protected JsonUploadContact(String email,String name,String message) {
        this.email = email;
        this.name = name;
        this.message = message;
    }

    protected String doInBackground(String... strings) {
        try {
            JSONObject data = new JSONObject();
            data.put("email",email);
            data.put("name",name);
            data.put("message",message);
            JSONObject params = new JSONObject();
            params.put("method", "contact");
            params.put("data",data);
            // The body is encoded as UTF-8 bytes and copied into the connection's output stream.
            InputStream is = new ByteArrayInputStream(params.toString().getBytes(Charset.forName("UTF-8")));
            HttpURLConnection httppost = (HttpURLConnection) new URL("https://content-host.example/endpoint.php").openConnection();
            httppost.setDoInput(true);
            httppost.setDoOutput(true);
            httppost.setRequestMethod("POST");
            IOUtils.copy(is, new DataOutputStream(httppost.getOutputStream()));
            // Reading the input stream completes the request and waits for the reply. Lines are
            // joined without their breaks, which JSON parsing does not need.
            BufferedReader r = new BufferedReader(new InputStreamReader(httppost.getInputStream()));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            Log.v("RESULT: ",total.toString());
            return new JSONObject(total.toString()).getString("success");
        }
        catch(Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null", so the task never returns
            // null.
            return String.valueOf(e.getMessage());
        }
    }
}
