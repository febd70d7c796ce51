package com.hc360.b2b.mmtlog;

import org.apache.log4j.Logger;

/**
 * Stand-in for the maker's log client, which no registry serves: one log4j line a call.
 */
public class MmtLogHelper {

	private static final Logger LOG = Logger.getLogger(MmtLogHelper.class);

	public static void LogPerformance(int fid, long millis) {
		LOG.info("fid=" + fid + " time=" + millis + "ms");
	}

	public static void LogError(int fid) {
		LOG.error("fid=" + fid + " error");
	}
}
