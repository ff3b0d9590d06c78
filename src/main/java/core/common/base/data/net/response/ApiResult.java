package core.common.base.data.net.response;

/** The answer of one API call: whether it succeeded, its message and its body text. */
public class ApiResult {
    private final boolean success;
    private final String message;
    private final String text;

    public ApiResult(boolean success, String message, String text) {
        this.success = success;
        this.message = message;
        this.text = text;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String text() {
        return text;
    }
}
