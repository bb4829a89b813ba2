/*
 * Rebuilds the app's offline content by wiping the Realm tables and a content directory under the
 * app's files dir, then filling both either from network requests or from bundled assets. The
 * remote path is a chain of nested callbacks. An image archive is fetched and unzipped, fixed ad
 * category rows are inserted, and a JSON feed is fetched and streamed into Post, Redirect and
 * Question rows in one transaction. After that a stylesheet and three banner images are fetched. A
 * failed archive, feed or stylesheet request falls back to the matching asset loader, whose own
 * chain unzips a bundled archive, parses a bundled feed and copies a bundled stylesheet. Progress
 * goes to the caller's Messenger as Bundles whose "type" is changeText, percent, fromInternet,
 * fromAssets or finish, and the fields messenger, msg and contentDir are shared by every step.
 */
package com.galletix.teachmeanatomy.classes;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.galletix.teachmeanatomy.realms.AdType;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Question;
import com.galletix.teachmeanatomy.realms.Redirect;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * IntentService hands each start intent to onHandleIntent on its own worker thread, one intent at
 * a time, so the whole load below runs off the main thread.
 */
public class FileIntentService extends IntentService {
    private static final String TAG = "FileIntentService";

    /**
     * Reply channel taken from the "messenger" extra. Every progress and status update in this
     * class is sent through it, so a start intent is expected to carry one.
     */
    private Messenger messenger;

    /**
     * Shared scratch message reused by most steps. Each send in this class is preceded by a fresh
     * Message.obtain(), so a message that was already handed to the Messenger is not filled in
     * again.
     */
    private Message msg;

    /**
     * Content directory the archive is unzipped into and the stylesheet and banners are written
     * to. onHandleIntent sets it before either chain starts, and the unzip and stylesheet steps
     * read it directly rather than their savePath argument.
     */
    File contentDir;

    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public FileIntentService() {
        super("FileIntentService");
    }

