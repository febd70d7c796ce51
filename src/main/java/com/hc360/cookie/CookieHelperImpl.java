/*
 * Stores, reads and deletes named values on a remote cookie service, keyed by the visitor's
 * hckIndex cookie. Each method checks the key and the index, defaults a null domain to
 * INDEX_COOKIE_DOMAIN, and builds a form body such as action=get&domain=...&key=.... It hands that
 * body to HttpUtils.getHtmlCallback, which posts it with the index sent as a Cookie header. The
 * overloads that take an index value throw when it is missing. The servlet overloads read the
 * index through CookieUtils.computeCookieValue, and their set and delete versions also rewrite the
 * index cookie through CookieUtils.getExpiryCookie. A set or delete counts as done only when the
 * service answers exactly "true".
 */
package com.hc360.cookie;

import com.hc360.cookie.comm.CookieComm;
import com.hc360.cookie.exception.CookieException;
import com.hc360.cookie.utils.CookieUtils;
import com.hc360.cookie.utils.HCUUID;
import com.hc360.cookie.utils.HttpUtils;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CookieHelperImpl {
	
	/**
	 * Used only by the servlet getCookie overload, to note its early null returns and charset
	 * errors.
	 */
	private static final Logger LOG = Logger.getLogger(CookieHelperImpl.class);

	/**
	 * Escapes only the four characters that would break the form body: "a=b&c+d" becomes
	 * "a%3Db%26c%2Bd". '%' is escaped too, so existing escapes stay distinguishable. Null returns
	 * null, which StringBuffer.append writes as "null".
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '%': sb.append("%25"); break;
			case '&': sb.append("%26"); break;
			case '=': sb.append("%3D"); break;
			case '+': sb.append("%2B"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 
	 * @param key
	 *            cookie值的key值
	 * @param cookievalue
	 *            String格式cookie值
	 * @param domain
	 *            域名
	 * @param exprity
	 *            有效期
	 * @return 成功true/失败false
	 */
	public static boolean setCookie(String key, String cookievalue, String domain, long exprity,String index_cookie_value) throws CookieException {
		boolean result = false;
		// Null key or value fails with the same cookie名为空 code; an empty string is accepted and
		// sent.
		if (key == null|| cookievalue == null)  {
			throw new CookieException(CookieException.message.cookie名为空);
		}
		
		// Only the value is escaped here; domain and key are escaped while params is built, so
		// nothing is escaped twice.
		cookievalue = encodeParam(cookievalue);
		
		if (domain == null) {
			domain = CookieComm.INDEX_COOKIE_DOMAIN;
		}

		// Without an index the value could never be read or deleted again.
		if (index_cookie_value == null || "".equals(index_cookie_value)) {
			throw new CookieException(CookieException.message.获得索引cookie失败);
		}
		
		StringBuffer url = new StringBuffer(HttpUtils.COOKIE_SERVER_URL);

		// Example: key "k", value "a&b", null domain and expiry 3600 give
		// "action=set&domain=portal.example&key=k&expiry=3600&cookievalue=a%26b"; the expiry is
		// written as a plain decimal long.
		StringBuffer params = new StringBuffer("action=")
												.append("set&domain=")
												.append(encodeParam(domain))
												.append("&key=")
												.append(encodeParam(key))
												.append("&expiry=")
												.append(exprity)
												.append("&cookievalue=")
												.append(cookievalue);

		String callback = HttpUtils.getHtmlCallback(url.toString(), index_cookie_value, params
				.toString());
		url = null;
		// Any other answer, including null from an unparsable reply, leaves result false;
		// transport failures arrive as a thrown CookieException instead.
		if ("true".equals(callback)) {
			result = true;
		}
		return result;
	}

	/**
	 * 
	 * @param key
	 *            cookie值的key值
	 * @param cookievalue
	 *            String格式cookie值
	 * @param domain
	 *            域名
	 * @param exprity
	 *            有效期
	 * @return 成功true/失败false
	 */
	public static boolean setCookie(String key, String cookievalue, String domain, long exprity, HttpServletRequest request, HttpServletResponse response)  throws CookieException{
		boolean result = false;
		Cookie cookie = null;
		if (key == null || cookievalue == null) {
			throw new CookieException(CookieException.message.cookie名为空);
		}
		
		cookievalue = encodeParam(cookievalue);
		
		if (domain == null) {
			// 强制设置 domain，父域
			domain = CookieComm.INDEX_COOKIE_DOMAIN;
		}
	
		// The request attribute is checked before browser cookies, so an index written earlier in
		// the same request is reused.
		String index_cookie_value = CookieUtils.computeCookieValue(request,CookieComm.INDEX_COOKIE_NAME);
		if (index_cookie_value == null || "".equals(index_cookie_value)) {
				// A first-time visitor gets a fresh id, which the service stores under and which
				// is written back as hckIndex only if the set succeeds.
				index_cookie_value = new HCUUID().createUUID();
		}
		
		StringBuffer url = new StringBuffer(HttpUtils.COOKIE_SERVER_URL);
		StringBuffer params = new StringBuffer("action=").append("set&domain=")
													 	  .append(encodeParam(domain))
												   	      .append("&key=")
												   		  .append(encodeParam(key))
												   		  .append("&expiry=")
												   		  .append(exprity)
												   		  .append("&cookievalue=")
												   		  .append(cookievalue);
		String callback = HttpUtils.getHtmlCallback(url.toString(), index_cookie_value, params.toString());
		url = null;
		if ("true".equals(callback)) {
			result = true;
			// Rebuilds the index value with this domain/key entry added or re-dated to exprity;
			// the index cookie itself always lasts one day.
			cookie = CookieUtils.getExpiryCookie(domain, key, index_cookie_value,String.valueOf(exprity));
			try{
				// Kept on the request so later helper calls in this request see the new index
				// through computeCookieValue before the browser returns it.
				request.setAttribute(CookieComm.INDEX_COOKIE_NAME, cookie);
				response.addCookie(cookie);
			}catch (Exception e) {
		        // Any failure while storing the cookie is reported as 保存索引cookie失败, even though
		        // the service already accepted the value.
		        throw new CookieException(CookieException.message.保存索引cookie失败);
			}
		}
		return result;
	}

	/**
	 * 
	 * @param key
	 *            cookie值的key值
	 * @param domain
	 *            域名
	 * @return 成功true/失败false
	 */
	public static boolean delCookie(String key, String domain, String index_cookie_value)  throws CookieException{
		boolean result = false;
		if (key == null) {
			throw new CookieException(CookieException.message.cookie名为空);
		}
		
		if (index_cookie_value == null || "".equals(index_cookie_value)) {
			throw new CookieException(CookieException.message.获得索引cookie失败);
		}

		if (domain == null) {
			domain = CookieComm.INDEX_COOKIE_DOMAIN;
		}

		StringBuffer url = new StringBuffer(HttpUtils.COOKIE_SERVER_URL);

		// Delete and get bodies carry no expiry or value, e.g.
		// "action=del&domain=portal.example&key=k".
		StringBuffer params = new StringBuffer("action=").append("del&domain=")
														  .append(encodeParam(domain))
														  .append("&key=")
														  .append(encodeParam(key));
	    String callback = HttpUtils.getHtmlCallback(url.toString(), index_cookie_value,params.toString());
		url = null;
		if ("true".equals(callback)) {
			result = true;
		}
		return result;
	}

	/**
	 * 
	 * @param key
	 *            cookie值的key值
	 * @param domain
	 *            域名
	 * @return 成功true/失败false
	 */
	public static boolean delCookie(String key, String domain, HttpServletRequest request, HttpServletResponse response)  throws CookieException{
		boolean result = false;
		Cookie cookie = null;
		StringBuffer url = null;

		if (key == null) {
			throw new CookieException(CookieException.message.cookie名为空);
		}
		
		// Unlike the servlet set, a missing index throws here instead of creating one.
		String index_cookie_value = CookieUtils.computeCookieValue(request,CookieComm.INDEX_COOKIE_NAME);
		if (index_cookie_value == null || "".equals(index_cookie_value)) {
			throw new CookieException(CookieException.message.获得索引cookie失败);
		}

		if (domain == null) {
			domain = CookieComm.INDEX_COOKIE_DOMAIN;
		}

		url = new StringBuffer(HttpUtils.COOKIE_SERVER_URL);
		StringBuffer params = new StringBuffer("action=").append("del&domain=")
														  .append(encodeParam(domain))
														  .append("&key=")
														  .append(encodeParam(key));
		String callback = HttpUtils.getHtmlCallback(url.toString(), index_cookie_value,params.toString());
		url = null;
		if ("true".equals(callback)) {
			// The index entry is rebuilt under the domain returned by getDomain, not the one
			// posted to the service.
			domain = CookieUtils.getDomain(domain, request);
			result = true;
			// Passing "" makes Long.parseLong fail in getExpiryCookie, so expaddtime stays 0 and
			// the entry is removed from the index value.
			cookie = CookieUtils.getExpiryCookie(domain, key, index_cookie_value,"");
			try{
				request.setAttribute(CookieComm.INDEX_COOKIE_NAME, cookie);
				response.addCookie(cookie);
			}catch (Exception e) {
		          throw new CookieException(CookieException.message.保存索引cookie失败);
			}
		}
		return result;
	}
	

	/**
	 * 获得Cookie中的值
	 * 
	 * @param key
	 *            cookie值的key值
	 * @param domain
	 *            域名
	 * @return String格式返回值
	 */
	public static String getCookie(String key, String domain, String index_cookie_value)  throws CookieException{
		String value = null;
		StringBuffer url = null;
		
		if (key == null) {
			throw new CookieException(CookieException.message.cookie名为空);
		}
		
		if (index_cookie_value == null || "".equals(index_cookie_value)) {
			throw new CookieException(CookieException.message.获得索引cookie失败);
		}

		if (domain == null) {
			domain = CookieComm.INDEX_COOKIE_DOMAIN;
		}

		url = new StringBuffer(HttpUtils.COOKIE_SERVER_URL);
		StringBuffer params = new StringBuffer("action=").append("get&domain=")
														  .append(encodeParam(domain))
														  .append("&key=")
														  .append(encodeParam(key));
														  
		String callback = HttpUtils.getHtmlCallback(url.toString(), index_cookie_value,params.toString());
		
		url = null;
		
		if (callback != null) {
			try {
				// The reply was read as ISO-8859-1, which maps each byte to one char, so getBytes
				// restores the raw bytes and they are decoded as GBK; any failure yields null.
				value = new String(callback.getBytes("ISO-8859-1"),"GBK");
			} catch (Exception e) {
				value = null;
			}
		}
		return value;
	}

	/**
	 * 获得Cookie中的值
	 * 
	 * @param key
	 *            cookie值的key值
	 * @param domain
	 *            域名
	 * @return String格式返回值
	 */
	public static String getCookie(String key, String domain, HttpServletRequest request, HttpServletResponse response)  throws CookieException{
		String value = null;
		StringBuffer url = null;

		// This overload returns null instead of throwing for a null key or a missing index, so
		// callers cannot tell those cases from an absent value.
		if (key == null) {
			LOG.info("Param Key Name 为空 !!! ");
			return value;
		}
		String index_cookie_value = CookieUtils.computeCookieValue(request,CookieComm.INDEX_COOKIE_NAME);
		if (index_cookie_value == null || "".equals(index_cookie_value)) {
			LOG.info("Cookie hckIndex Value 为空 !!! ");
			return value;
		}
		if (domain == null) {
			domain = CookieComm.INDEX_COOKIE_DOMAIN;
		}
		
		url = new StringBuffer(HttpUtils.COOKIE_SERVER_URL);
		StringBuffer params = new StringBuffer("action=").append("get&domain=")
														 .append(encodeParam(domain))
														 .append("&key=")
														 .append(encodeParam(key));
		// A failed HTTP call still throws CookieException here; only missing input gives an early
		// null.
		String callback = HttpUtils.getHtmlCallback(url.toString(), index_cookie_value,params.toString());
		if (callback != null) {
			try {
				value = new String(callback.getBytes("ISO-8859-1"),"GBK");
			} catch (UnsupportedEncodingException e) {
				LOG.error("Caught Exception",e);
			}
		}
		return value;
	}
}
