/*
 * Imports and exports business process diagrams together with their bpdParameter child elements.
 * create builds a new diagram, saves each parameter row first, then overlays the diagram from the
 * element and links its pool parameters to the parameter POs kept in parameterPOs before saving
 * the diagram. prepareOverlay and overlay match incoming parameters to the target BPD's existing
 * rows by a "type:name" key and write the matched row IDs back into each bpdParameterId, so the
 * later diagram overlay refers to stored rows; overlay also removes rows left unmatched. exclude
 * saves nothing and only registers mappings or error data with the PS context, while export writes
 * the parameters before the diagram's own content.
 */
package com.alvilin.expimp.handler;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDParameterImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.GUID;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.expimp.PSExportImportContext;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.FindByBpdIdFilter;
import com.alvilin.server.ejb.persistence.dao.BpdParameterPODAO;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The parameterPOs map is never cleared in this class, so one instance used for several create
 * calls keeps the parameter POs from every earlier call.
 */
public class BusinessProcessDiagramHandler extends SimpleExportHandler<POType.BPD, BPDTransferDataHelper> {
    private static final Logger log = Logger.getLogger(BusinessProcessDiagramHandler.class);

    /**
     * Element name for each parameter child, used both when reading imported elements and when
     * writing exported ones.
     */
    public static final String TAG_BPD_PARAMETER = "bpdParameter";
    //
    // note that this class keeps "state" in the form of this parameterPOs member: the parameter POs
    // persisted in create() are kept here by ID so they can be attached to the BPD's parameters.
    //
    private Map<ID<POType.BpdParameter>, BpdParameterPO> parameterPOs = new HashMap<ID<POType.BpdParameter>, BpdParameterPO>();

    public BusinessProcessDiagramHandler() throws ExportImportException {
        super(BPDTransferDataHelperFactory.getInstance().getAdapter(), POType.BPD);
    }

    /**
     * Creates the BPD and its parameters from the element.
     *
     * @param element the element to create the POs for
     * @param newName the name for the BPD; if null, the diagram takes the name from the element
     * @param generateNewGUIDs generate a new guid for the BPD being created
     * @return the ID for the BPD
     *
     */
    @Override
    public ID<POType.BPD> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        if (log.isDebugEnabled()) {
            log.debug("create(...) name = " + getName(element) + " newName = " + newName);
        }
        // The current user ID is passed to each BpdParameterPODAO save below.
        SecurityContext securityContext = Registry.getInstance().getObject(PsRegistryConstants.SECURITY_CONTEXT);
        ID<POType.User> userId = securityContext.getCurrentUserId();

        try {
            BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl)BPDBusinessProcessDiagramFactory.getInstance().createDiagram();
            // When newName is null the diagram keeps the name from the element; the bpd overlay
            // further down sets the name attribute to newName only when one is given.
            diagram.setName(newName == null ? getName(element) : newName);
            diagram.setDocumentation(getTextFromTag(element, "description"));

            BPDTransferDataHelper bpd = diagram.getBusinessProcessDiagramPo();
            // With generateNewGUIDs false the guid from the file is kept; either way the guid
            // chosen here is saved and restored around the overlay further down, so that overlay
            // cannot replace it.
            if(generateNewGUIDs) {
                bpd.setGuid(GUID.generateGUID());
            } else {
                bpd.setGuid(getTextFromTag(element, "guid"));
            }

            // The ID is read from the element under the name bpdId and set before the parameters
            // are saved, because each parameter save links its row to this bpdId.
            ID<POType.BPD> bpdId = ExportImportUtil.getID(POType.BPD, element, "bpdId");
            bpd.setId(bpdId);

			/* copy the participantRef if it exists */
            if (element.getChild("participantRef") != null) {
                String part_ref = getTextFromTag(element, "participantRef");
                // The length test skips empty and one-character values; a longer value is parsed
                // once for the diagram and once for the PO.
                if ((part_ref != null) && (part_ref.length() > 1)) {
                    diagram.setParticipantRef(Reference.fromExternalString(part_ref));
                    bpd.setParticipantRef(Reference.fromExternalString(part_ref));
                }
            }
            // set the businessDataParticipantRef if it exists
            if (element.getChild("businessDataParticipantRef") != null) {
                // Same rule as participantRef: only a value longer than one character is applied
                // to both the diagram and the PO.
                String part_ref = getTextFromTag(element, "businessDataParticipantRef");
                if ((part_ref != null) && (part_ref.length() > 1)) {
                    diagram.setBusinessDataParticipantRef(Reference.fromExternalString(part_ref));
                    bpd.setBusinessDataParticipantRef(Reference.fromExternalString(part_ref));
                }
            }
            // set the perfMetricParticipantRef if it exists
            if (element.getChild("perfMetricParticipantRef") != null) {
                // Same rule again, for the performance metric participant reference.
                String part_ref = getTextFromTag(element, "perfMetricParticipantRef");
                if ((part_ref != null) && (part_ref.length() > 1)) {
                    diagram.setPerfMetricParticipantRef(Reference.fromExternalString(part_ref));
                    bpd.setPerfMetricParticipantRef(Reference.fromExternalString(part_ref));
                }
            }

