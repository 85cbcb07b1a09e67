/*
 * Static helpers shared across the console: message bundles created on first use, tables mapping
 * expose-type code strings to display labels, forwarding of fade and unFade to the console panel
 * held by ProcessAdmin, a factory for the service wrapper, and a logout redirect. The label tables
 * are filled once when the class loads, using getMessages.
 */
package com.alvilin.processadmin.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.processadmin.client.api.ProcessAdminServiceWrapper;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;

import java.util.HashMap;
import java.util.Map;

public abstract class AdminConsoleUtils
{
	public static final String URL_LOGOUT = "/ProcessAdmin/ibm_security_logout?logout=Logout&logoutExitPage=welcome.jsp";
	private static AdminConsoleMessages messages = null;
	private static HelpMessages helpMessages = null;
    /**
     * Must stay above the static block, because static initializers run in textual order and the
     * block writes into this map.
     */
    private static Map<String, String> exposeTypeToLabel = new HashMap<String, String>();
    private static HashMap<String,String> exposeBPDTypeToLabel;
    
    static {
        // getMessages is safe here because the messages initializer above has already run and
        // getMessages creates the bundle on first use.
        exposeTypeToLabel.put("1", getMessages().asAdminService());
        exposeTypeToLabel.put("2", getMessages().asStartableService());
        exposeTypeToLabel.put("3", getMessages().asPortalPage());
        exposeTypeToLabel.put("4", getMessages().asURL());

        exposeBPDTypeToLabel = new HashMap<String,String>();
        exposeBPDTypeToLabel.put("0", getMessages().exposeToStart());
        exposeBPDTypeToLabel.put("1", getMessages().exposeBusinessMetrics());
        exposeBPDTypeToLabel.put("4", getMessages().exposePerformanceMetrics());
    }

	/**
	 * returns the label for the service expose type (startable/admin/portal page/url)
	 */
	public static String getServiceExposeTypeLabel(String serviceExposeType) {
	    // Only codes "1" to "4" are mapped; any other code, or null, returns null.
	    return exposeTypeToLabel.get(serviceExposeType);
	}

	/**
	 * 
	 * @param bpdExposeType expose BPD user interface
	 */
	public static String getBPDExposeTypeLabel(String bpdExposeType) {
		// Only codes "0", "1" and "4" are mapped, so for example "2" returns null.
		return exposeBPDTypeToLabel.get(bpdExposeType);
	}

	public static AdminConsoleMessages getMessages()
	{
		if ( messages == null )
			messages = (AdminConsoleMessages) GWT.create(AdminConsoleMessages.class);

		return messages;
	}

	public static HelpMessages getHelpMessages()
	{
		if ( helpMessages == null )
			helpMessages = (HelpMessages) GWT.create(HelpMessages.class);

		return helpMessages;
	}

	public static void fade(Widget panel)
	{
		AdminConsolePanel adminConsole = ProcessAdmin.getAdminConsolePanel();
		// Null while the console panel does not exist; fading is then skipped.
		if ( adminConsole != null )
			adminConsole.fade();
	}

	public static void unFade(Widget panel)
	{
		AdminConsolePanel adminConsole = ProcessAdmin.getAdminConsolePanel();
		if ( adminConsole != null )
			adminConsole.unFade();
	}

	public static String getInstalledSnapshotTitle( ClientInstalledSnapshot snapshot ) {
		return snapshot.getDisplayName();
	}

	public static ProcessAdminServiceWrapper getProcessAdminService() {
		// Returns a new wrapper on every call; nothing is cached.
		return new ProcessAdminServiceWrapper();
	}

	public static void logout()
	{
		// Navigates the browser away from the page, which unloads the client application.
		Window.Location.assign( URL_LOGOUT );
	}

}
