/*
 * Replacement for the com.google.resting library, which no registry serves: the request
 * parameters that Resting sends as the query of its GET.
 */
package com.google.resting.component;

import java.util.Map;

public interface RequestParams {
	void add(String name, String value);

	Map<String, String> getParams();
}
