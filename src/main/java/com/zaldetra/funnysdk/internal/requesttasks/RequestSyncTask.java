/*
 * Holds the parts of one HTTP request and runs it synchronously on a ChannelServiceHttpClient,
 * choosing the client call by the requestMethod string. Each constructor fills only one payload
 * field, postData or body, and leaves the other null.
 */
package com.zaldetra.funnysdk.internal.requesttasks;

import android.net.Uri;

import com.zaldetra.funnysdk.FunnyApiResponse;
import com.zaldetra.funnysdk.internal.nwclient.core.ChannelServiceHttpClient;
import com.zaldetra.funnysdk.internal.nwclient.core.ResponseDataParser;

import java.util.Map;

public class RequestSyncTask<T>
{
    Uri uri;
    Map<String,String> headers;
    String postData;
    Map<String, String> body;
    ResponseDataParser<T> responseDataParser;
    ChannelServiceHttpClient httpClient;
    String requestMethod;

    public RequestSyncTask(ChannelServiceHttpClient httpClient, Uri uri, Map<String,String> headers, String postData, ResponseDataParser<T> responseDataParser, String requestMethod) {
        this.uri = uri;
        this.headers = headers;
        this.postData = postData;
        this.responseDataParser = responseDataParser;
        this.httpClient = httpClient;
        this.requestMethod = requestMethod;
    }

    public RequestSyncTask(ChannelServiceHttpClient httpClient, Uri uri, Map<String, String> headers, Map<String,String> body, ResponseDataParser<T> responseDataParser, String requestMethod) {
        this.uri = uri;
        this.headers = headers;
        this.body = body;
        this.responseDataParser = responseDataParser;
        this.httpClient = httpClient;
        this.requestMethod = requestMethod;
    }

    public FunnyApiResponse<T> execute()
    {
        // "post" and the GET fallback both send the body map, and any other string, including
        // "get", takes the GET branch; a null requestMethod throws NullPointerException here.
        if(requestMethod.equals("post")) {
            return httpClient.post(uri, headers, body, responseDataParser);
        }
        else if(requestMethod.equals("postWithJson")) {
            // Only this branch reads postData, so it needs the String-payload constructor.
            return httpClient.postWithJson(uri, headers, postData, responseDataParser);
        }else
        {
            return httpClient.get(uri, headers, body, responseDataParser);
        }
    }
}
