/*
 * Extends ApiResponse with a total count. setResultWithoutTotal stores the result through
 * setResult and does not touch totalCount.
 */
package base.common.lib.api.net.response;

/** An answer carrying one item. */
public class ItemResponse<T> extends ApiResponse<T> {
    private int totalCount;

    public ItemResponse(int code, int subCode, String msg) {
        super(code, subCode, msg);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setResultWithoutTotal(T result) {
        setResult(result);
    }
}
