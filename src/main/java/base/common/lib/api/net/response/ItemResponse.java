package base.common.lib.api.net.response;

/** An answer carrying one item. */
public class ItemResponse<T> extends ApiResponse<T> {
    public ItemResponse(int code, int subCode, String msg) {
        super(code, subCode, msg);
    }

    public void setResultWithoutTotal(T result) {
        setResult(result);
    }
}
