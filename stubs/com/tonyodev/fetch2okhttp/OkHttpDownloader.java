// Stand-in for the unserved Fetch download library, written from the app's calls.
package com.tonyodev.fetch2okhttp;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttp downloader: opens the GET requests the download engine reads from.
 */
public class OkHttpDownloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Opens a GET on the URL with the given headers. The caller closes the response.
     */
    public Response open(String url, Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        return client.newCall(request.build()).execute();
    }
}
