// Stand-in for the VK SDK's VKRequest: an API method with its parameters.
package com.vk.api.sdk.requests;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest<T> {
	private final String method;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * requestApiVersion is ignored here, while in the VK SDK it sets the API version the request
	 * is sent with.
	 */
	public VKRequest(String method, String requestApiVersion) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public VKRequest<T> addParam(String name, String value) {
		if (value != null) {
			params.put(name, value);
		}
		return this;
	}

	public VKRequest<T> addParam(String name, int value) {
		params.put(name, Integer.toString(value));
		return this;
	}

	public VKRequest<T> addParam(String name, long value) {
		params.put(name, Long.toString(value));
		return this;
	}

	public VKRequest<T> addParam(String name, int[] values) {
		params.put(name, TextUtils.join(",", Arrays.stream(values).boxed().toArray()));
		return this;
	}

	public VKRequest<T> addParam(String name, Object[] values) {
		params.put(name, TextUtils.join(",", values));
		return this;
	}
}
