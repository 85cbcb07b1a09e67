package com.alvilin.servlet.util;

import com.alvilin.utility.Resources;
import com.alvilin.utility.XMLBuilderFactory;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Generates a list of item in menu_portal.xml using JDOM.
 * 
 */
public class MenuPortalUtil {

    private static final Logger logCat = Logger.getLogger(MenuPortalUtil.class);

	/**
	 * Initializes an instance of the menu portal utility.
	 *
	 * @param request HttpServletRequest for current user
	 * @param context Servlet info
	 */
    public MenuPortalUtil(HttpServletRequest request, ServletContext context) {
        this.request = request;
        this.context = context;
    }

    private HttpServletRequest request = null;

    private ServletContext context = null;

	/**
	 * Returns a list of PortalEntry objects configured and available for the current user
	 *	Get the list of entries from menu_portal.xml that we allow access to for the current user.
	 *
	 * @return List of currently valid PortalEntry objects
	 */
    public List getEntries() {
        return getData(false);
    }

	/**
	 * Returns a list of all Portal objects configured in menu_portal.xml without 
	 * checking if it is available to the current user.
	 *
	 * @return List of configured PortalEntry objects including ones not available to the current user
	 */
    public List getAllEntries() {
        return getData(true);
    }

	/**
	 * Returns a list of PortalEntry objects configured in menu_portal.xml, leaving out
	 * the entries that deny access to one of the user's roles.
	 *
	 * @param all true if all entries should be returned.
	 *
	 * @return The list of PortalEntry objects available to the user.
	 */
    private List getData(boolean all) {
        ArrayList entries = new ArrayList();
        
        // Null when menu_portal.xml cannot be found or parsed, which gives an empty list.
        final Element root = parseMenuPortalXML();
        if (root != null) {
	        try {
		        // Role names the user belongs to. If the attribute is missing this is null, the
		        // contains check throws, and the inner catch keeps the entry.
		        List memberRoles = (List) request.getSession().getAttribute("com.alvilin.USER_ROLE_MEMBERSHIP");
				
	            // The label lets the role loop skip straight to the next portal element.
	            portals: for (Iterator i = root.getChildren("portal").iterator(); i.hasNext();) {        	
					final Element portal = (Element) i.next();
                   
                    try {
						// skip the menu item if the user is in one of the denied roles
                        Element denyAccess = portal.getChild("deny-access");
						if (denyAccess != null) {
                            for (Iterator j = denyAccess.getChildren("role").iterator(); j.hasNext();) {
                                final Element role = (Element) j.next();
                                // With all set, no role is checked, so every entry is kept.
                                if(!all && memberRoles.contains(role.getText())) {
                                    continue portals;
                                }
                            }
                        }
					} catch (Exception exception) {
						// display the menu item if there is any problem trying to determine what entries to display
						logCat.warn("getData(...): Cannot read <deny-access> parameters for menu_portal.xml. Ignoring...("+ exception + ")", exception);
					}
					
					// A missing id, name, description or url element, or an id that is not
					// numeric, throws here. The outer catch then ends the loop, so only the
					// entries read so far are returned.
					String id = portal.getAttribute("id").getValue();
					// Entries keep the document order of the portal elements.
					entries.add(new PortalEntry(new BigDecimal(id),
																portal.getChild("name").getText(),
																portal.getChild("description").getText(),
																portal.getChild("url").getText()));

            	}
	        } catch (Exception e) {
	            logCat.error("Cannot determine group membership: " + e, e);
	        }
        }
        
        return entries;
    }
    
	/**
	 * Accesses menu_portal.xml and returns the root element for JDOM to access its children 
	 * easily as a list of portal objects.
	 */
    private Element parseMenuPortalXML() {
    	try {
	    	// get the location of menu_portal.xml
            final URL urlProp = Resources.getURLOfResource(MenuPortalUtil.class, "menu_portal.xml");

	    	// parse the resource xml w/jdom
            final SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
            final Document docXML = saxBuilder.build(urlProp.openStream());

            return docXML.getRootElement();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return null;
	}

    /**
       A portal description from menu_portal.xml that consists of a value for each attribute and tag used
    */
    public class PortalEntry {
        public BigDecimal id = null;

        public String name = null;

        public String description = null;

        public String url = null;
        
        public PortalEntry(BigDecimal id, String name, String description, String url) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.url = url;
        }

        @Override
        public String toString() {
            return "id=" + id + " name=" + name + " description=" + description + " url=" + url;
        }
    }
}
