/*
 * Turns an RxJava error into a callback on a ResultListener: accept forwards to onError, which
 * calls handleError. An HTTP 401 goes to onFailure as a message string, while HTTP 410 and every
 * other error go to onApiError as an ApiError with a message and a code. A handled flag turns
 * later errors into no-ops once a branch that reaches the end has run.
 */
package melnevex.lib.net.error;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;

public class ApiErrorConsumer<T> implements Consumer<Throwable> {
    private   ResultListener<T> callback;
    @Override
    public void accept(Throwable throwable) throws Exception {
        this.onError(throwable);
    }

    public ApiErrorConsumer(ResultListener<T> callback) {
        this.callback = callback;
    }

    /**
     * Set only at the end of handleError; the 401 and 410 branches return before it, so they do
     * not stop later errors from being handled.
     */
    private boolean handled = false;


    public void handleError(Throwable throwable) {
        if (handled) {
            return;
        }

        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            int code = httpException.code();
            if (code == 401) {
                ApiError apiError = new ApiError();
                String message = "";
                // The message is taken from the "message" key of the "error" value, which is
                // parsed again as JSON; a body that is empty, is not JSON or lacks those keys
                // falls back to the HttpException message.
                try {
                    message = ((HttpException) throwable).response().errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        try {
                            JSONObject eo = new JSONObject(jsonObject.getString("error"));
                            apiError.setErrorMessage(eo.getString("message"));
                        } catch (JSONException _e) {
                            _e.printStackTrace();
                            apiError.setErrorMessage(httpException.getMessage());
                        }
                    } catch (JSONException _e) {
                        _e.printStackTrace();
                        apiError.setErrorMessage(httpException.getMessage());
                    }
                } else {
                    apiError.setErrorMessage(httpException.getMessage());
                }
                apiError.setCode(httpException.code());
                apiError.getErrorMessage();
                // Only the message reaches the listener here; the code set above is not passed on.
                callback.onFailure("" + apiError.getErrorMessage());
                return;
            } else if (code == 410) {
                ApiError apiError = new ApiError();
                String message = "";
                // Same message extraction as the 401 branch, but the result goes to onApiError
                // with the code instead of to onFailure.
                try {
                    message = ((HttpException) throwable).response().errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        try {
                            JSONObject eo = new JSONObject(jsonObject.getString("error"));
                            apiError.setErrorMessage(eo.getString("message"));
                        } catch (JSONException _e) {
                            _e.printStackTrace();
                            apiError.setErrorMessage(httpException.getMessage());
                        }
                    } catch (JSONException _e) {
                        _e.printStackTrace();
                        apiError.setErrorMessage(httpException.getMessage());
                    }
                } else {
                    apiError.setErrorMessage(httpException.getMessage());
                }
                apiError.setCode(httpException.code());
                callback.onApiError(apiError);
                return;
            }


            // Other HTTP codes pass the raw error body as the message, or the exception message
            // when there is no body; a failure while reading it falls back to the exception
            // message with the same code.
            try {
                ResponseBody responseBody = httpException.response().errorBody();
                String errorMessage = responseBody != null ? responseBody.string() : throwable.getMessage();
                ApiError apiError = new ApiError(errorMessage, code);
                callback.onApiError(apiError);
            } catch (IOException | NullPointerException | IllegalStateException e) {
                callback.onApiError(new ApiError(throwable.getMessage(), code));
            }
        } else if (throwable != null) {
            callback.onApiError(new ApiError(throwable.getMessage(), 0));
        } else {
            callback.onApiError(new ApiError("", 0));
        }
        handled = true;
    }
    public void onError(Throwable throwable) throws Exception {
        handleError(throwable);
    }
}
