/*
 * Stand-in for the Facebook SDK 3.x class com.facebook.RequestBatch (the SDK is not here). The
 * requests are answered in memory and their callbacks arrive on the main looper.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
    private final List<Request> requests = new ArrayList<Request>();

    /** No network here, so nothing can time out. */
    public void setTimeout(int timeoutInMilliseconds) {
    }

    public boolean add(Request request) {
        return requests.add(request);
    }

    /**
     * Returns nothing, unlike the SDK, whose executeAsync returns a RequestAsyncTask.
     */
    public void executeAsync() {
        for (final Request request : requests) {
            FacebookStandIn.post(request::run);
        }
    }
}
