/*
 * Gson result of a call. isSuccess is false when absent, and getMessage stores and returns
 * "Unknown error" when no message came.
 */
package app.auth.model;

public class Status {

    @com.google.gson.annotations.SerializedName("isSuccess")
    private boolean isSuccess;

    @com.google.gson.annotations.SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        if (message == null) {
            message = "Unknown error";
        }
        return message;
    }
}
