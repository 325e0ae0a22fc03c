// Stand-in for the Weibo SDK's request parameters (obfuscated name kept).
package com.weibo.sdk.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class j {
	public final Map<String, String> values = new LinkedHashMap<String, String>();

	public void a(String key, String value) {
		values.put(key, value);
	}
}
