/*
 * Holds an empty main method that does nothing when run.
 */
package com.hc360.cookie;

public class test {

	public static void main(String[] args) throws Exception  {
	}

}
