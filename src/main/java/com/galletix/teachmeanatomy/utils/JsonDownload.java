/*
 * Runs the content refresh as an AsyncTask: doInBackground does all network and Realm work on the
 * worker thread and returns a status string, while onPostExecute closes the Realm if it is still
 * open and logs that status. The Realm lives in a field so both methods reach the same instance;
 * doInBackground closes it itself on success. The feed is read with a streaming JsonReader rather
 * than loaded whole, and each Post or Question is committed in its own transaction as soon as its
 * object has been read.
 */
package com.galletix.teachmeanatomy.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.galletix.teachmeanatomy.realms.AdType;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Question;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Replaces the local Post, Question and AdType tables. Once the feed request is answered, it clears
 * them, reseeds the fixed AdType list, then streams the feed into Realm. The result is "success"
 * or "Error".
 */
public class JsonDownload extends AsyncTask<String,Integer,String> {

    private Context context;
    private Realm realm;

    /**
     * Only stores the Context; the Realm is opened later, on the worker thread.
     */
    protected JsonDownload(Context c) {
        context = c;
    }

    protected String doInBackground(String... strings) {
        String result = "";
        // Opens the default Realm unless the field already holds an open instance.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        HttpURLConnection httppost = null;
        try {
            // The feed URL is fixed; the String arguments passed to execute are not read.
            URL url = new URL("https://content-host.example/feed.json");
            URLConnection conn = url.openConnection();
            httppost = (HttpURLConnection) conn;
            httppost.setDoInput(true);
            httppost.setRequestMethod("POST");
            // The request is a POST with no body; getResponseCode sends it and waits for the
            // status, and getInputStream throws an IOException for an error status, so the tables
            // below are not touched in that case.
            httppost.getResponseCode();
            InputStream in = httppost.getInputStream();
            //clear all tables
            RealmResults<Post> p = realm.where(Post.class).findAll();
            RealmResults<Question> q = realm.where(Question.class).findAll();
            RealmResults<AdType> ad = realm.where(AdType.class).findAll();
            // The clear is committed once the server has answered with the feed. If the request
            // fails, the tables stay as they were; if parsing fails, they keep only the reseeded
            // AdTypes and whatever was committed before the failure.
            realm.beginTransaction();
            // The three result sets were queried before the transaction and are cleared inside it,
            // so every row of all three tables goes in one commit.
            p.clear();
            q.clear();
            ad.clear();
            realm.commitTransaction();
            //reinstate ad array
            realm.beginTransaction();
            // All 21 code and name pairs are written in one transaction, so either all of them or
            // none are stored.
            AdType adtype = realm.createObject(AdType.class);
            adtype.setCode("s45");
            adtype.setName("surgery");
            AdType adtype2 = realm.createObject(AdType.class);
            adtype2.setCode("r43");
            adtype2.setName("rheumatology");
            AdType adtype3 = realm.createObject(AdType.class);
            adtype3.setCode("r41");
            adtype3.setName("radiology");
            AdType adtype4 = realm.createObject(AdType.class);
            adtype4.setCode("c3");
            adtype4.setName("cardiology");
            AdType adtype5 = realm.createObject(AdType.class);
            adtype5.setCode("p40");
            adtype5.setName("pulmonology");
            AdType adtype6 = realm.createObject(AdType.class);
            adtype6.setCode("d5");
            adtype6.setName("dermatology");
            AdType adtype7 = realm.createObject(AdType.class);
            adtype7.setCode("p37");
            adtype7.setName("proctology");
            AdType adtype8 = realm.createObject(AdType.class);
            adtype8.setCode("e7");
            adtype8.setName("endocrinology");
            AdType adtype9 = realm.createObject(AdType.class);
            adtype9.setCode("p35");
            adtype9.setName("podiatry");
            AdType adtype10 = realm.createObject(AdType.class);
            adtype10.setCode("g10");
            adtype10.setName("gastroenterology");
            AdType adtype11 = realm.createObject(AdType.class);
            adtype11.setCode("h13");
            adtype11.setName("hematology");
            AdType adtype12 = realm.createObject(AdType.class);
            adtype12.setCode("h14");
            adtype12.setName("hepatology");
            AdType adtype13 = realm.createObject(AdType.class);
            adtype13.setCode("n21");
            adtype13.setName("nephrology");
            AdType adtype14 = realm.createObject(AdType.class);
            adtype14.setCode("n22");
            adtype14.setName("neurologicalsurgery");
            AdType adtype15 = realm.createObject(AdType.class);
            adtype15.setCode("n23");
            adtype15.setName("neurology");
            AdType adtype16 = realm.createObject(AdType.class);
            adtype16.setCode("o24");
            adtype16.setName("obgyn");
            AdType adtype17 = realm.createObject(AdType.class);
            adtype17.setCode("o26");
            adtype17.setName("opthalmology");
            AdType adtype18 = realm.createObject(AdType.class);
            adtype18.setCode("o27");
            adtype18.setName("orthopedic");
            AdType adtype19 = realm.createObject(AdType.class);
            adtype19.setCode("o28");
            adtype19.setName("otolaryngology");
            AdType adtype20 = realm.createObject(AdType.class);
            adtype20.setCode("u47");
            adtype20.setName("urology");
            AdType adtype21 = realm.createObject(AdType.class);
            adtype21.setCode("v48");
            adtype21.setName("vascular");
            realm.commitTransaction();
            // The feed must be a single JSON object; its top-level keys may come in any order.
            JsonReader reader = new JsonReader(new InputStreamReader(in));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // categories is expected to be an empty array: the reader closes it straight away,
                // so any element makes endArray throw and the task returns "Error".
                if (name.equals("categories")) {
                    reader.beginArray();
                    reader.endArray();
                } else if (name.equals("posts")) {
                    reader.peek();
                    // Each element of posts is an object whose fields go into a newly created Post
                    // inside its own transaction; the Post row exists even when the object has
                    // none of the known keys.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        realm.beginTransaction();
                        Post item = realm.createObject(Post.class);
                        while (reader.hasNext()) {
                            String nm = reader.nextName();
                            // A null value leaves the field at its default and is consumed with
                            // skipValue, so the reader stays in step for the next name.
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                continue;
                            }
                            if (nm.equals("title")) {
                                item.setTitle(reader.nextString());
                                continue;
                            }
                            if (nm.equals("parent")) {
                                item.setParent(reader.nextInt());
                                continue;
                            }
                            if (nm.equals("numOfChildren")) {
                                item.setNumOfChildren(reader.nextInt());
                                continue;
                            }
                            if (nm.equals("content")) {
                                item.setContent(reader.nextString());
                                continue;
                            }
                            if (nm.equals("postId")) {
                                item.setPostId(reader.nextInt());
                                continue;
                            }
                            if (nm.equals("image")) {
                                item.setImage(reader.nextString());
                                continue;
                            }
                            if (nm.equals("sideMenu")) {
                                item.setSideMenu(reader.nextInt());
                                continue;
                            }
                            if (nm.equals("menuOrder")) {
                                item.setMenuOrder(reader.nextInt());
                                continue;
                            }
                            // modified is read as a long while the other numeric fields are ints;
                            // a value that does not fit an int makes nextInt throw.
                            if (nm.equals("modified")) {
                                item.setModified(reader.nextLong());
                                continue;
                            }
                            // adCategory is kept only when it is a string; any other non-null
                            // value, such as a number or an array, is skipped.
                            if (nm.equals("adCategory")) {
                                if (reader.peek() == JsonToken.STRING) {
                                    item.setAdCategory(reader.nextString());
                                } else {
                                    reader.skipValue();
                                }
                                continue;
                            }
                            // Keys not listed above are skipped along with their whole value.
                            reader.skipValue();
                        }
                        realm.commitTransaction();
                        reader.endObject();
                    }
                    reader.endArray();
                } else if (name.equals("questions")) {
                    // post_id lives outside the group loop and changes only when a group's postId
                    // key is read, so each question takes the last postId seen: postId must come
                    // before questions within a group, otherwise those questions get the previous
                    // group's ID, or 0 in the first group.
                    int post_id = 0;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String groupKey = reader.nextName();
                            if (groupKey.equals("postId")) {
                                post_id = reader.nextInt();
                            } else if (groupKey.equals("questions")) {
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    // Each question is created and committed in its own
                                    // transaction, and its postId is set only after all of its
                                    // fields have been read.
                                    realm.beginTransaction();
                                    Question ques = realm.createObject(Question.class);
                                    reader.beginObject();
                                    // Null values and keys not listed below are skipped.
                                    while (reader.hasNext()) {
                                        String key = reader.nextName();
                                        if (reader.peek() == JsonToken.NULL) {
                                            reader.skipValue();
                                        } else if (key.equals("question")) {
                                            ques.setQuestion(reader.nextString());
                                        } else if (key.equals("question_image")) {
                                            ques.setQuestionImage(reader.nextString());
                                        } else if (key.equals("option_1")) {
                                            ques.setOption1(reader.nextString());
                                        } else if (key.equals("option_1_explanation")) {
                                            ques.setOption1Explanation(reader.nextString());
                                        } else if (key.equals("option_2")) {
                                            ques.setOption2(reader.nextString());
                                        } else if (key.equals("option_2_explanation")) {
                                            ques.setOption2Explanation(reader.nextString());
                                        } else if (key.equals("option_3")) {
                                            ques.setOption3(reader.nextString());
                                        } else if (key.equals("option_3_explanation")) {
                                            ques.setOption3Explanation(reader.nextString());
                                        } else if (key.equals("option_4")) {
                                            ques.setOption4(reader.nextString());
                                        } else if (key.equals("option_4_explanation")) {
                                            ques.setOption4Explanation(reader.nextString());
                                        } else if (key.equals("correct_answer")) {
                                            ques.setCorrectAnswer(reader.nextString());
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    ques.setPostId(post_id);
                                    reader.endObject();
                                    realm.commitTransaction();
                                }
                                reader.endArray();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    // Top-level keys other than categories, posts and questions are skipped whole.
                    reader.skipValue();
                }
            }
            reader.endObject();
            // On success the stream and the Realm are closed here, so onPostExecute finds the
            // Realm already closed.
            in.close();
            realm.close();
            Log.v("DONE","DONE");
            result = "success";
        } catch (Exception e) {
            // Any exception, whether from the connection, the JSON reader or Realm, ends in
            // "Error" and leaves the Realm for onPostExecute to close.
            e.printStackTrace();
            result = "Error";
        } finally {
            // The connection is released on both the success and the error path.
            if (httppost != null) {
                httppost.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Closes the Realm only when doInBackground has not already done so.
        if(!realm.isClosed()) {
            realm.close();
        }
        Log.v("result",result);
    }
}
