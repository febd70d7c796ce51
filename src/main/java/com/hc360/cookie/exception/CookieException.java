/*
 * Checked exception that carries one message constant; getMessage and getLocalizedMessage return
 * its name, and printStackTrace prints only that name to standard output.
 */
package com.hc360.cookie.exception;

public class CookieException extends Exception{

	public enum message {
		连接失败,
	    连接超时,
	    读取超时,
	    cookie名为空,
	    获得索引cookie失败,
	    保存索引cookie失败,
	    删除cookie失败,
	    获得cookie失败,
	    更改cookie失败
	}
	
	Enum errorinfo  = null;
	
	public CookieException(Enum message){
		errorinfo = message;
	}
	
	@Override
	public String getMessage() {
		return errorinfo.toString();
	}

	@Override
	public String getLocalizedMessage() {
		return errorinfo.toString();
	}

	@Override
	public void printStackTrace() {
		System.out.println(errorinfo.toString());
	}
	
}
