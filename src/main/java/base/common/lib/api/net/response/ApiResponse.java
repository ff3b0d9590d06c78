/*
 * Holds an answer's status (code, sub-code and message), fixed at construction, and a result that
 * is set afterwards. Success depends on code 0 alone, whatever the sub-code is.
 */
package base.common.lib.api.net.response;

/** A profile API answer: code 0 is success. */
public class ApiResponse<T> {
    private final int code;
    private final int subCode;
    private final String msg;
    /**
     * This field is not final: it stays null until setResult is called.
     */
    private T result;

    public ApiResponse(int code, int subCode, String msg) {
        this.code = code;
        this.subCode = subCode;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getRetCode() {
        return code;
    }

    public int getErrCode() {
        return subCode;
    }

    public String getMessage() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
