package com.alvilin.portal.viewhelper;

import com.alvilin.utility.Resources;
import com.alvilin.utility.ui.Folder;
import com.alvilin.utility.ui.FolderNode;
import com.alvilin.utility.ui.NavigationUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

public class ProjectHelper
{
	private static final Logger log = Logger.getLogger(ProjectHelper.class);

	private static final String PROJECTS_XML = "projects.xml";

	/**
	 * Returns project's list for given user and/or role.
	 *
	 * @param user user which projects are returned
	 * @param roles roles of user
	 * @return list of projects
	 */
	public static List<FolderNode> getProjects(String user, List roles)
	{
		// Starts as an empty folder so that a failed load returns an empty list instead of null.
		Folder folder = new Folder();
		try
		{
			URL url = Resources.getURLOfResource(ProjectHelper.class, PROJECTS_XML);
			// The stream is never closed here; any read or parse failure is logged and then
			// ignored.
			InputStream projects = url.openStream();
			// The parser receives the user and roles, so the resulting list depends on who is
			// asking.
			NavigationUtil util = new NavigationUtil(user, roles);
			folder = util.parseNavigationXML(projects);
		}
		catch (Exception e)
		{
			log.error("Exception in ProjectHelper", e);
		}
		return folder.getElements();
	}
}