            // Each bpdParameter child becomes its own row, saved right away and linked to bpdId
            // through the singleton map, before the diagram itself is saved.
            BpdParameterPODAO parameterDAO = new BpdParameterPODAO();
            for (Object o : element.getChildren(TAG_BPD_PARAMETER)) {
                Element currentElement = (Element) o;

                BpdParameterPO parameterPO = new BpdParameterPO();
                parameterPO.overlay(currentElement, getExportImportContext());
                // A parameter element without a guid gets a fresh one; guids that are present are
                // kept even when generateNewGUIDs is true, since that flag applies only to the
                // BPD.
                if(parameterPO.getGuid() == null) {
                    parameterPO.setGuid(GUID.generateGUID());
                }

                // The ID comes from the bpdParameterId child, and it is the key that
                // setParameterPOs later looks up through getBpdParameterID to give each pool
                // parameter its PO.
                ID<POType.BpdParameter> parameterId = ExportImportUtil.getID(POType.BpdParameter, ExportImportUtil.getChildElement(currentElement, "bpdParameterId"));
                parameterPO.setId(parameterId);
                parameterDAO.save(userId, Collections.singletonList(parameterPO), Collections.singletonMap(parameterPO, bpdId));
                // The state is changed only after the DAO save, so it does not affect that save.
                parameterPO.setRecordState(3); // new record
                // If two parameter elements carry the same ID, the later PO replaces the earlier
                // one in the map.
                parameterPOs.put(parameterId, parameterPO);
            }
            //
            // now that we've created the parameters, overlay the BPD
            //
            if (newName != null) element.getAttribute("name").setValue(newName);
            // The overlay can set guid and id from the element, so both are put back afterwards to
            // keep the values chosen above.
            String originalGuid = bpd.getGuid();
            bpd.overlay(element, getExportImportContext());
            bpd.setGuid(originalGuid);
            bpd.setId(bpdId);

            // now that the parameters are built, make sure they have context
            associateBpdParametersWithPOs(bpd);
            BPDTransferDataHelperFactory.getInstance().save(getVersioningContext(), bpd);