    /**
     * Deletes depth first, because File.delete removes a directory only once it is empty. Only the
     * result for the top-level path is returned and the children's results are ignored. A path
     * that does not exist is not a directory, so it goes straight to delete, which returns false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
                Log.v("DELETING", child.toString());
            }
        }

        return fileOrDirectory.delete();
    }

    /**
     * Entry point for each start intent. It reads the "messenger", "url" and "fromAssets" extras,
     * clears the Realm tables, recreates an empty content directory and starts one of the two
     * loading chains. With fromAssets false and no url, only the tables are cleared and nothing is
     * loaded or deleted on disk.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Service Started!");

        if (intent != null) {

            //RECEIVES MESSENGER FOR PROGRESS MESSAGES
            if (intent.getExtras() != null) {

                final Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Bundle.get returns null for a missing key, so an intent that has extras but
                    // no "messenger" leaves this field null.
                    messenger = (Messenger) bundle.get("messenger");
                }
            }
        }

        //READS DOWNLOAD URL
        String url = intent.getStringExtra("url");
        // Defaults to false when the extra is absent, so only an explicit true selects the bundled
        // assets.
        boolean fromAssets = intent.getBooleanExtra("fromAssets", false);

        // Runs before either branch so each load starts from empty tables. loadRealmAds inserts
        // its fixed rows unconditionally and would otherwise add another copy of each on every
        // run.
        clearDataBase();


        if (!fromAssets) {

            // The remote branch needs a url. An empty or missing one skips the directory reset and
            // the download alike, leaving the previous files in place.
            if (!TextUtils.isEmpty(url)) {
                try {
                    // The old directory is removed with everything in it and then created again
                    // empty, so no file from an earlier load survives next to the new content.
                    File dir = new File(getFilesDir(), "teachmeanatomy");
                    deleteRecursive(dir);

                    contentDir = new File(getFilesDir(), "teachmeanatomy/");
                    contentDir.mkdirs();

                    // The archive name starts with a slash because it is appended directly to the
                    // directory path. SyncHttpClient runs the request on the calling thread, so
                    // this call does not return until the request and the callbacks it triggers
                    // have run.
                    download(url, contentDir.getPath(), "/teachmeanatomy.zip");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Same reset as the remote branch, after which the bundled archive is used directly
            // and no request is made.
            File dir = new File(getFilesDir(), "teachmeanatomy");

            deleteRecursive(dir);

            contentDir = new File(getFilesDir(), "teachmeanatomy/");
            contentDir.mkdirs();

            loadImagesFromAssets(contentDir.getPath(), "/teachmeanatomy.zip");
        }

        Log.d(TAG, "Service Stopping!");
        stopSelf();
    }

    /**
     * Runs the whole remote chain. The archive request's onSuccess unzips and then posts for the
     * feed. The feed's onSuccess parses it and then requests the stylesheet, and the stylesheet's
     * onSuccess fetches the banners. The archive, feed and stylesheet handlers each switch to the
     * asset loader for their stage in onFailure. savePath is the content directory's path and
     * saveName the archive's file name with a leading slash.
     */
    private void download(String url, final String savePath, final String saveName) {

        try {

            // First status text, sent before the request so the caller shows the download stage
            // while the connection is being made.
            msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("type", "changeText");
            data.putString("text", "Downloading Images");
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.i(TAG, "error sending message");
            }

            SyncHttpClient client = new SyncHttpClient();
            // Allows up to three retries for the archive request before onFailure is called.
            client.setMaxRetriesAndTimeout(3, 3);
            // FileAsyncHttpResponseHandler streams the response body into a file it creates and
            // passes that file to onSuccess as response. The Context argument is what it needs for
            // that.
            client.get(url, new FileAsyncHttpResponseHandler(this) {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Without a known length (zero or negative total) no percentage can be
                    // computed, so no progress message is sent for that chunk.
                    if (totalSize <= 0) {
                        return;
                    }
                    // A local Message is used here so the frequent progress updates do not replace
                    // the shared msg field.
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("type", "percent");
                    // Scales the download to the first 85 percent of the bar, leaving 90, 95, 99
                    // and 100 for later steps. Multiplying in long arithmetic before dividing
                    // keeps the precision: 2,000,000 of 4,000,000 bytes gives 170,000,000 /
                    // 4,000,000 = 42.
                    data.putInt("percent", (int) ((bytesWritten * 85) / totalSize));

                    msg.setData(data);

                    try {
                        messenger.send(msg);
                    } catch (RemoteException e) {
                        Log.i(TAG, "error sending message");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Log.v("SERVICE STATUS", "LOADING IMAGES FROM ASSETS");
                    // A failed archive request, for any status code or network error, switches the
                    // rest of the run to the bundled archive. Through it, the bundled feed and
                    // stylesheet are used as well, and no banners are fetched.
                    loadImagesFromAssets(savePath, saveName);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {


                    File savefilepath = new File("./" + savePath);
                    if (!savefilepath.exists()) {
                        savefilepath.mkdirs();
                    }

                    // The downloaded file is moved to the fixed archive path, replacing any older
                    // archive. The result of renameTo is not checked, so a move that fails shows
                    // up only when ZipFile tries to open that path below.
                    File savefile = new File(savePath + saveName);

                    if (savefile.exists()) {
                        savefile.delete();
                    }
                    response.renameTo(savefile);


                    try {
                        FileOutputStream outStream = new FileOutputStream(savePath + saveName, true);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        outStream.write(buffer, 0, len);

                        outStream.flush();
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("type", "changeText");
                    data.putString("text", "Extracting Images");
                    msg.setData(data);
                    try {
                        messenger.send(msg);
                    } catch (RemoteException e) {
                        Log.i(TAG, "error sending message");
                    }

                    Log.v("SERVICE STATUS", "UNZIPPING");

                    // Recomputed from contentDir. It names the same file as savePath + saveName
                    // only because onHandleIntent passes contentDir's path and this archive name.
                    String filePath = contentDir.getPath() + "/teachmeanatomy.zip";
                    String filePath2 = contentDir.getPath();

                    File archive = new File(filePath);
                    try {
                        // Each entry goes through unzipEntry, which keeps it inside the content
                        // directory. Any failure, including a directory that cannot be created,
                        // sends the error text, stops the service and returns before the feed is
                        // requested.
                        ZipFile zipfile = new ZipFile(archive);
                        for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements(); ) {
                            ZipEntry entry = e.nextElement();
                            unzipEntry(zipfile, entry, filePath2);
                        }
                        zipfile.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while extracting file " + archive, e);
                        e.printStackTrace();
                        msg = Message.obtain();
                        data = new Bundle();
                        data.putString("type", "changeText");
                        data.putString("text", "Error, please try again");
                        msg.setData(data);
                        try {
                            messenger.send(msg);
                        } catch (RemoteException e2) {
                            Log.i("error", "error");
                        }
                        stopSelf();
                        return;
                    }

                    msg = Message.obtain();
                    data = new Bundle();
                    data.putString("type", "percent");
                    // 90 marks the archive as unpacked. The download itself tops out at 85,
                    // reached when bytesWritten equals totalSize.
                    data.putInt("percent", 90);
                    msg.setData(data);
                    try {
                        messenger.send(msg);
                    } catch (RemoteException e2) {
                        Log.i("error", "error");
                    }
                    // The archive is not needed once its entries are on disk.
                    deleteZipFile(filePath);


                    Log.v("SERVICE STATUS", "ALL UNZIPPED");


                    Log.v("SERVICE STATUS", "DELETED OLD DATA");

                    // loadRealmAds commits its own transaction and closes this instance, so
                    // nothing here closes it again.
                    Realm realm = Realm.getDefaultInstance();

                    loadRealmAds(realm);

                    //LOADING FEED
                    Log.v("SERVICE STATUS", "GETTING FEED");


                    SyncHttpClient client = new SyncHttpClient();
                    // Same retry setting as the archive request, applied to the feed request.
                    client.setMaxRetriesAndTimeout(3, 3);

                    // The feed is requested with a POST that carries no parameters.
                    // JsonHttpResponseHandler parses the body, and this override receives it when
                    // it parses as a JSON object.
                    client.post("https://content-host.example/feed3.json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            String saveName = "/feed.json";
                            File savefilepath = new File("./" + savePath);

                            if (!savefilepath.exists()) {
                                savefilepath.mkdirs();
                            }

                            // Any old feed file is removed so the append-mode writer below starts
                            // from an empty file.
                            File savefile = new File(savePath + saveName);

                            if (savefile.exists()) {
                                savefile.delete();
                            }


                            msg = Message.obtain();
                            Bundle data = new Bundle();
                            data.putString("type", "changeText");
                            data.putString("text", "Processing text content");
                            msg.setData(data);
                            try {
                                messenger.send(msg);
                            } catch (RemoteException e) {
                                Log.i("error", "error");
                            }


                            Log.v("SERVICE STATUS", "FEED DOWNLOADED");

                            // Every Post, Redirect and Question row from the feed is created
                            // inside this single transaction. A parse error anywhere cancels all
                            // of them, leaving the tables as clearDataBase left them apart from
                            // the ad rows already committed.
                            Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            try {


                                Log.v("SAVE PATH", savePath + saveName);
                                savefile.createNewFile();

                                // The parsed object is turned back into text and saved as the feed
                                // file, then read back from disk with a streaming JsonReader
                                // instead of being walked as a JSONObject.
                                String responseString = response.toString();

                                InputStream inputStream = new ByteArrayInputStream(responseString.getBytes());

                                FileOutputStream outStream = new FileOutputStream(savePath + saveName, true);
                                InputStreamReader isr = new InputStreamReader(inputStream);

                                byte[] buffer = new byte[1024];
                                int len = 0, len1 = 0;

                                // Copies in 1 KB chunks until read returns -1. The file was just
                                // deleted, so append mode still yields exactly the response text.
                                while ((len = inputStream.read(buffer)) != -1) {
                                    len1 = len1 + len;
                                    outStream.write(buffer, 0, len);
                                }

                                outStream.flush();
                                outStream.close();
                                inputStream.close();

                                InputStream is = new FileInputStream(savefile);
                                InputStreamReader isr2 = new InputStreamReader(is);
                                JsonReader reader = new JsonReader(isr2);
                                // The feed must be a single JSON object. Its top-level keys are
                                // handled in any order, and any key not listed below has its whole
                                // value skipped.
                                reader.beginObject();


                                while (reader.hasNext()) {
                                    String name = reader.nextName();
                                    // The categories array is opened and closed without reading
                                    // items, so it parses only when empty. An element makes
                                    // endArray throw, and the catch below then rolls back the
                                    // whole transaction.
                                    if (name.equals("categories")) {
                                        reader.beginArray();
                                        reader.endArray();
                                    } else if (name.equals("redirects")) {
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            // One Redirect row is created per array element before
                                            // its fields are read, so an element whose keys are
                                            // all unknown or null still produces a row with
                                            // default values.
                                            reader.beginObject();

                                            Redirect redirect = realm.createObject(Redirect.class);

                                            while (reader.hasNext()) {
                                                String readerItem = reader.nextName();

                                                // Null values are consumed here so the typed reads
                                                // below only see non-null values. The row keeps its
                                                // default for that field.
                                                if (reader.peek() == JsonToken.NULL) {
                                                    reader.skipValue();
                                                } else if (readerItem.equals("from")) {
                                                    redirect.setFrom(reader.nextString());
                                                } else if (readerItem.equals("id")) {
                                                    redirect.setId(reader.nextInt());
                                                } else if (readerItem.equals("to")) {
                                                    redirect.setTo(reader.nextString());
                                                } else {
                                                    reader.skipValue();
                                                }

                                            }
                                            reader.endObject();
                                        }
                                        reader.endArray();
                                    } else if (name.equals("posts")) {

                                        reader.peek();

                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            reader.beginObject();

                                            // Each element of posts becomes a Post row. Fields
                                            // absent from the element, null, or under unknown keys
                                            // keep their defaults.
                                            Post post = realm.createObject(Post.class);

                                            while (reader.hasNext()) {
                                                String readerItem = reader.nextName();

                                                if (reader.peek() == JsonToken.NULL) {
                                                    reader.skipValue();
                                                } else if (readerItem.equals("title")) {
                                                    post.setTitle(reader.nextString());
                                                } else if (readerItem.equals("parent")) {
                                                    post.setParent(reader.nextInt());
                                                } else if (readerItem.equals("slug")) {
                                                    post.setSlug(reader.nextString());
                                                } else if (readerItem.equals("numOfChildren")) {
                                                    post.setNumOfChildren(reader.nextInt());
                                                } else if (readerItem.equals("content")) {
                                                    post.setContent(reader.nextString());
                                                } else if (readerItem.equals("postId")) {
                                                    post.setPostId(reader.nextInt());
                                                } else if (readerItem.equals("image")) {
                                                    post.setImage(reader.nextString());
                                                } else if (readerItem.equals("sideMenu")) {
                                                    post.setSideMenu(reader.nextInt());
                                                } else if (readerItem.equals("menuOrder")) {
                                                    post.setMenuOrder(reader.nextInt());
                                                } else if (readerItem.equals("modified")) {
                                                    // modified is read with nextLong, so values beyond
                                                    // the int range are accepted.
                                                    post.setModified(reader.nextLong());
                                                } else if (readerItem.equals("adCategory")) {
                                                    // Only a string value is stored. For "adCategory": 3
                                                    // or true the value is skipped and the post keeps
                                                    // its default ad category. A null has already been
                                                    // consumed by the check above.
                                                    if (reader.peek() == JsonToken.STRING) {

                                                        post.setAdCategory(reader.nextString());
                                                    } else {
                                                        reader.skipValue();
                                                    }

                                                } else {
                                                    reader.skipValue();
                                                }

                                            }
                                            reader.endObject();
                                        }
                                        reader.endArray();
                                        Log.v("SERVICE STATUS", "TABLE POST FINISHED");
                                        // 95 is sent when the posts array ends, wherever posts
                                        // sits among the top-level keys, so it can arrive before
                                        // redirects or questions are parsed.
                                        msg = Message.obtain();
                                        data = new Bundle();
                                        data.putString("type", "percent");
                                        data.putInt("percent", 95);
                                        msg.setData(data);
                                        try {
                                            messenger.send(msg);
                                        } catch (RemoteException e) {
                                            Log.i("error", "error");
                                        }
                                    } else if (name.equals("questions")) {

                                        // postId carries across groups. It is set when a group's
                                        // postId key is read and applied to every question in that
                                        // group's questions array, so postId has to come before
                                        // questions in each group. For groups
                                        // {"postId":7,"questions":[a,b]} and
                                        // {"questions":[c],"postId":9}, questions a, b and c all
                                        // get 7. In a first group with postId after questions they
                                        // get 0.
                                        int postId = 0;
                                        reader.beginArray();
                                        while (reader.hasNext()) {

                                            reader.beginObject();

                                            while (reader.hasNext()) {
                                                String readerItem = reader.nextName();
                                                // A group object is expected to contain only postId
                                                // and questions. Nothing here skips the value of any
                                                // other key.
                                                if (readerItem.equals("postId")) {
                                                    postId = reader.nextInt();
                                                } else if (readerItem.equals("questions")) {
                                                    reader.beginArray();

                                                    while (reader.hasNext()) {

                                                        // Each question object becomes one Question row. Its
                                                        // postId is set after its own fields have been read,
                                                        // from the enclosing group.
                                                        Question question2 = realm.createObject(Question.class);

                                                        reader.beginObject();
                                                        while (reader.hasNext()) {

                                                            String readerItem2 = reader.nextName();
                                                            Log.i("info", readerItem2);
                                                            // Nulls are consumed before the typed reads, as for
                                                            // posts and redirects, so a null leaves that
                                                            // Question field at its default.
                                                            if (reader.peek() == JsonToken.NULL) {
                                                                reader.skipValue();
                                                            } else if (readerItem2.equals("question")) {
                                                                question2.setQuestion(reader.nextString());
                                                            } else if (readerItem2.equals("question_image")) {
                                                                question2.setQuestionImage(reader.nextString());
                                                            } else if (readerItem2.equals("option_1")) {
                                                                question2.setOption1(reader.nextString());
                                                            } else if (readerItem2.equals("option_1_explanation")) {
                                                                question2.setOption1Explanation(reader.nextString());
                                                            } else if (readerItem2.equals("option_2")) {
                                                                question2.setOption2(reader.nextString());
                                                            } else if (readerItem2.equals("option_2_explanation")) {
                                                                question2.setOption2Explanation(reader.nextString());
                                                            } else if (readerItem2.equals("option_3")) {
                                                                question2.setOption3(reader.nextString());
                                                            } else if (readerItem2.equals("option_3_explanation")) {
                                                                question2.setOption3Explanation(reader.nextString());
                                                            } else if (readerItem2.equals("option_4")) {
                                                                question2.setOption4(reader.nextString());
                                                            } else if (readerItem2.equals("option_4_explanation")) {
                                                                question2.setOption4Explanation(reader.nextString());
                                                            } else if (readerItem2.equals("general_explanation")) {
                                                                question2.setGeneralExplanation(reader.nextString());
                                                            } else if (readerItem2.equals("correct_answer")) {
                                                                question2.setCorrectAnswer(reader.nextString());
                                                            } else {
                                                                reader.skipValue();
                                                            }
                                                        }
                                                        question2.setPostId(postId);
                                                        reader.endObject();
                                                    }
                                                    reader.endArray();
                                                }

                                            }
                                            reader.endObject();
                                        }
                                        reader.endArray();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                // Committing only after the closing brace means a truncated or
                                // malformed feed, which JsonReader reports by throwing, commits
                                // none of its rows.
                                reader.endObject();
                                reader.close();
                                isr.close();
                                realm.commitTransaction();
                                realm.close();
                            } catch (Exception e) {

                                e.printStackTrace();
                                // Cancelling discards every row created in this transaction. The
                                // service is then stopped, and the stylesheet and banner steps do
                                // not run.
                                realm.cancelTransaction();
                                realm.close();
                                msg = Message.obtain();
                                data = new Bundle();
                                data.putString("type", "changeText");
                                data.putString("text", "Error, please try again");
                                msg.setData(data);
                                try {
                                    messenger.send(msg);
                                } catch (RemoteException e2) {
                                    Log.i("error", "error");
                                }
                                stopSelf();
                                return;
                            }

                            Log.v("SERVICE STATUS", "FEED COMPLETE");

                            msg = Message.obtain();
                            data = new Bundle();
                            data.putString("type", "percent");
                            // 99 means the feed is committed and only the stylesheet and banners
                            // remain.
                            data.putInt("percent", 99);
                            msg.setData(data);
                            try {
                                messenger.send(msg);
                            } catch (RemoteException e) {
                                Log.i(TAG, "error sending message");
                            }

                            msg = Message.obtain();
                            data = new Bundle();
                            data.putString("type", "changeText");
                            data.putString("text", "Finalising");
                            msg.setData(data);
                            try {
                                messenger.send(msg);
                            } catch (RemoteException e) {
                                Log.i(TAG, "Error sending message");
                            }


                            SyncHttpClient client = new SyncHttpClient();
                            client.setMaxRetriesAndTimeout(3, 3);
                            // FileAsyncHttpResponseHandler needs a Context. The outer service
                            // instance is named explicitly because this code sits inside nested
                            // anonymous handlers.
                            client.get("https://content-host.example/CSSpost.css", new FileAsyncHttpResponseHandler(FileIntentService.this) {

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable, File file) {

                                    Log.v("SERVICE STATUS", "LOADING CSS FROM ASSETS");
                                    // On stylesheet failure the bundled copy is used, and
                                    // loadCSSFromAssets then sends fromAssets and finish, so the
                                    // banners are not fetched on this path.
                                    loadCSSFromAssets();

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, File response) {
                                    // Moves the downloaded stylesheet into the content directory
                                    // under its fixed name. No existing file is deleted first, and
                                    // renameTo's result is not checked.
                                    File txt = new File(contentDir.getPath());

                                    if (!txt.exists()) {
                                        txt.mkdir();
                                    }

                                    File txt2 = new File(txt + "/teachmeanatomy.css");
                                    response.renameTo(txt2);

                                    msg = Message.obtain();
                                    Bundle data = new Bundle();
                                    data.putString("type", "changeText");
                                    data.putString("text", "Finalising");
                                    msg.setData(data);

                                    Log.v("SERVICE STATUS", "GOT CSS");
                                    try {
                                        messenger.send(msg);
                                    } catch (RemoteException e) {
                                        Log.i(TAG, "Error sending message");
                                    }

                                    //==========DOWNLOAD ADS==============

                                    downloadAdsImages();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Log.v("SERVICE STATUS", "LOADING FEED FROM ASSETS");
                            try {

                                // A failed feed request parses the bundled feed instead. That call
                                // also copies the bundled stylesheet and sends the final
                                // fromAssets and finish messages. Only an unchecked exception
                                // escaping it reaches the error text below.
                                loadFeedFromAssets(savePath);
                            } catch (Exception e) {
                                msg = Message.obtain();
                                Bundle data = new Bundle();
                                data.putString("type", "changeText");
                                data.putString("text", "Error, please try again");
                                msg.setData(data);
                                try {
                                    messenger.send(msg);
                                } catch (RemoteException e2) {
                                    Log.i("error", "error");
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {

            // Catches exceptions raised while building or issuing the archive request. The service
            // is stopped before the error text is sent.
            e.printStackTrace();
            msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("type", "changeText");
            data.putString("text", "Error, please try again");
            msg.setData(data);
            stopSelf();
            try {
                messenger.send(msg);
            } catch (RemoteException e2) {
                Log.i("error", "error");

            }
        }
    }

    /**
     * Inserts 21 fixed AdType rows, each pairing a code with a category name, in one transaction,
     * then closes the Realm passed in. Both callers pass a fresh default instance and do not use
     * it afterwards. Rows are added unconditionally, so they stay unique only because
     * clearDataBase empties the table at the start of each run.
     */
    private void loadRealmAds(Realm realm) {
        //LOADING REALM ADS
        realm.beginTransaction();

        AdType nsurgery = realm.createObject(AdType.class);
        nsurgery.setCode("s45");
        nsurgery.setName("surgery");

        AdType nrheumatology = realm.createObject(AdType.class);
        nrheumatology.setCode("r43");
        nrheumatology.setName("rheumatology");

        AdType nradiology = realm.createObject(AdType.class);
        nradiology.setCode("r41");
        nradiology.setName("radiology");

        AdType ncardiology = realm.createObject(AdType.class);
        ncardiology.setCode("c3");
        ncardiology.setName("cardiology");

        AdType npulmonology = realm.createObject(AdType.class);
        npulmonology.setCode("p40");
        npulmonology.setName("pulmonology");

        AdType ndermatology = realm.createObject(AdType.class);
        ndermatology.setCode("d5");
        ndermatology.setName("dermatology");

        AdType nproctology = realm.createObject(AdType.class);
        nproctology.setCode("p37");
        nproctology.setName("proctology");

        AdType nendocrinology = realm.createObject(AdType.class);
        nendocrinology.setCode("e7");
        nendocrinology.setName("endocrinology");

        AdType npodiatry = realm.createObject(AdType.class);
        npodiatry.setCode("p35");
        npodiatry.setName("podiatry");

        AdType ngastroenterology = realm.createObject(AdType.class);
        ngastroenterology.setCode("g10");
        ngastroenterology.setName("gastroenterology");

        AdType nhematology = realm.createObject(AdType.class);
        nhematology.setCode("h13");
        nhematology.setName("hematology");

        AdType nhepatology = realm.createObject(AdType.class);
        nhepatology.setCode("h14");
        nhepatology.setName("hepatology");

        AdType nnephrology = realm.createObject(AdType.class);
        nnephrology.setCode("n21");
        nnephrology.setName("nephrology");

        AdType nneurological = realm.createObject(AdType.class);
        nneurological.setCode("n22");
        nneurological.setName("neurologicalsurgery");

        AdType nneurology = realm.createObject(AdType.class);
        nneurology.setCode("n23");
        nneurology.setName("neurology");

        AdType nobgyn = realm.createObject(AdType.class);
        nobgyn.setCode("o24");
        nobgyn.setName("obgyn");

        AdType nopthalmology = realm.createObject(AdType.class);
        nopthalmology.setCode("o26");
        nopthalmology.setName("opthalmology");

        AdType northopedic = realm.createObject(AdType.class);
        northopedic.setCode("o27");
        northopedic.setName("orthopedic");

        AdType notolaryngology = realm.createObject(AdType.class);
        notolaryngology.setCode("o28");
        notolaryngology.setName("otolaryngology");

        AdType nurology = realm.createObject(AdType.class);
        nurology.setCode("u47");
        nurology.setName("urology");

        AdType nvascular = realm.createObject(AdType.class);
        nvascular.setCode("v48");
        nvascular.setName("vascular");

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Last step of the remote chain. It downloads three banner images into the content directory
     * under the file names taken from their URLs. It then reports 100 percent, sets the firstLoad
     * preference and sends fromInternet followed by finish. Any exception aborts the rest, so if
     * one banner fails, only the error text is sent: firstLoad is not set and no finish message
     * goes out.
     */
    private void downloadAdsImages() {

        Log.v("SERVICE STATUS", "GETTING ADS IMAGES");
        try {


            URL url4 = new URL("https://content-host.example/728x90.png");
            URLConnection conexion5 = url4.openConnection();
            conexion5.connect();

            // The bytes written to disk come from the stream opened by openStream. IOUtils.copy
            // reads it to the end before the streams are closed.
            final InputStream input2 = new BufferedInputStream(url4.openStream());

            File txt = new File(contentDir.getPath());

            if (!txt.exists()) {
                txt.mkdir();
            }

            // FileOutputStream truncates an existing banner file, so a rerun replaces the previous
            // image instead of appending to it.
            FileOutputStream output2 = new FileOutputStream(txt + "/728x90.png");

            IOUtils.copy(input2, output2);

            output2.flush();
            output2.close();
            input2.close();

            URL url5 = new URL("https://content-host.example/320x50.png");
            URLConnection conexion6 = url5.openConnection();
            conexion6.connect();

            final InputStream input3 = new BufferedInputStream(url5.openStream());

            File txt4 = new File(contentDir.getPath());

            if (!txt4.exists()) {
                txt4.mkdir();
            }

            FileOutputStream output3 = new FileOutputStream(txt4 + "/320x50.png");

            IOUtils.copy(input3, output3);

            output3.flush();
            output3.close();
            input3.close();

            URL url6 = new URL("https://content-host.example/300x250.png");
            URLConnection conexion7 = url6.openConnection();
            conexion7.connect();

            final InputStream input4 = new BufferedInputStream(url6.openStream());

            File txt5 = new File(contentDir.getPath());

            if (!txt5.exists()) {
                txt5.mkdir();
            }

            FileOutputStream output4 = new FileOutputStream(txt5 + "/300x250.png");

            IOUtils.copy(input4, output4);

            output4.flush();
            output4.close();
            input4.close();

            msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("type", "percent");
            data.putInt("percent", 100);
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.i(TAG, "error sending message");
            }
            Log.v("SUCCESS", "ALL DONE");

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            // On the remote path, firstLoad is written only after the archive, feed, stylesheet
            // and all three banners have been handled without an error. apply updates the
            // in-memory preferences at once and writes to disk in the background.
            prefsEditor.putBoolean("firstLoad", true);

            prefsEditor.apply();

            msg = Message.obtain();
            data = new Bundle();
            // fromInternet tells the receiver the content came from the network, as opposed to the
            // fromAssets message sent by loadCSSFromAssets. finish is sent right after it.
            data.putString("type", "fromInternet");

            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e2) {
                Log.i(TAG, "Error sending message");
            }

            msg = Message.obtain();
            data = new Bundle();
            data.putString("type", "finish");

            msg.setData(data);

            Log.v("SERVICE STATUS", "FINAL");
            try {
                messenger.send(msg);
            } catch (RemoteException e2) {
                Log.i(TAG, "Error sending message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a banner failure the service is stopped before the error text is sent.
            msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("type", "changeText");
            data.putString("text", "Error, please try again");
            msg.setData(data);
            stopSelf();
            try {
                messenger.send(msg);
            } catch (RemoteException e2) {
                Log.i("error", "error");

            }
        }
    }

    /**
     * Asset counterpart of the archive download. It copies the bundled archive to savePath +
     * saveName, unzips it into contentDir, deletes the copy, inserts the ad rows and hands over to
     * loadFeedFromAssets. It is reached either directly from onHandleIntent or from the archive
     * request's onFailure.
     */
    private void loadImagesFromAssets(final String savePath, final String saveName) {
        File savefilepath = new File("./" + savePath);
        if (!savefilepath.exists()) {
            savefilepath.mkdirs();
        }

        File savefile = new File(savePath + saveName);

        if (savefile.exists()) {
            savefile.delete();
        }

        try {
            InputStream is = getAssets().open("my-archive.zip");

            Log.v("MY ARCHIVE", is.toString());

            // copyInputStreamToFile swallows its own errors, so a failed copy shows up only when
            // ZipFile cannot open the archive below, which then takes the error path.
            copyInputStreamToFile(is, savefile);

            msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("type", "changeText");
            data.putString("text", "Extracting Images");
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.i(TAG, "error sending message");
            }

            Log.v("SERVICE STATUS", "UNZIPPING");

            String filePath = contentDir.getPath() + "/teachmeanatomy.zip";
            String filePath2 = contentDir.getPath();

            File archive = new File(filePath);
            try {
                // Same extraction as the remote path. A failure sends the error text, stops the
                // service and returns before any database or feed work.
                ZipFile zipfile = new ZipFile(archive);
                for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    unzipEntry(zipfile, entry, filePath2);
                }
                zipfile.close();
            } catch (Exception e) {
                Log.e(TAG, "Error while extracting file " + archive, e);
                e.printStackTrace();
                msg = Message.obtain();
                data = new Bundle();
                data.putString("type", "changeText");
                data.putString("text", "Error, please try again");
                msg.setData(data);
                stopSelf();
                try {
                    messenger.send(msg);
                } catch (RemoteException e2) {
                    Log.i("error", "error");
                }
                return;
            }

            msg = Message.obtain();
            data = new Bundle();
            data.putString("type", "percent");
            data.putInt("percent", 90);
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e2) {
                Log.i("error", "error");
            }
            deleteZipFile(filePath);

            Log.v("SERVICE STATUS", "ALL UNZIPPED");


            Log.v("SERVICE STATUS", "DELETED OLD DATA");

            // As in the remote path, loadRealmAds commits and closes this instance itself.
            Realm realm = Realm.getDefaultInstance();

            loadRealmAds(realm);

            try {

                // An unchecked exception escaping the feed parser lands here and produces the
                // error text. For example, nextInt on a non-numeric string throws
                // NumberFormatException. The service is not stopped in this case.
                loadFeedFromAssets(savePath);
            } catch (Exception e) {
                e.printStackTrace();
                msg = Message.obtain();
                data = new Bundle();
                data.putString("type", "changeText");
                data.putString("text", "Error, please try again");
                msg.setData(data);
                try {
                    messenger.send(msg);
                } catch (RemoteException e2) {
                    Log.i("error", "error");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the bundled feed to savePath + "/feed.json" and parses it into Redirect, Post and
     * Question rows in one transaction, with the same key handling as the downloaded feed. It then
     * reports 99 percent and ends by calling loadCSSFromAssets. An IOException is printed and
     * still leads to that final call, while an unchecked exception propagates to the caller
     * instead.
     */
    private void loadFeedFromAssets(String savePath) {

        String saveName = "/feed.json";
        File savefilepath = new File("./" + savePath);

        if (!savefilepath.exists()) {
            savefilepath.mkdirs();
        }

        File savefile = new File(savePath + saveName);

        if (savefile.exists()) {
            savefile.delete();
        }

        try {

            InputStream is = getAssets().open("feed.json");

            copyInputStreamToFile(is, savefile);

            msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("type", "changeText");
            data.putString("text", "Processing text content");
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e2) {
                Log.i("error", "error");

            }

            Log.v("SERVICE STATUS", "FEED DOWNLOADED");

            try {


                Log.v("SAVE PATH", savePath + saveName);
                // After a successful copy the file already exists, so createNewFile returns false
                // and changes nothing. If the copy failed, it creates an empty file and
                // beginObject throws EOFException, an IOException handled by the catch below.
                savefile.createNewFile();

                InputStream is2 = new FileInputStream(savefile);
                InputStreamReader isr2 = new InputStreamReader(is2);
                JsonReader reader = new JsonReader(isr2);
                reader.beginObject();


                // The transaction begins only after the opening brace has been read, so an empty
                // or non-JSON file fails before any transaction is open.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // As in the remote parser, categories must be an empty array. Any element
                    // makes endArray throw IllegalStateException, which propagates to the caller.
                    if (name.equals("categories")) {
                        reader.beginArray();
                        reader.endArray();
                    } else if (name.equals("redirects")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();

                            Redirect redirect = realm.createObject(Redirect.class);

                            while (reader.hasNext()) {
                                String readerItem = reader.nextName();

                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                } else if (readerItem.equals("from")) {
                                    redirect.setFrom(reader.nextString());
                                } else if (readerItem.equals("id")) {
                                    redirect.setId(reader.nextInt());
                                } else if (readerItem.equals("to")) {
                                    redirect.setTo(reader.nextString());
                                } else {
                                    reader.skipValue();
                                }

                            }
                            reader.endObject();
                        }
                        reader.endArray();
                    } else if (name.equals("posts")) {

                        reader.peek();

                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();

                            Post post = realm.createObject(Post.class);

                            while (reader.hasNext()) {
                                String readerItem = reader.nextName();

                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                } else if (readerItem.equals("title")) {
                                    post.setTitle(reader.nextString());
                                } else if (readerItem.equals("parent")) {
                                    post.setParent(reader.nextInt());
                                } else if (readerItem.equals("numOfChildren")) {
                                    post.setNumOfChildren(reader.nextInt());
                                } else if (readerItem.equals("content")) {
                                    post.setContent(reader.nextString());
                                } else if (readerItem.equals("postId")) {
                                    post.setPostId(reader.nextInt());
                                } else if (readerItem.equals("image")) {
                                    post.setImage(reader.nextString());
                                } else if (readerItem.equals("slug")) {
                                    post.setSlug(reader.nextString());
                                } else if (readerItem.equals("sideMenu")) {
                                    post.setSideMenu(reader.nextInt());
                                } else if (readerItem.equals("menuOrder")) {
                                    post.setMenuOrder(reader.nextInt());
                                } else if (readerItem.equals("modified")) {
                                    post.setModified(reader.nextLong());
                                } else if (readerItem.equals("adCategory")) {
                                    if (reader.peek() == JsonToken.STRING) {

                                        post.setAdCategory(reader.nextString());
                                    } else {
                                        reader.skipValue();
                                    }

                                } else {
                                    reader.skipValue();
                                }

                            }
                            reader.endObject();
                        }
                        reader.endArray();
                        Log.v("SERVICE STATUS", "TABLE POST FINISHED");
                        msg = Message.obtain();
                        data = new Bundle();
                        data.putString("type", "percent");
                        data.putInt("percent", 95);
                        msg.setData(data);
                        try {
                            messenger.send(msg);
                        } catch (RemoteException e) {
                            Log.i("error", "error");
                        }
                    } else if (name.equals("questions")) {

                        int postId = 0;
                        reader.beginArray();
                        while (reader.hasNext()) {

                            reader.beginObject();

                            while (reader.hasNext()) {
                                String readerItem = reader.nextName();
                                if (readerItem.equals("postId")) {
                                    postId = reader.nextInt();
                                } else if (readerItem.equals("questions")) {
                                    reader.beginArray();

                                    while (reader.hasNext()) {

                                        // Each question object becomes a Question row tagged with
                                        // the group's current postId. The same ordering rule
                                        // applies: postId must precede questions in each group.
                                        Question question2 = realm.createObject(Question.class);

                                        reader.beginObject();
                                        while (reader.hasNext()) {

                                            String readerItem2 = reader.nextName();
                                            // Question fields here have no null check, so each
                                            // value must be one nextString accepts. Only
                                            // general_explanation recovers from a value it
                                            // rejects.
                                            if (readerItem2.equals("question")) {
                                                question2.setQuestion(reader.nextString());
                                            } else if (readerItem2.equals("question_image")) {
                                                question2.setQuestionImage(reader.nextString());
                                            } else if (readerItem2.equals("option_1")) {
                                                question2.setOption1(reader.nextString());
                                            } else if (readerItem2.equals("option_1_explanation")) {
                                                question2.setOption1Explanation(reader.nextString());
                                            } else if (readerItem2.equals("option_2")) {
                                                question2.setOption2(reader.nextString());
                                            } else if (readerItem2.equals("option_2_explanation")) {
                                                question2.setOption2Explanation(reader.nextString());
                                            } else if (readerItem2.equals("option_3")) {
                                                question2.setOption3(reader.nextString());
                                            } else if (readerItem2.equals("option_3_explanation")) {
                                                question2.setOption3Explanation(reader.nextString());
                                            } else if (readerItem2.equals("option_4")) {
                                                question2.setOption4(reader.nextString());
                                            } else if (readerItem2.equals("option_4_explanation")) {
                                                question2.setOption4Explanation(reader.nextString());
                                            } else if (readerItem2.equals("general_explanation")) {
                                                // nextString throws IllegalStateException without
                                                // consuming a value it rejects, such as null, an
                                                // object or an array. skipValue then consumes that
                                                // value, and the field is stored as empty text so
                                                // parsing continues with the next key.
                                                try {
                                                    question2.setGeneralExplanation(reader.nextString());
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                    reader.skipValue();
                                                    question2.setGeneralExplanation("");
                                                }
                                            } else if (readerItem2.equals("correct_answer")) {
                                                question2.setCorrectAnswer(reader.nextString());
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                        question2.setPostId(postId);
                                        reader.endObject();
                                    }
                                    reader.endArray();
                                }

                            }
                            reader.endObject();
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                reader.close();

                // Rows become visible to other Realm instances only at this commit.
                realm.commitTransaction();
                realm.close();
            } catch (IOException e) {

                e.printStackTrace();
            }

            Log.v("SERVICE STATUS", "FEED COMPLETE");

            // 99 is sent once the feed step is over, whether or not parsing finished.
            msg = Message.obtain();
            data = new Bundle();
            data.putString("type", "percent");
            data.putInt("percent", 99);
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.i(TAG, "error sending message");
            }

            msg = Message.obtain();
            data = new Bundle();
            data.putString("type", "changeText");
            data.putString("text", "Finalising");
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.i(TAG, "Error sending message");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Also reached after either IOException above, so completion is still reported through
        // loadCSSFromAssets.
        loadCSSFromAssets();

    }

    /**
     * Final step of the asset chain and of the stylesheet fallback in the remote chain. It copies
     * the bundled stylesheet into the content directory, then reports 100 percent, sets firstLoad
     * and sends fromAssets followed by finish. Copy errors are only printed, so the completion
     * messages go out even when the stylesheet is missing.
     */
    private void loadCSSFromAssets() {

        File txt = new File(contentDir.getPath());

        if (!txt.exists()) {
            txt.mkdir();
        }

        File txt2 = new File(txt + "/teachmeanatomy.css");

        try {
            InputStream is = getAssets().open("CSSpost.css");

            // An existing stylesheet file is truncated by FileOutputStream inside the copy, so the
            // bundled copy replaces it.
            copyInputStreamToFile(is, txt2);

            msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("type", "changeText");
            data.putString("text", "Finalising");
            msg.setData(data);

            Log.v("SERVICE STATUS", "GOT CSS");
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Log.i(TAG, "Error sending message");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent unconditionally after the copy attempt, so the caller sees 100 percent even when
        // earlier asset steps only printed their errors.
        msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("type", "percent");
        data.putInt("percent", 100);
        msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.i(TAG, "error sending message");
        }
        Log.v("SUCCESS", "ALL DONE");

        // firstLoad is set on this path too, including after an earlier feed or stylesheet error
        // that was only printed.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putBoolean("firstLoad", true);

        prefsEditor.apply();

        msg = Message.obtain();
        data = new Bundle();
        // fromAssets is sent both for a fully bundled load and when only the stylesheet fell back
        // after a network load. It does not mean every piece came from assets.
        data.putString("type", "fromAssets");

        msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e2) {
            Log.i(TAG, "Error sending message");
        }

        msg = Message.obtain();
        data = new Bundle();
        data.putString("type", "finish");

        msg.setData(data);

        Log.v("SERVICE STATUS", "FINAL");
        try {
            messenger.send(msg);
        } catch (RemoteException e2) {
            Log.i(TAG, "Error sending message");
        }
    }

    /**
     * Copies in 1 KB chunks and closes both streams once read returns -1. Any exception is printed
     * and swallowed, so callers get no signal and the target file can be missing or partial; the
     * next step detects that when it opens the file.
     */
    private void copyInputStreamToFile(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result of delete is ignored. A leftover archive is removed together with the content
     * directory on the next reset in onHandleIntent.
     */
    private void deleteZipFile(String filePath) {
        File fdelete = new File(filePath);
        fdelete.delete();
    }

    /**
     * Writes one archive entry under outputDir, creating directories as needed. It can throw
     * IOException on read or write errors, and createDir can throw RuntimeException. Both callers
     * catch Exception around the loop, so either one ends extraction with the error text.
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry,
                            String outputDir) throws IOException {

        // Skip entries whose name would resolve outside the output directory
        String basePath = new File(outputDir).getCanonicalPath();
        String targetPath = new File(outputDir, entry.getName()).getCanonicalPath();
        // Canonical paths resolve ".." and symbolic links before the check. Appending the
        // separator stops a sibling with a longer name from passing: with base /x/content, an
        // entry resolving to /x/contentX/a starts with /x/content but not /x/content/, so it is
        // skipped, as is ../a, which resolves to /x/a.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            Log.w(TAG, "Skipping entry outside of target dir " + entry.getName());
            return;
        }

        // Directory entries only create the directory. File entries below also create any missing
        // parent, since an archive need not list a directory before the files in it.
        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            // The finally block runs the closes even when the copy throws, before the exception
            // reaches the caller.
            inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            IOUtils.copy(inputStream, outputStream);

        } finally {

            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }

    }

    /**
     * Returns at once for an existing path. Otherwise mkdirs creates every missing level, and a
     * false result becomes a RuntimeException that the unzip loops turn into the error text.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }

        Log.v(TAG, "Creating dir " + dir.getName());
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Deletes every Post, Question, AdType and Redirect row in one transaction. The queries run
     * before the transaction opens, and the deletes run inside it, because Realm only allows
     * changes within a write transaction. Only RealmError is caught, so any other exception here
     * escapes onHandleIntent before any loading starts.
     */
    private void clearDataBase() {
        //CLEARING EXISTING DATA
        try {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<Post> postClear = realm.where(Post.class).findAll();
            RealmResults<Question> questionClear = realm.where(Question.class).findAll();
            RealmResults<AdType> adTypeClear = realm.where(AdType.class).findAll();
            RealmResults<Redirect> redirectClear = realm.where(Redirect.class).findAll();
            realm.beginTransaction();
            postClear.deleteAllFromRealm();
            questionClear.deleteAllFromRealm();
            adTypeClear.deleteAllFromRealm();
            redirectClear.deleteAllFromRealm();
            realm.commitTransaction();
            realm.close();

            Log.v("SERVICE STATUS", "Database cleared");
        } catch (RealmError e) {
            e.printStackTrace();
        }
    }
}
