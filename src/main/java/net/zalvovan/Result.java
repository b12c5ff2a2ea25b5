package net.zalvovan;

/**
 * Outcome of an SDK call: a code (0 is success) and a message. Errors from an outside SDK carry
 * that SDK's domain and code, and never count as success.
 */
public class Result {
    private static final String ZALVOVAN_DOMAIN = "ZALVOVAN_DOMAIN";

    private String domain;
    private int code;
    private String message;

    /**
     * This constructor always uses the SDK's own domain, so new Result(0, ...) counts as success.
     */
    public Result(int code, String message) {
        this(ZALVOVAN_DOMAIN, code, message);
    }

    public Result(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        // Both checks are needed. An outside SDK's code 0 carries another domain and is still a
        // failure.
        return ZALVOVAN_DOMAIN.equals(domain) && code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return "Result{Domain=" + domain + ", Code=" + code + ", Message=" + message + "}";
    }
}
