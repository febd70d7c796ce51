package com.hc360.cookie.utils;

import java.util.UUID;

/**
 * Makes the id of a new index: 32 hex digits, never holding '#', which separates the index
 * cookie's entries.
 */
public class HCUUID {

	public String createUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
