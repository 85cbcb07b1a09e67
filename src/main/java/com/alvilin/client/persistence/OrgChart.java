/*
 * Persisted organization chart whose content is an EMF model kept as XMI text in xmlData.
 * getResource parses that text on first use and caches the result in a transient field; setXmlData
 * drops the cache, while setResource and updateXML write a resource back to xmlData. Dependency
 * finding and dependency updates both take the first object in the resource as the
 * OrganizationChart and walk its nodes' organization unit references.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.OrgChartAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.organization.OrganizationChart;
import com.alvilin.organization.OrganizationPackage;
import com.alvilin.organization.OrganizationUnitNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.gmf.runtime.notation.NotationPackage;

public class OrgChart extends OrgChartAutoGen {
    private static final long serialVersionUID = -6775625050136247981L;

    private static final Logger logger = Logger.getLogger(OrgChart.class);
    
    /**
     * Transient, so it is not serialized and is rebuilt from xmlData on demand.
     */
    private transient Resource resource;

    public OrgChart() {
        super();
    }
    
    public void setXmlData(String xmlData) {
        // Clearing the cache makes the next getResource parse the new text instead of returning a
        // stale model.
        super.setXmlData(xmlData);
        resource = null;
    }

    public Resource getResource() throws AlraNoException {
        // Parses only on the first call after construction or after setXmlData.
        if (resource == null) {
            resource = getResource(new XMIResourceImpl());
        }
        return resource;
    }

    /**
     * getBytes() uses the platform default charset. An IOException is wrapped and thrown as an
     * AlraNoException.
     */
    public Resource getResource(Resource resource) throws AlraNoException {
        try {
            // touch the EMF packages so they are registered before loading
            OrganizationPackage organizationPackage = OrganizationPackage.eINSTANCE;
            NotationPackage notationPackage = NotationPackage.eINSTANCE;
                              
            Map options = null;
            // xmlData must be non-null here; the text is encoded with the platform default
            // charset, matching out.toString in updateXML.
            resource.load(new ByteArrayInputStream(getXmlData().getBytes()), options);
        } catch (IOException e) {
            throw AlraNoException.asAlraNoException(e);
        }
        return resource;
    }
    
    public void setResource(Resource resource) throws IOException {
        // The cache is replaced before serializing, so an IOException from updateXML leaves the
        // new resource cached while xmlData keeps its old text.
        this.resource = resource;
        updateXML(resource);
    }
    
    protected void updateXML(Resource resource) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map options = Collections.EMPTY_MAP;
        resource.save(out, options);
        // Written to the field directly rather than through setXmlData, so the cached resource is
        // kept and stays in step with the text just written.
        xmlData = out.toString();        
    }
    

    /* (non-Javadoc)
     * @see com.alvilin.client.persistence.common.PersistentObjectSupport#internalFindDependencies(com.alvilin.client.persistence.common.ID, java.lang.String, java.util.List)
     */
    public void internalFindDependencies(ID sourceId,
            String location, List<PODependency> l) {

        super.internalFindDependencies(sourceId, location, l);
        try {
            // The resource contents must hold at least one element, which is taken to be the
            // chart.
            OrganizationChart chart = (OrganizationChart) getResource().getContents().get(0);
            
            int count = 0;
            for (Iterator iterator = chart.getNodes().iterator(); iterator.hasNext();) {
                OrganizationUnitNode node = (OrganizationUnitNode) iterator.next();
                if (node.getOrganizationUnitRef() != null) {
                    // count advances only for nodes that have a reference, so locations are
                    // numbered without gaps: nodes [ref, none, ref] give organizationUnit:0/ and
                    // organizationUnit:1/.
                    PODependency dependency = new PODependency(sourceId, location + "organizationUnit:"+count+"/", node.getOrganizationUnitRef());
                    l.add(dependency);
                    count++;
                }
            }
        } catch (AlraNoException e) {
            // If parsing fails only the superclass's dependencies stay in the list.
            logger.error("failed to find dependencies in OrgChart", e);
        }
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // rc becomes true if the superclass changed anything or any node reference is replaced
        // below.
        boolean rc = super.updateExternalDependencies(dependencyUpdates);
        try {
            Resource resource = getResource();
            OrganizationChart chart = (OrganizationChart) resource.getContents().get(0);
            
            boolean needUpdate = false;
            for (Iterator iterator = chart.getNodes().iterator(); iterator.hasNext();) {
                OrganizationUnitNode node = (OrganizationUnitNode) iterator.next();
                if (node.getOrganizationUnitRef() != null) {
                    Reference<POType.Participant> key = node.getOrganizationUnitRef();
                    // Matching is by map lookup, so it relies on Reference's equals and hashCode.
                    if (dependencyUpdates.containsKey(key)) {
                        node.setOrganizationUnitRef((dependencyUpdates.get(key)));
                        rc = true;
                        needUpdate = true;
                    }
                }
            }
            // The XMI text is rewritten only when at least one node changed.
            if (needUpdate) {
                updateXML(resource);
            }
        } catch (Exception e) {
            // Any failure is logged and rc is returned as it stood, so nodes replaced before the
            // failure can be reported true without being written to xmlData.
            logger.error("failed to update dependencies in OrgChart", e);
        }
        return rc;
    }

    public OrganizationChart getOrganizationChart() throws AlraNoException {
        // Uses the cached resource, so it shows any in-memory changes to the model.
        return (OrganizationChart) getResource().getContents().get(0);
    }
}
