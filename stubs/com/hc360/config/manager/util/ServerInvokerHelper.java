package com.hc360.config.manager.util;

import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Stand-in for the maker's config-manager client, which no registry serves: confFile is read from
 * the classpath, and confName is not used.
 */
public class ServerInvokerHelper {

	public static Object getSysConfigFile(String confName, String confFile) throws ConfigurationException {
		URL url = ServerInvokerHelper.class.getClassLoader().getResource(confFile);
		if (url == null) {
			return null;
		}
		return new PropertiesConfiguration(url);
	}
}
