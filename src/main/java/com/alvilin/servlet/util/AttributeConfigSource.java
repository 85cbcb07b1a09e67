/*
 * Loads attribute configuration from a properties file under WEB-INF and pushes it to every
 * registered AttributeConfigUser. Users must register before configure runs. configure finds the
 * file through the context init parameter <class name>.CONFIG_FILE, clears each user's
 * configuration, then parses each entry into an AttributeConfigInfo and hands that object to every
 * user. Default values come from a static map, filled once from the server's attribute-defaults
 * configuration when the class loads.
 */
package com.alvilin.servlet.util;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.AttributeDefaultsConfig;
import com.alvilin.servlet.exceptions.LswServletException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class AttributeConfigSource
{
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(AttributeConfigSource.class.getName());

	private static final String configParameterName = AttributeConfigSource.class.getName() + ".CONFIG_FILE";

	private Vector configUsers = new Vector();

	/**
	 * Users are kept in registration order and duplicates are not filtered, so registering the
	 * same user twice delivers each config to it twice.
	 */
	public void register(AttributeConfigUser acu)
	{
		configUsers.add(acu);
	}

	/**
	 * Maps a default name, as written in the last field of an entry, to its configured value; a
	 * name that is not in the map yields a null default.
	 */
	private static final HashMap attributesDefaults = new HashMap();

	static
	{
		AttributeDefaultsConfig config =
				TWConfiguration.getInstance().getServer().getAttributeDefaults();

		attributesDefaults.put("folderId", config.getFolderId());
		attributesDefaults.put("folderFilterId", config.getFolderFilterId());
		attributesDefaults.put("folderStart", config.getFolderStart());
		attributesDefaults.put("folderRequestedNumber", config.getFolderRequestedNumber());

		attributesDefaults.put("folderAllowsActionFolderId", config.getFolderAllowsActionFolderId());

		attributesDefaults.put("taskSubjectLength", config.getTaskSubjectLength());
		attributesDefaults.put("taskPriorityDescriptionLength", config.getTaskPriorityDescriptionLength());

		attributesDefaults.put("folderDisplayActionFolderId", config.getFolderDisplayActionFolderId());
		attributesDefaults.put("matchesRankingTaskPriorityRanking", config.getMatchesRankingTaskPriorityRanking());

		attributesDefaults.put("taskSendToLength", config.getTaskSendToLength());
		attributesDefaults.put("taskAttentionLength", config.getTaskAttentionLength());

		attributesDefaults.put("processNameLength", config.getProcessNameLength());
		attributesDefaults.put("bpdNameLength", config.getBpdNameLength());

		attributesDefaults.put("coachTitleLength", config.getCoachTitleLength());
		attributesDefaults.put("coachMessageMessageNumber", config.getCoachMessageMessageNumber());
		attributesDefaults.put("coachImageImageNumber", config.getCoachImageImageNumber());

		attributesDefaults.put("textLength", config.getTextLength());
		attributesDefaults.put("stringLength", config.getStringLength());

	}

	public void configure(ServletContext context) throws LswServletException
	{
		String
				configFile = context.getInitParameter(configParameterName);

		if (configFile == null)
		{
			throw new LswServletException(logCat, "No parameter found called " + configParameterName);
		}

		// The parameter is a path relative to WEB-INF, e.g. attrs.properties becomes
		// /WEB-INF/attrs.properties.
		configFile = "/WEB-INF/" + configFile;

		Properties props = null;

		try
		{
			URL url = context.getResource(configFile);

			URLConnection con = url.openConnection();

			props = new Properties();

			props.load(con.getInputStream());
		}
		catch (MalformedURLException mue)
		{
			throw new LswServletException(logCat, "MalformedURLException loading " + configFile);
		}
		catch (IOException ioe)
		{
			throw new LswServletException(logCat, "IOException loading " + configFile);
		}

		// Clearing happens only after the file has loaded, so a load failure leaves the users'
		// existing configurations in place.
		for (int i = 0; i < configUsers.size(); i++)
		{
			((AttributeConfigUser) configUsers.get(i)).clearAttributeConfigs();
		}

		// Entries follow the Properties key-set order, so users receive them in no fixed order.
		ArrayList keys = new ArrayList(props.keySet());

		Iterator it = keys.iterator();

		while (it.hasNext())
		{
			String
					key = (String) it.next();

			String
					value = (String) props.get(key);

			AttributeConfigInfo aci = new AttributeConfigInfo();

			aci.qualifiedAttributeName = key;

			// A value holds four comma-separated fields: the read-request, keep-state and
			// check-preferences flags, then a default name. For each flag, y sets both unqualified
			// and qualified, q sets only qualified, u sets only unqualified, and anything else
			// sets neither. For example, 'q,y,n,textLength' sets readRequestQualified, keepState
			// and keepStateQualified and picks the textLength default.
			if (value.startsWith("y"))
			{
				aci.readRequest = true;
				aci.readRequestQualified = true;
			}
			else if (value.startsWith("q"))
			{
				aci.readRequest = false;
				aci.readRequestQualified = true;
			}
			else if (value.startsWith("u"))
			{
				aci.readRequest = true;
				aci.readRequestQualified = false;
			}
			else
			{
				aci.readRequest = false;
				aci.readRequestQualified = false;
			}

			// Each substring(2) needs at least two characters left, so a value needs all three
			// flags and their commas, such as 'n,n,n,', or StringIndexOutOfBoundsException escapes
			// configure.
			value = value.substring(2); // skip over char and comma

			if (value.startsWith("y"))
			{
				aci.keepState = true;
				aci.keepStateQualified = true;
			}
			else if (value.startsWith("q"))
			{
				aci.keepState = false;
				aci.keepStateQualified = true;
			}
			else if (value.startsWith("u"))
			{
				aci.keepState = true;
				aci.keepStateQualified = false;
			}
			else
			{
				aci.keepState = false;
				aci.keepStateQualified = false;
			}

			value = value.substring(2); // skip over char and comma

			if (value.startsWith("y"))
			{
				aci.checkPreferences = true;
				aci.checkPreferencesQualified = true;
			}
			else if (value.startsWith("q"))
			{
				aci.checkPreferences = false;
				aci.checkPreferencesQualified = true;
			}
			else if (value.startsWith("u"))
			{
				aci.checkPreferences = true;
				aci.checkPreferencesQualified = false;
			}
			else
			{
				aci.checkPreferences = false;
				aci.checkPreferencesQualified = false;
			}

			value = value.substring(2); // skip over char and comma

			// An empty fourth field, as in 'y,y,n,', leaves defaultValue null.
			if (value.length() == 0)
			{
				aci.defaultValue = null;
			}
			else
			{
				aci.defaultValue = (String) attributesDefaults.get(value);
			}

			// Every user receives the same AttributeConfigInfo instance, so a change one user
			// makes to it is seen by the others.
			for (int i = 0; i < configUsers.size(); i++)
			{
				((AttributeConfigUser) configUsers.get(i)).addAttributeConfig(aci);
			}
		}
	}

}
