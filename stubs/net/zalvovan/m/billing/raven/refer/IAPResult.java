/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): the result of
 * an IAP call; response 0 is success.
 */
package net.zalvovan.m.billing.raven.refer;

public class IAPResult {

    private final int response;

    private final String message;

    IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
