package app.auth.model;

public class Status {

    @com.google.b.a.c_2(a = "isSuccess")
    private boolean isSuccess;

    @com.google.b.a.c_2(a = "message")
    private String message;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        // A missing message reads as "Unknown error", and the field keeps that value.
        if (message == null) {
            message = "Unknown error";
        }
        return message;
    }
}
