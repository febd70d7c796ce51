package com.hc360.cookie;

import com.hc360.cookie.exception.CookieException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static entry point that passes every call to CookieHelperImpl. The overloads taking
 * indexcookievalue use that index value as given; the overloads taking the request and response
 * read the index from the request and also write the updated index cookie back.
 */
public class CookieHelper {
	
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
	public static boolean setCookie(String key, String cookievalue, String domain, long exprity, String indexcookievalue) throws CookieException {
		// Throws instead of storing when indexcookievalue is null or empty.
		return CookieHelperImpl.setCookie(key, cookievalue, domain, exprity,indexcookievalue);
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
	public static String getCookie(String key, String domain, String indexcookievalue) throws CookieException {
		return CookieHelperImpl.getCookie(key, domain,indexcookievalue);
	}

	/**
	 * 
	 * @param key
	 *            cookie值的key值
	 * @param domain
	 *            域名
	 * @return 成功true/失败false
	 */
	public static boolean delCookie(String key, String domain, String indexcookievalue) throws CookieException {
		// Throws instead of returning false when indexcookievalue is null or empty.
		return CookieHelperImpl.delCookie(key, domain,indexcookievalue);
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
	public static boolean setCookie(String key, String cookievalue, String domain, long exprity,HttpServletRequest request, HttpServletResponse response) throws CookieException{
		// On success the hckIndex cookie is added to the response and stored as a request
		// attribute, so later calls in the same request see it.
		return CookieHelperImpl.setCookie(key, cookievalue, domain, exprity,request,response);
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
	public static String getCookie(String key, String domain ,HttpServletRequest request, HttpServletResponse response) throws CookieException {
		return CookieHelperImpl.getCookie(key, domain,request,response);
	}

	/**
	 * 
	 * @param key
	 *            cookie值的key值
	 * @param domain
	 *            域名
	 * @return 成功true/失败false
	 */
	public static boolean delCookie(String key, String domain,HttpServletRequest request, HttpServletResponse response) throws CookieException{
		return CookieHelperImpl.delCookie(key, domain,request,response);
	}
}
