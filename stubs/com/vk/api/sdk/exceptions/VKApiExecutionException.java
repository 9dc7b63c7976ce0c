// Stand-in for the VK SDK's VKApiExecutionException: an API error with its code.
package com.vk.api.sdk.exceptions;

public class VKApiExecutionException extends Exception {
	private final int code;
	private final String apiMethod;
	private final String errorMsg;

	public VKApiExecutionException(int code, String apiMethod, String errorMsg) {
		super(code + ": " + errorMsg);
		this.code = code;
		this.apiMethod = apiMethod;
		this.errorMsg = errorMsg;
	}

	public int getCode() {
		return code;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getDetailMessage() {
		return "method " + apiMethod + ": " + errorMsg;
	}
}
