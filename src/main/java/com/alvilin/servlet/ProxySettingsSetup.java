package com.alvilin.servlet;

import com.alvilin.utility.net.ProxySettings;
import com.alvilin.utility.net.ProxyType;
import com.alvilin.utility.net.AlranoProxySettingsFactory;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Set up all configurable proxy-related system settings (i.e. http.proxyHost, etc.)
 * This servlet must be configured to be loaded at web-container startup.
 */
@SuppressWarnings({"serial"})
public class ProxySettingsSetup extends HttpServlet {

	/**
	 * Set initial proxy settings in init.
	 */
	@Override
	public void init(ServletConfig cfg) throws ServletException
	{
		super.init(cfg);
		// Settings are applied once at startup for every proxy type. Types with no settings are
		// skipped.
		for (ProxyType type : ProxyType.values()) {
			ProxySettings proxySettings = AlranoProxySettingsFactory.getInstance().getProxySettings(type);
			if (proxySettings != null)
				proxySettings.applySystemWideFor(type);
		}
	}

	// This servlet only has a role at startup. Every request gets 403.
	public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {
		// send a 403 forbidden 
		httpServletResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
	}

	public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {
		// send a 403 forbidden 
		httpServletResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
	}
}
