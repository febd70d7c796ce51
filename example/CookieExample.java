import com.hc360.cookie.CookieHelper;

/**
 * Sets, gets and deletes one value under an index, against the cookie service the JVM's proxy
 * settings point at.
 */
public class CookieExample {

	public static void main(String[] args) throws Exception {
		String index = "example1";
		System.out.println(CookieHelper.setCookie("greeting", "a+b & c=d", "portal.example", 3600, index));
		System.out.println(CookieHelper.getCookie("greeting", "portal.example", index));
		System.out.println(CookieHelper.delCookie("greeting", "portal.example", index));
		System.out.println(CookieHelper.getCookie("greeting", "portal.example", index));
	}
}
