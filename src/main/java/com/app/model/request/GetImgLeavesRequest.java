/*
 * Paged request holding a page number and a page size; the constructor stores both as given,
 * without range checks.
 */
package com.app.model.request;

public class GetImgLeavesRequest {
	private int pageNum;
	private int pageSize;

	public GetImgLeavesRequest(int pageNum, int pageSize) {
		this.pageNum = pageNum;
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
