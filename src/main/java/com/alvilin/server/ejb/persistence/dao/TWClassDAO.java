/*
 * Stores class definitions through the generated base class and builds the XML summary recorded
 * for a class version.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.XMLUtilities;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.server.ejb.persistence.dao.autogen.TWClassDAOAutoGen;

import java.util.List;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWClassDAO extends TWClassDAOAutoGen {
    public TWClassDAO() {
    }

    public TWClassDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    /**
     * Emits a class element carrying the type, with one property child per definition property in
     * definition order, holding its class reference in external form, its name and its array flag;
     * a property named items that is an array gives name="items" arrayProperty="true".
     */
    protected String getXMLStringForPOVersionSummary(TWClass po) {
        Element xml = new Element("class");
        xml.setAttribute("type", String.valueOf(po.getType()));
        List<TWClassProperty> props = po.getDefinition().getProperties();
        for (TWClassProperty prop: props) {
            Element child = new Element("property");
            xml.addContent(child);
            child.setAttribute("classRef", Reference.toExternalString(prop.getClassRef()));
            child.setAttribute("name", prop.getName());
            child.setAttribute("arrayProperty", String.valueOf(prop.isArrayProperty()));
        }
        return XMLUtilities.getXMLAsString(xml, false, false, true);
    }

}
