/*
 * Makes the result a List of T and adds paging fields (page id, page number, page size, count and
 * total) that callers set one by one. None of these fields is derived from the list, so the list's
 * size and getCount can differ unless the caller keeps them in step.
 */
package base.common.lib.api.net.response;

import java.util.List;

/** An answer carrying one page of a list and the list's total. */
public class ListResponse<T> extends ApiResponse<List<T>> {
    private int pageId;
    private int pageNo;
    private int pageSize;
    private int count;
    private int totalCount;

    public ListResponse(int code, int subCode, String msg) {
        super(code, subCode, msg);
    }

    @Override
    public void setResult(List<T> result) {
        super.setResult(result);
    }

    public int getPageId() { return pageId; }
    public void setPageId(int pageId) { this.pageId = pageId; }
    public int getPageNo() { return pageNo; }
    public void setPageNo(int pageNo) { this.pageNo = pageNo; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
}
