/*
 * Builds a Folder tree from navigation XML for one user and role list, both fixed at construction.
 * The stream form parses with the shared SAX builder and hands the root element to the Element
 * form. That form names the top folder after the root and fills it recursively through fill. Each
 * child is tested by isVisible before anything else, so a hidden folder drops its whole subtree.
 * Visible elements named neither folder nor item are skipped.
 */
package com.alvilin.utility.ui;

import com.alvilin.utility.XMLBuilderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Reads a navigation tree from XML, keeping only what the user may see. The root element holds
 * <code>folder</code> elements (attribute <code>name</code>) and <code>item</code> elements
 * (attributes <code>name</code>, <code>link</code>, <code>type</code>, <code>codeType</code>,
 * <code>gwtClass</code>), folders nesting further. An element with a <code>roles</code> or
 * <code>users</code> attribute (comma-separated) is shown only to a user named there or holding
 * one of the roles.
 */
public class NavigationUtil
{
    private final String user;
    private final Collection<?> roles;

    public NavigationUtil(String user, List<?> roles)
    {
        this.user = user;
        // A null role list becomes an empty one, so isVisible can call contains without a null
        // check.
        this.roles = roles == null ? Collections.emptyList() : roles;
    }

    public Folder parseNavigationXML(InputStream in) throws JDOMException, IOException
    {
        return parseNavigationXML(XMLBuilderFactory.getSAXBuilder().build(in).getRootElement());
    }

    public Folder parseNavigationXML(Element root)
    {
        // A null root gives an empty, unnamed folder instead of failing.
        Folder folder = new Folder(root == null ? null : root.getAttributeValue("name"));
        if (root != null)
            fill(folder, root);
        return folder;
    }

    private void fill(Folder folder, Element parent)
    {
        // JDOM returns an untyped child list, so each entry is cast to Element. Only element
        // children appear in it, so text between tags is not seen here.
        for (Object o : parent.getChildren())
        {
            Element e = (Element) o;
            // Visibility is checked before recursing, so the children of a hidden folder are never
            // read, whatever their own attributes say.
            if (!isVisible(e))
                continue;
            if ("folder".equals(e.getName()))
            {
                Folder sub = new Folder(e.getAttributeValue("name"));
                fill(sub, e);
                // The sub-folder is added only after it is filled, and it keeps its document
                // position among its siblings.
                folder.addElement(sub);
            }
            else if ("item".equals(e.getName()))
            {
                FolderItem item = new FolderItem(e.getAttributeValue("name"), e.getAttributeValue("link"));
                item.setType(e.getAttributeValue("type"));
                item.setCodeType(e.getAttributeValue("codeType"));
                item.setGwtClass(e.getAttributeValue("gwtClass"));
                folder.addElement(item);
            }
        }
    }

    private boolean isVisible(Element e)
    {
        String allowedRoles = e.getAttributeValue("roles");
        String allowedUsers = e.getAttributeValue("users");
        // With neither attribute present the element is unrestricted and everyone sees it.
        if (allowedRoles == null && allowedUsers == null)
            return true;
        // For example, users=" u1 , u2" splits to [u1, u2], so user u2 matches. A null user never
        // matches a users list.
        if (allowedUsers != null && user != null && split(allowedUsers).contains(user))
            return true;
        // Either list can grant access: a user missing from users still sees the element if any
        // listed role is in roles. contains compares by equals, so the roles must be Strings equal
        // to a listed name, case included.
        if (allowedRoles != null)
            for (String role : split(allowedRoles))
                if (roles.contains(role))
                    return true;
        return false;
    }

    private static List<String> split(String list)
    {
        // Trimming lets lists carry spaces after commas. An empty attribute yields a single empty
        // name.
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++)
            parts[i] = parts[i].trim();
        return Arrays.asList(parts);
    }
}
