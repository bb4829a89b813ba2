/*
 * Registers a user with the server on an AsyncTask worker. The constructor captures the form
 * values; doInBackground wraps them as {"method":"register","data":{...}}, POSTs that JSON as
 * UTF-8, reads the whole reply and maps it to a JSONArray: ["success"] when the reply's success
 * value is "true", the reply's errors array otherwise, and null on a JSON or I/O failure.
 */
package com.galletix.teachmeanatomy.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUploadRegister extends AsyncTask<String,Integer,JSONArray> {

    private String firstName;
    private String lastName;
    private String email;
    private String institution;
    private ArrayList<String> interests;

    /**
     * Arguments come in the order email, first name, last name, interests, institution, which
     * differs from the field order.
     */
    protected JsonUploadRegister(String email,String firstName,String lastName,ArrayList<String> interests,String institution) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.interests = interests;
        this.institution = institution;
    }

    protected JSONArray doInBackground(String... strings) {
        JSONArray jsonArray = null;
        JSONObject params = new JSONObject();
        HttpURLConnection httppost = null;
        try {
            params.put("method", "register");
            JSONObject data = new JSONObject();
            // JSONObject.put with a null value removes the key, so null form values are left out
            // of the request.
            data.put("email",email);
            data.put("firstName",firstName);
            data.put("lastName",lastName);
            data.put("institution",institution);
            JSONArray iJson = new JSONArray();
            // interests is sent only when the list is non-null and non-empty; otherwise the key is
            // absent.
            if(interests!=null) {
                if(interests.size() > 0) {
                    for(String interest : interests) {
                        iJson.put(interest);
                    }
                    data.put("interests",iJson);
                }
            }
            params.put("data",data);
            InputStream is = new ByteArrayInputStream(params.toString().getBytes(Charset.forName("UTF-8")));
            URL url = new URL("https://content-host.example/endpoint.php");
            URLConnection conn = url.openConnection();
            httppost = (HttpURLConnection) conn;
            httppost.setDoInput(true);
            httppost.setDoOutput(true);
            httppost.setRequestMethod("POST");
            // The body is sent by copying the UTF-8 bytes into the connection's output stream, and
            // getResponseCode then completes the request.
            DataOutputStream dos = new DataOutputStream(httppost.getOutputStream());
            IOUtils.copy(is, dos);
            httppost.getResponseCode();
            InputStream in = httppost.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            // Line breaks are dropped while the reply is joined; the joined text must still parse
            // as one JSON object.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            JSONObject jsonObj = new JSONObject(total.toString());
            Log.v("RESULT: ",total.toString());
            // getString coerces its value, so both a boolean true and the string "true" count as
            // success; a missing success key, or a failed reply without an errors array, throws
            // JSONException and yields null.
            if(jsonObj.getString("success").equals("true")) {
                JSONArray result= new JSONArray();
                result.put("success");
                jsonArray = result;
            }
            else {
                //get JSON errors..
                jsonArray = jsonObj.getJSONArray("errors");
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }
        catch(IOException g) {
            g.printStackTrace();
            jsonArray = null;
        }
        finally {
            if(httppost!=null) {
                httppost.disconnect();
            }
        }
        return jsonArray;
    }

    @Override
    protected void onPostExecute(JSONArray json) {

    }
}