            return bpd.getId();
        } catch (AlraNoException e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    private String getTextFromTag(Element element, String tagName) throws ExportImportException {
        return ExportImportUtil.getChildElement(element, tagName).getText();
    }

    /**
     * Only the default pool's input and output parameters are linked, and a parameter whose ID is
     * not in parameterPOs gets a null PO.
     */
    private void associateBpdParametersWithPOs(BPDTransferDataHelper bpd) throws ExportImportException {
        // NOTE: the helper has the IDs for the parameters, but we have the POs. So for the
        // parameters in the helper we need to set the matching parameterPOs
        BPDPool defaultPool = bpd.getDiagram().getDefaultPool();
        setParameterPOs(defaultPool.getInputParameters());
        setParameterPOs(defaultPool.getOutputParameters());
    }

    private void setParameterPOs(List<BPDParameterImpl> parameters) throws ExportImportException {
        for (BPDParameterImpl parameter : parameters) {
            parameter.setParameterPO(parameterPOs.get(parameter.getBpdParameterID()));
        }
    }

    /**
     * The key must be built the same way as the type:name keys made from stored POs; for example,
     * parameterType "1" and name "order" give "1:order".
     */
    private String makeParamMapKey(Element currentElement) throws ExportImportException {
        final String parameterNameInXML = getName(currentElement);
        final String parameterTypeInXML = ExportImportUtil.getString(ExportImportUtil.getChildElement(currentElement, "parameterType"));
        return parameterTypeInXML + ":" + parameterNameInXML;
    }

    /**
     * Points each bpdParameter in the element at the existing parameter with the same type and name.
     * @param dbId the id for the BPD being overlaid
     * @param element the element containing the model for the BPD requested for overlay
     * @return an empty list
     * @throws ExportImportException
     */
    @Override
    public List<String> prepareOverlay(ID<POType.BPD> dbId, Element element) throws ExportImportException {
        List<BpdParameterPO> existingParameters = null;
        BpdParameterPODAO parameterDAO = new BpdParameterPODAO();
        try {
            // These are the existing rows for the target BPD; if two rows share a type and name,
            // the later one in the list takes the map slot.
            existingParameters = parameterDAO.findByFilter(new FindByBpdIdFilter(dbId));
        } catch (AlraNoException e) {
            throw ExportImportException.asExportImportException(e);
        }
        Map<String, BpdParameterPO> typeAndNameToParameters = CollectionsFactory.newHashMap();
        for (BpdParameterPO po : existingParameters) {
            String typeAndName = po.getParameterType() + ":" + po.getName();
            typeAndNameToParameters.put(typeAndName, po);
        }
        for (Element currentElement : (List<Element>) element.getChildren(TAG_BPD_PARAMETER)) {
            String typeAndName = makeParamMapKey(currentElement);
            BpdParameterPO po = typeAndNameToParameters.get(typeAndName);
            // Parameters with no match keep the ID from the file; only matched ones are rewritten
            // to point at a stored row.
            if (po != null) {
                // use the existing parameter's ID in the element
                ExportImportUtil.setID(ExportImportUtil.getChildElement(currentElement, "bpdParameterId"), po.getId());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Parameters are settled before the diagram: each imported parameter reuses or creates a row,
     * unmatched old rows are removed, and only then is the stored BPD loaded and overlaid, so the
     * overlay sees the rewritten bpdParameterId values.
     */
    @Override
    public void overlay(ID<POType.BPD> dbId, Element element) throws ExportImportException {
        if (log.isDebugEnabled()) {
            log.debug("overlay(...) bpId = " + dbId + " name = " + getName(element));
        }
        SecurityContext securityContext = Registry.getInstance().getObject(PsRegistryConstants.SECURITY_CONTEXT);
        ID<POType.User> userId = securityContext.getCurrentUserId();

        // existing BpdParameter rows are matched to the imported ones by type and name; the
        // matched ones are overlaid and saved, the rest are removed
        //
        try {
            // first collect all existing parameters by type and name
            //
            BpdParameterPODAO parameterDAO = new BpdParameterPODAO();
            List<BpdParameterPO> existingParameters = parameterDAO.findByFilter(new FindByBpdIdFilter(dbId));
            if (log.isDebugEnabled()) {
                log.debug("overlay(...) found " + existingParameters.size() + " existing parameters");
            }
            Map<String, BpdParameterPO> typeAndNameToParameters = CollectionsFactory.newHashMap();
            for (BpdParameterPO po : existingParameters) {
                // Every existing row starts as unchanged; only rows created in the loop below are
                // flagged as new.
                po.setRecordState(0); // unchanged record
                String typeAndName = po.getParameterType() + ":" + po.getName();
                if (log.isDebugEnabled()) {
                  log.debug("overlay(...) typeAndName '" + typeAndName + "' existing parameter " + po);
                }
                typeAndNameToParameters.put(typeAndName, po);
            }
            // now go through the parameters being imported, possibly reusing an existing parameter
            //
            for (Object o : element.getChildren(TAG_BPD_PARAMETER)) {
                Element currentElement = (Element) o;

                String typeAndName = makeParamMapKey(currentElement);
                BpdParameterPO po = typeAndNameToParameters.get(typeAndName);
                if (log.isDebugEnabled()) {
                  log.debug("prepareOverlay(...) using typeAndName '" + typeAndName + "' found po " + po);
                }
                boolean isNewPO = false;
                if (po == null) {
                    po = new BpdParameterPO();
                    isNewPO = true;
                } else {
                    // Removing the matched entry leaves only unmatched rows in the map, and those
                    // are deleted after the loop; a second imported parameter with the same key
                    // finds nothing and gets a new row.
                    typeAndNameToParameters.remove(typeAndName);
                }
                po.overlay(currentElement, getExportImportContext());
                // After saving against the target dbId, po.getId() is written back into
                // bpdParameterId, so the diagram overlay links to the saved row.
                parameterDAO.save(userId, Collections.singletonList(po), Collections.singletonMap(po, dbId));
                if (isNewPO) {
                    po.setRecordState(3); // new record
                }
                ExportImportUtil.setID(ExportImportUtil.getChildElement(currentElement, "bpdParameterId"), po.getId());
            }
            // remove the parameters that were not replaced
            //
            List<ID<POType.BpdParameter>> ids = CollectionsFactory.transformCollection(typeAndNameToParameters.values(), AbstractPO.<POType.BpdParameter>getPoToIdFunction());
            parameterDAO.removePOs(ids);
            BPDTransferDataHelper bpd = BPDTransferDataHelperFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            bpd.overlay(element, getExportImportContext());
            // Only pool parameters whose PO is still null are filled, and they are filled from
            // parameterPOs, which only create calls on this instance add to.
            adjustMissingParameters(bpd.getDiagram().getDefaultPool().getOutputParameters());
            adjustMissingParameters(bpd.getDiagram().getDefaultPool().getInputParameters());
            BPDTransferDataHelperFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) bpd);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    private void adjustMissingParameters(List parameters) throws ExportImportException { // fill in parameter POs that are still unset
        for (Object parameter : parameters) {
            BPDParameterImpl param = (BPDParameterImpl) parameter;
            if(param.getParameterPO() == null) {
                param.setParameterPO(parameterPOs.get(param.getBpdParameterID()));
            }
        }
    }


    /**
     * For a BPD that is not imported, each parameter ID from the file is registered with the PS
     * context against the existing row with the same type and name, or registered as error data
     * when no row matches; this requires the context to be a PSExportImportContext.
     */
    @Override
    public void exclude(Element element) throws ExportImportException {
        BpdParameterPODAO parameterDAO;
        List existingParameters;
        Map<String, BpdParameterPO> typeAndNameToParameters;
        try {
            parameterDAO = new BpdParameterPODAO();
            // Looks up the rows of the database BPD given by getDBId for this element.
            existingParameters = parameterDAO.findByFilter(new FindByBpdIdFilter(getDBId(element)));
            typeAndNameToParameters = new HashMap<String, BpdParameterPO>();
            for (Object existingParameter : existingParameters) {
                final BpdParameterPO po = (BpdParameterPO) existingParameter;
                typeAndNameToParameters.put(po.getParameterType() + ":" + po.getName(), po);
            }
            // now go through the parameters in the element and register each with its existing parameter
            //
            for (Object o : element.getChildren(TAG_BPD_PARAMETER)) {
                Element currentElement = (Element) o;
                final String parameterNameInXML = getName(currentElement);
                final String parameterTypeInXML = ExportImportUtil.getString(ExportImportUtil.getChildElement(currentElement, "parameterType"));
                final String typeAndName = parameterTypeInXML + ":" + parameterNameInXML;
                BpdParameterPO po = typeAndNameToParameters.get(typeAndName);
                // The ID from the file is read before the lookup, so both the mapping and the
                // error data are keyed by it.
                ID<POType.BpdParameter> oldParameterId = ExportImportUtil.getID(POType.BpdParameter, ExportImportUtil.getChildElement(currentElement, "bpdParameterId"));
                if (po == null) {
                    ((PSExportImportContext) getExportImportContext()).registerBpdParameterErrorData(oldParameterId, getName(element), parameterNameInXML);
                    continue;
                }
                ((PSExportImportContext) getExportImportContext()).registerImportedBpdParameter(oldParameterId, getName(element), po);
            }
        } catch (AlraNoException e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    protected Element export(BPDTransferDataHelper bpd, String attrIdName) throws ExportImportException {
        // Parameters are added as bpdParameter children first, inputs then outputs, and bpd.export
        // then adds the diagram's own content to the same element.
        Element result = new Element(POType.BPD.getExportName());
        // The name of the ID attribute is chosen by the caller.
        result.setAttribute(attrIdName, ID.toExternalString(bpd.getId()));
        BPDBusinessProcessDiagram diagram = bpd.getDiagram();
        BPDPool defaultPool = diagram.getDefaultPool();
        if (log.isDebugEnabled())
          log.debug("export(...) " + defaultPool.getInputParameters().size() + " input params");
        exportParameters(result, defaultPool.getInputParameters());
        if (log.isDebugEnabled())
          log.debug("export(...) " + defaultPool.getOutputParameters().size() + " output params");
        exportParameters(result, defaultPool.getOutputParameters());
        bpd.export(result, getExportImportContext());
        return result;
    }

    private void exportParameters(Element parent, List<BPDParameterImpl> parameters) throws ExportImportException {
        for (BPDParameterImpl parameter : parameters) {
            Element childElement = new Element(TAG_BPD_PARAMETER);
            // Each parameter must already have its PO set; the PO writes its fields into the new
            // bpdParameter element.
            parameter.getParameterPO().export(childElement, getExportImportContext());
            parent.addContent(childElement);
        }
    }
}
