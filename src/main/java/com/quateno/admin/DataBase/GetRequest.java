/*
 * Runs one HTTP GET on an AsyncTask that starts itself in the constructor, so creating the object
 * is enough. The callbacks get preexecute on the main thread, then processResponse on the worker
 * thread with a buffered response, then postexecute on the main thread with the status code. An
 * IOException is logged and postexecute is skipped.
 */
package com.quateno.admin.DataBase;

import android.content.Context;
import android.os.AsyncTask;

import com.quateno.admin.Callbacks;
import com.quateno.admin.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

public class GetRequest extends AsyncTask<Void, Void, Integer> {

    private Callbacks callbacks;
    private String url;

    public GetRequest(Callbacks callbacks, String url, Context context) {
        this.callbacks = callbacks;
        this.url = url;
        // AsyncTask requires execute to be called on the main thread, and each instance can run
        // only once.
        execute();
    }

    @Override
    protected void onPreExecute() {
        callbacks.preexecute(url);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // java.net.URI refuses the '|' of the fields lists; the callbacks get the url as given
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url.replace("|", "%7C")));
            // buffered: processResponse may read it twice
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
            callbacks.processResponse(response, url);
            return response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            Utils.log("GetRequest", url + ": " + e);
            // Null marks a failure for onPostExecute.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        if (responseCode != null) {
            callbacks.postexecute(url, responseCode);
        }
    }
}
