/*
 * Hooks a request calls before it runs, with its response on the worker thread, and with its
 * status afterwards.
 */
package com.quateno.admin;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public interface Callbacks {

    void preexecute(String url);

    void processResponse(HttpResponse response, String url);

    void postexecute(String url, int responseCode);

    HttpPost preparePostData(String url, HttpPost request);
}
