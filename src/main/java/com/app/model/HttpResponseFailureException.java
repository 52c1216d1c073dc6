/*
 * Checked exception that keeps an error code and an error text beside the detail message that
 * getMessage() returns.
 */
package com.app.model;

/**
 * 网络请求失败（网络不可用、请求异常）
 */
public class HttpResponseFailureException extends Exception {

	private static final long serialVersionUID = 3870716542297612604L;
	/**
	 * errorCode and errorMsg are set only by the constructor and have no setters.
	 */
	private int errorCode;
	private String errorMsg;

	/**
	 * @param detail 异常详情，作为 getMessage()
	 * @param flag 调用方传入，未使用
	 */
	public HttpResponseFailureException(int errorCode, String errorMsg, String detail, boolean flag) {
		super(detail);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

}
