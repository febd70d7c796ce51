/*
 * Maintains the hckIndex cookie, whose value lists the domain/key entries a visitor has stored on
 * the cookie service. computeCookieValue finds the current index value, preferring a Cookie that
 * CookieHelperImpl placed on the request over those the browser sent. getExpiryCookie adds,
 * re-dates or removes one "#1#domain#2#key#2#expiry" entry and wraps the result in a new index
 * cookie.
 */
package com.hc360.cookie.utils;

import com.hc360.cookie.comm.CookieComm;
import com.hc360.cookie.exception.CookieException;

import java.net.URLDecoder;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CookieUtils {

	/**
	 * 获得索引cookie值
	 */
	public static String computeCookieValue(HttpServletRequest req,
			String name) throws CookieException {
		// 先从request中拿hckIndex，存在则直接使用
		Object cookie = req.getAttribute(name);
		// The attribute holds a Cookie object set by CookieHelperImpl; anything else stored under
		// this name would fail the cast.
		if (cookie != null) { // 存在
			return ((Cookie) cookie).getValue();
		}

		Cookie[] cookies = null;
		try {
			cookies = req.getCookies();
		} catch (Exception e) {
			throw new CookieException(
					CookieException.message.获得索引cookie失败);
		}

		// No cookies or no matching name gives null; when names repeat, the first match wins.
		if (cookies == null) {
			return null;
		}
		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i].getName().equals(name))
				return cookies[i].getValue();
		}

		return null;
	}
	
	public static void main(String args[]){
		System.out.println(CookieUtils.getExpiryCookie("portal.example", "Test1", "xxx#1#portal.example#2#Test1#2#1111#1#portal.example#2#Test2#2#2222","0").getValue());
	}
	
	public static Cookie getExpiryCookie(String domain, String key,String cookievalue,String exprity){
		// Single-argument URLDecoder.decode uses the platform default charset and turns '+' into a
		// space.
		cookievalue = URLDecoder.decode( cookievalue );
		
		// For domain "portal.example" and key "Test1" the marker is
		// "#1#portal.example#2#Test1#2#"; the expiry follows it.
		String domainkey = new StringBuilder("#1#").append(domain).append("#2#").append(key).append("#2#").toString();
		
		// A pair not yet listed is appended with whatever exprity was given.
		if(cookievalue.indexOf(domainkey) < 0 ){
			cookievalue = new StringBuilder(cookievalue).append(domainkey).append(exprity).toString();
		}else{
			// Pattern.quote makes the '#' text match literally; element 1 is everything after the
			// first marker up to any repeat of it.
			String after = cookievalue.split(Pattern.quote(domainkey), -1)[1];
			long expaddtime = 0 ;
			// A non-numeric exprity, such as the "" used on delete, leaves expaddtime at 0, which
			// removes the entry below.
			try{
				expaddtime = Long.parseLong(exprity);
			}catch (Exception e){
				
			}
			// Entry followed by another: with main's value and exprity "0", exp is "1111" and
			// "#1#portal.example#2#Test1#2#1111#1#" becomes "#1#", leaving
			// "xxx#1#portal.example#2#Test2#2#2222".
			if(after.indexOf("#1#") > 0){
				String exp = after.substring(0,after.indexOf("#1#"));
				if(expaddtime > 0 ){
					cookievalue = cookievalue.replace(new StringBuilder(domainkey).append(exp).toString(), 
														 new StringBuilder(domainkey).append(expaddtime).toString());
				}else{
					cookievalue = cookievalue.replace(new StringBuilder(domainkey).append(exp).append("#1#").toString(), "#1#");
				}
			}else{
				// Last entry: its expiry runs to the end, so it is replaced in full or cut to
				// nothing.
				if(expaddtime > 0 ){
					cookievalue = cookievalue.replace(new StringBuilder(domainkey).append(after).toString(), 
																 new StringBuilder(domainkey).append(expaddtime).toString());
				}else{
					cookievalue = cookievalue.replace(new StringBuilder(domainkey).append(after).toString() , "");
				}
			}
			// A dangling separator, as in "xxx#1#", is cut back to "xxx".
			if(cookievalue.endsWith("#1#")){
				cookievalue = cookievalue.substring(0,cookievalue.length()-3);
			}
		}
		
		// The cookie's own domain and its one-day lifetime are fixed, whatever domain and expiry
		// the entry has.
		Cookie cookie = new Cookie(CookieComm.INDEX_COOKIE_NAME, cookievalue);
		cookie.setPath("/");
		cookie.setDomain("." + CookieComm.INDEX_COOKIE_DOMAIN);
		cookie.setMaxAge(86400);
		return cookie;
	}
	
	/**
	 * 获得域名
	 */
	public static String getDomain(String domain,HttpServletRequest request) {
		String referer = null;
		if (referer == null) {
			domain = CookieComm.INDEX_COOKIE_DOMAIN;
		} else {
			StringBuffer url = new StringBuffer(referer);
			try {
				domain = url.delete(url.length()
						- request.getRequestURI().length(), url.length())
						.append("/").toString();
			} catch (Exception e) {
				domain = referer;
			}
			if (domain == null) {
				domain = CookieComm.INDEX_COOKIE_DOMAIN;
			} else {
				if (request.getLocalPort() == 443) {
					domain = domain.substring(8, domain.length() - 1);
				} else {
					domain = domain.substring(7, domain.length() - 1);
				}
			}
		}
		return domain;
	}
}
