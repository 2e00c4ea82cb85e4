package com.nordanix.plugins.aads.util;

import com.google.common.base.Splitter;

import java.util.List;

public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Parses a comma-separated list: names are trimmed and empty ones dropped, so "" gives an empty
	 * list.
	 */
	public static List<String> parseList(String list) {
		return Splitter.on(',').trimResults().omitEmptyStrings().splitToList(list);
	}
}
