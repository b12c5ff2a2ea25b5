package net.zalvovan.core;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The client HttpAsyncTask sends its requests with: Apache's default client, set up per request.
 */
public class NMHttpClient extends DefaultHttpClient {
    /**
     * Adds nothing to DefaultHttpClient, so its default parameters and connection handling apply.
     */
    public NMHttpClient() {
        super();
    }
}
