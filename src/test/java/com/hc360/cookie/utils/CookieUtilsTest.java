/*
 * Checks how CookieUtils.getExpiryCookie rewrites an index cookie's text for one domain and key. A
 * missing entry is appended, a positive expiry replaces the stored one, and "0" or an empty expiry
 * drops the entry. Entries match only on their exact domain and key text.
 */
package com.hc360.cookie.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CookieUtilsTest {

	/**
	 * Id 'xxx', then two entries, each '#1#' domain '#2#' key '#2#' expiry.
	 */
	private static final String INDEX = "xxx#1#portal.example#2#Test1#2#1111#1#portal.example#2#Test2#2#2222";

	private static String expiry(String key, String exprity) {
		return CookieUtils.getExpiryCookie("portal.example", key, INDEX, exprity).getValue();
	}

	@Test
	public void missingEntryIsAppended() {
		assertEquals(INDEX + "#1#portal.example#2#Test3#2#3333", expiry("Test3", "3333"));
	}

	@Test
	public void positiveExpiryReplacesTheOldOne() {
		assertEquals("xxx#1#portal.example#2#Test1#2#5#1#portal.example#2#Test2#2#2222", expiry("Test1", "5"));
		assertEquals("xxx#1#portal.example#2#Test1#2#1111#1#portal.example#2#Test2#2#6", expiry("Test2", "6"));
	}

	@Test
	public void zeroOrEmptyExpiryRemovesTheEntry() {
		assertEquals("xxx#1#portal.example#2#Test2#2#2222", expiry("Test1", "0"));
		assertEquals("xxx#1#portal.example#2#Test1#2#1111", expiry("Test2", ""));
	}

	@Test
	public void entriesAreMatchedAsWholeText() {
		// The sub-domain entry must not match portal.example, and the key's parentheses must be
		// taken as plain text.
		String index = "xxx#1#sub.portal.example#2#Test1#2#1111#1#portal.example#2#total(usd)#2#2222";
		assertEquals(index + "#1#portal.example#2#Test1#2#5",
				CookieUtils.getExpiryCookie("portal.example", "Test1", index, "5").getValue());
		assertEquals("xxx#1#sub.portal.example#2#Test1#2#1111",
				CookieUtils.getExpiryCookie("portal.example", "total(usd)", index, "0").getValue());
		// an entry left with an empty expiry, as delCookie leaves for a key the index lacked
		assertEquals("xxx#1#portal.example#2#Test1#2#5",
				CookieUtils.getExpiryCookie("portal.example", "Test1", "xxx#1#portal.example#2#Test1#2#", "5").getValue());
	}
}
