/*
 * Posts a form body to the cookie service and pulls the value out of its wrapped reply. Each call
 * first reloads the connect and read timeouts from the sessiondata configuration into static
 * fields shared by all callers. It then sends the index as an hckIndex Cookie header, reads the
 * whole body as ISO-8859-1 and logs the elapsed time through MmtLogHelper. The value is taken from
 * between the reply's markers.
 */
package com.hc360.cookie.utils;

import com.hc360.b2b.mmtlog.MmtLogHelper;
import com.hc360.config.manager.util.ServerInvokerHelper;
import com.hc360.cookie.comm.CookieComm;
import com.hc360.cookie.exception.CookieException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.configuration.Configuration;

public class HttpUtils {
	
	/**
	 * Shared mutable buffer; CookieHelperImpl copies it into a new StringBuffer before use.
	 */
	public static final StringBuffer COOKIE_SERVER_URL = new StringBuffer("http://sessiondata.portal.example/SessionData/cookieService");
	
	/**
	 * Both timeouts are milliseconds, 500 until the configuration is read; a failed reload keeps
	 * the last values.
	 */
	private static int CONNECT_TIME_OUT = 500;
	private static int READ_TIME_OUT = 500;
	
	private static final String CONF_NAME = "memcachedb";
	// 配置文件路径
	private static final String CONF_FILE = "sessiondata.properties";
	private static final String SESSIONDATA_CONNECT_TIMEOUT = "sessiondata_connect_timeout";
	private static final String SESSIONDATA_READ_TIMEOUT = "sessiondata_read_timeout";
	
	
	public static String getHtmlCallback(String urlStr, String index_cookie_value, String params) throws CookieException
	{
		StringBuffer result = new StringBuffer();
		BufferedReader in = null;
		HttpURLConnection con = null;
		long starttime = System.currentTimeMillis();
		
		/**
		 * 获取超时设置
		**/
		try{
			// A missing file, missing key or non-Configuration result is ignored here.
			Object sysconf = ServerInvokerHelper.getSysConfigFile(CONF_NAME,
					CONF_FILE);
			if (sysconf instanceof Configuration) {
			
				Configuration config = (Configuration) sysconf;
				HttpUtils.CONNECT_TIME_OUT = config.getInt(SESSIONDATA_CONNECT_TIMEOUT);
				HttpUtils.READ_TIME_OUT = config.getInt(SESSIONDATA_READ_TIMEOUT);
			}
		
		}catch (Exception e) {
			
		}

		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);

			con.setRequestMethod("POST");
			con.setConnectTimeout(CONNECT_TIME_OUT);
			con.setReadTimeout(READ_TIME_OUT);

			// An index "abc" is sent as the header "hckIndex=abc;".
			String cookie  = new StringBuilder("hckIndex=").append(index_cookie_value).append(";").toString();
			con.setRequestProperty("Cookie", cookie);
			
			// getBytes uses the platform default charset; the values were escaped only for '%',
			// '&', '=' and '+'.
			con.getOutputStream().write(params.getBytes());
			con.getOutputStream().flush();
			con.getOutputStream().close();

			in = new BufferedReader(new InputStreamReader(con.getInputStream(),"ISO-8859-1"));
			String line = null;
			while ((line = in.readLine()) != null) {
				// Line endings are normalised to \r\n, so the final "\"}" marker stays findable
				// before the trailing newline.
				result.append(line).append("\r\n");
			}
			in.close();
			MmtLogHelper.LogPerformance(CookieComm.HTTP_INTERFACE_FID, System.currentTimeMillis() - starttime);		
		} catch (Exception e) {
			if (con != null) {
				con.disconnect();
			}
			MmtLogHelper.LogError(CookieComm.HTTP_INTERFACE_FID);
			// Every failure, whether connect, write, HTTP status or read, is reported as 读取超时
			// after an error is logged.
			throw new CookieException(CookieException.message.读取超时);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {}
			}
		}

		// Expects a body such as cb({value:"true"}), which returns true. The text between {value:"
		// and the last "} is taken and &quot; is turned back into a quote. A body starting with
		// "(" counts as unwrapped.
		int start = result.indexOf("{value:\"") + 8;
		// When the marker is absent start is -1 + 8 = 7, so the start >= 8 test below rejects it;
		// for cb({value:"true"}) the substring is "true".
		int end = result.lastIndexOf("\"}");
		if (result.indexOf("(") > 0 && start >= 8 && end >= start) {
			String returnvalue = result.substring(start, end);
			// The literal text null from the service is returned as Java null, matching a reply
			// that has no markers.
			if("null".equals(returnvalue)) return null;
			if(returnvalue.indexOf("&quot;") >= 0){
				returnvalue = returnvalue.replaceAll("&quot;", "\"");
			}
			return  returnvalue;
		}
		return null;
	}
}
