/*
 * Adds two things to the generated DAO for agent definitions. The first is an XML summary string
 * per definition, holding its scheduling fields, enabled flag, process reference and one child
 * element per parameter mapping. The second is a pre-save step that refreshes the mappings of
 * already-stored definitions that were changed locally. The saveInternal and removePOs overrides
 * only delegate to the superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.UnderCoverAgentDefDAOAutoGen;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UnderCoverAgentDefDAO extends UnderCoverAgentDefDAOAutoGen {

    public UnderCoverAgentDefDAO() {
    }

    public UnderCoverAgentDefDAO(SimpleJdbcTemplate jdbc, ParameterMappingDAO parameterMappingDAO, UnderCoverAgentParmDAO underCoverAgentParmDAO) {
        super(jdbc, parameterMappingDAO, underCoverAgentParmDAO);
    }

    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<UnderCoverAgentDef> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException {
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);
    }

    public void removePOs(List<ID<POType.UCA>> ids) throws AlraNoException {
        super.removePOs(ids);
    }

    protected String getXMLStringForPOVersionSummary(UnderCoverAgentDef po) {
        // Optional schedule attributes are left out when null, while isEnabled and processRef are
        // always written. For example, a definition with no schedule type and two mappings yields
        // a uca element without schedType and with two parameterMapping children.
        Element xml = new Element("uca");
        if (po.getSchedType() != null)
            xml.setAttribute("schedType", String.valueOf(po.getSchedType()));
        if (po.getSchedEventName() != null)
            xml.setAttribute("schedEventName", po.getSchedEventName());
        xml.setAttribute("isEnabled", String.valueOf(po.getIsEnabled()));
        xml.setAttribute("processRef", Reference.toExternalString(po.getProcessRef()));

        // Children follow the order returned by getParameterMappings. Each child carries the
        // mapping's own id, the process parameter id and the useDefault flag, all in external
        // string form.
        for (ParameterMapping mapping : po.getParameterMappings()) {
            Element child = new Element("parameterMapping");
            xml.addContent(child);
            child.setAttribute("parameterMappingId", ID.toExternalString(mapping.getParameterMappingId()));
            child.setAttribute("processParameterId", ID.toExternalString(mapping.getParameterId()));
            child.setAttribute("useDefault", String.valueOf(mapping.getUseDefault()));
        }
        return XMLUtilities.getXMLAsString(xml, false, false, true);
    }

    protected void preSave(ID<POType.User> userId, Collection<UnderCoverAgentDef> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
        for (UnderCoverAgentDef po : pos) {
            // New definitions are skipped, as are stored ones with no local change, so
            // refreshMappings runs only for existing rows being updated. It runs after the
            // superclass preSave has handled the whole collection.
            if (!po.isNew() && po.isLocallyModified()) {
                po.refreshMappings();
            }
        }
    }
}
