/*
 * Shared constants: the index cookie's name, the parent domain used as the default and for the
 * cookie, and the MmtLogHelper interface id.
 */
package com.hc360.cookie.comm;

public class CookieComm {
	// cookie name
	public static final String INDEX_COOKIE_NAME = "hckIndex";
	
	public static final String INDEX_COOKIE_TMP = "hcktemp";
	
	// cookie.domain
	public static final String INDEX_COOKIE_DOMAIN = "portal.example";

    private static final String INDEX_COOKIE_PATTERN = "UUID-DOMAIN#KEY#EXPRITY,";
    // MmtLogHelper 日志使用的接口 fid
    public static final int HTTP_INTERFACE_FID = 91000;
  
}
