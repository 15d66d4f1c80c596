/*
 * Replacement for the com.google.resting library, which no registry serves: parameters kept in
 * the order they are added.
 */
package com.google.resting.component.impl;

import com.google.resting.component.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

public class BasicRequestParams implements RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	@Override
	public void add(String name, String value) {
		params.put(name, value);
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}
}
