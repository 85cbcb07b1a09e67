package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.BPDParameterImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.impl.BPDRemoveVisitor;
import com.alvilin.bpd.model.impl.BPDRestoreVisitor;
import com.alvilin.bpd.model.impl.BPDSaveVisitor;
import com.alvilin.bpd.model.impl.BPDSimulationScenarioImpl;
import com.alvilin.bpd.model.runtime.BPDFlow;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.client.delegate.common.TWTreeBPDElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.autogen.BPDTransferDataHelperDAOAutoGen;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;
import com.alvilin.utility.db.QueryUtil;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDTransferDataHelperDAO extends BPDTransferDataHelperDAOAutoGen
{
   private static final Logger log = Logger.getLogger(BPDTransferDataHelperDAO.class);

   private final SecurityContext securityContext;

   private final BpdParameterPODAO parameterDao;

   private static final int MAX_IN_CLAUSE_SIZE = 100;

   public BPDTransferDataHelperDAO() {
      this(Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE),
              Registry.getInstance().getObject(PsRegistryConstants.SECURITY_CONTEXT),
              Registry.getInstance().getObject(PsRegistryConstants.DAO_BPD_PARAMETER));
   }

   public BPDTransferDataHelperDAO(SimpleJdbcTemplate jdbc, SecurityContext securityContext, BpdParameterPODAO parameterDao) {
      super(jdbc);
      this.securityContext = securityContext;
      this.parameterDao = parameterDao;
   }

   @Override
   protected void saveInternal(final ID<POType.User> userId, final Timestamp saveTimestamp,
                               Collection<BPDTransferDataHelper> persistentObjects,
                               final List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
   {
      try
      {
         // Each BPD is paired with the result map at the same position, so persistentObjects and
         // results must line up in order.
         for (final Pair<BPDTransferDataHelper, Map> pair : Combine.combineIterables(persistentObjects, results))
         {
            final BPDTransferDataHelper bpd = pair.getFirst();
            final BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl) bpd.getDiagram();
            final Map updates = pair.getSecond();

            // First check to make sure reserved name conditions are valid.
            checkPoolRestrictedNameUniqueness(diagram);

            // Save the parameters
            saveParameters(userId, saveTimestamp, diagram, bpd.getId(), updates);

            Element root = new Element("root");
            final BPDSaveVisitor visitor = new BPDSaveVisitor(root, bpd.isNew());
            try
            {
               diagram.accept(diagram.getElementName(), visitor);
            }
            catch (BpmnException e)
            {
               throw AlraNoException.asAlraNoException(e);
            }
            // The visitor's ID changes are merged after the parameter IDs, so for a shared key the
            // visitor's value wins.
            updates.putAll(visitor.getUpdates());


            // The visitor writes the diagram under the root element, and only that child is
            // stored, so the wrapper never reaches the database.
            final String xml = XMLUtilities.getXMLAsString(root.getChild(diagram.getElementName()));
            if (log.isDebugEnabled())
            {
               log.debug("save(), xml  = " + xml);
            }

            bpd.setData(xml);
         }

         // The XML must be set on every helper before the generated save runs, since that save
         // persists the data field.
         super.saveInternal(userId, saveTimestamp, persistentObjects, results, rootIds);
      }
      catch (Exception e)
      {
         throw AlraNoException.asAlraNoException(e);
      }
   }

   /**
    * Iterates through the parameter <code>POs</code> contained by the {@link BPDPool}s in this BPD and saves them.
    * Also deletes from the database any existing parameters that were removed from the in-memory BPD.
    *
    * @param userId        the ID of the user performing the save operation
    * @param saveTimestamp the time the user began the save operation
    * @param diagram       the {@link BPDBusinessProcessDiagramImpl} whose parameters should be saved
    * @param bpdId         the ID of the BPD whose parameters should be saved
    * @param updates       the IDs to update in the in-memory model (new parameter IDs)
    *
    * @throws AlraNoException if a database error occurs
    */
   private void saveParameters(ID<POType.User> userId, Timestamp saveTimestamp, BPDBusinessProcessDiagramImpl diagram,
                               ID<POType.BPD> bpdId, Map updates) throws AlraNoException
   {
      BPDPool defaultPool = diagram.getDefaultPool();
      // A diagram without a default pool has no parameters to save, and stored parameters are left
      // untouched because the removal below is skipped too.
      if (defaultPool == null)
      {
         return;
      }

      // Get a list of all parameters for this BPD that exist in the database
      Set<ID<POType.BpdParameter>> idsOfExistingParameters = parameterDao.getIdsOfExistingParameters(bpdId);

      // Set the new parameter values
      List<BPDParameterImpl> inputParameters = defaultPool.getInputParameters();
      // Sequence numbers restart at zero for each list, so inputs and outputs each get 0, 1, 2...
      // independently; three inputs and two outputs give 0-2 and 0-1.
      setSequenceNumbers(inputParameters);
      saveParameterPOs(userId, saveTimestamp, diagram.getId(), parameterDao, inputParameters,
              idsOfExistingParameters, updates);

      List<BPDParameterImpl> outputParameters = defaultPool.getOutputParameters();
      setSequenceNumbers(outputParameters);
      saveParameterPOs(userId, saveTimestamp, diagram.getId(), parameterDao, outputParameters,
              idsOfExistingParameters, updates);

      // Whatever IDs survive both saveParameterPOs calls are rows no longer held by the default
      // pool, so they are deleted. This must run after both input and output lists are saved, or
      // parameters kept in the second list would be removed.
      parameterDao.removePOs(CollectionsFactory.<ID<POType.BpdParameter>>newArrayList(idsOfExistingParameters));
   }

   /**
    * Sets the <code>sequence</code> property of the parameter POs based on the order in which the parameters
    * appear in the <code>parameters</code> parameter.  This ensures that the ordering of the parameters in the list
    * is maintained across save/load operations, no matter what happens in memory.
    *
    * @param parameters a <code>List</code> of the {@link BPDParameterImpl}s whose ordering will be set
    */
   private void setSequenceNumbers(List<BPDParameterImpl> parameters)
   {
      int idx = 0;
      for (BPDParameterImpl parameter : parameters)
      {
         parameter.getParameterPO().setSeq((long) idx++);
      }
   }

   /**
    * Saves the parameter POs contained in {@link BPDParameterImpl}s in the <code>parameters</code> parameter.  Removes
    * the IDs of saved parameters from the set of parameter IDs that already existed in the database; when this method
    * returns, all IDs left in the set represent parameters no longer referenced by the in-memory BPD and should be
    * deleted.
    *
    * @param userId                   the ID of the user performing the save operation
    * @param saveTimestamp            the time the user began the save operation
    * @param bpdId                    the ID of the BPD being saved
    * @param parameterDAO             a DAO for saving {@link BpdParameterPO}s
    * @param parameters               a <code>List</code> containing parameters to save
    * @param idsOfExistingParameters  a <code>Set</code> with the IDs of parameters already persisted to the database
    * @param updates                  a Map of changes to apply to the in-memory model based on the save
    *
    * @throws AlraNoException if a database error occurs
    */
   private void saveParameterPOs(ID<POType.User> userId, Timestamp saveTimestamp, ID<POType.BPD> bpdId,
                                 BpdParameterPODAO parameterDAO, List<BPDParameterImpl> parameters,
                                 Set<ID<POType.BpdParameter>> idsOfExistingParameters, Map updates)
           throws AlraNoException
   {
      List<BpdParameterPO> parameterPos = CollectionsFactory.newArrayList(parameters.size());
      Map<AbstractPO, ID> rootIds = CollectionsFactory.newHashMap();
      for (BPDParameterImpl bpdParameter : parameters)
      {
         BpdParameterPO parameterPo = bpdParameter.getParameterPO();

         // Set some properties of the PO
         parameterPo.setBpdId(bpdId);
         parameterPo.setLastModified(saveTimestamp);
         parameterPo.setLastModifiedByUserId(userId);

         parameterPos.add(parameterPo);
         // Each parameter is saved with the BPD as its root ID.
         rootIds.put(parameterPo, bpdId);
      }

      // Save the modified parameter POs
      List<Map> results = parameterDAO.save(userId, parameterPos, rootIds);

      for (Map result : results)
      {
         updates.putAll(result);
      }

      for (BpdParameterPO po : parameterPos)
      {
         // Remove the ID from the set of IDs that exist in the DB, so that we won't delete it
         idsOfExistingParameters.remove(po.getBpdParameterId());
      }
   }

   @Override
   public void removePOs(List<ID<POType.BPD>> ids) throws AlraNoException
   {
      // Per-BPD cleanup of parameters and diagram contents runs before the BPD rows themselves are
      // removed.
      for (ID<POType.BPD> id : ids) {
         removePO(id);
      }
      super.removePOs(ids);
   }

   public void removePO(final ID<POType.BPD> id) throws AlraNoException
   {
      if (log.isDebugEnabled())
         log.debug("removePO(" + id + ")");

      // Parameters are removed even when no BPD row is found for the ID.
      new BpdParameterPODAO().removeWithBpdId(id);

      BPDTransferDataHelper po = findByPrimaryKey(id);
      if (po != null)
      {
         BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl) po.getDiagram();
         Element root = new Element("root");
         BPDRemoveVisitor visitor = new BPDRemoveVisitor(root);
         try
         {
            diagram.accept(diagram.getElementName(), visitor);
         }
         catch (BpmnException e)
         {
            throw AlraNoException.asAlraNoException(e);
         }
      }

   }

   @Override
   public void postLoad(final List<BPDTransferDataHelper> pos) throws AlraNoException
   {
      {
         // User IDs are gathered in a set so usernames are resolved in one call, with repeated
         // users looked up only once.
         final Set<ID<POType.User>> userIds = CollectionsFactory.newTreeSet();
         for (BPDTransferDataHelper po : pos) {
            userIds.add(po.getLastModifiedByUserId());
         }
         final Map<ID<POType.User>, String> userIdToUsername = securityContext.getUsernamesFromIds(userIds);
         for (BPDTransferDataHelper po : pos) {
            initializeDiagram(po, userIdToUsername);
         }
      }
      
      {
         final List<ID<POType.BPD>> bpdIds = CollectionsFactory.transformCollection(pos,
                 new UnaryFunction<BPDTransferDataHelper, ID<POType.BPD>, RuntimeException>() {
                    @Override
                    public ID<POType.BPD> execute(BPDTransferDataHelper o) {
                       return o.getId();
                    }
                 });

         final Map<ID<POType.BPD>, List<BpdParameterPO>> parentIdsToParameters = CollectionsFactory.newHashMap();

         // IDs are queried in chunks of at most MAX_IN_CLAUSE_SIZE to keep each IN clause bounded;
         // 250 BPDs need three queries of 100, 100 and 50.
         final Iterator<List<ID<POType.BPD>>> bpdIdChunks = BatchListIterator.wrapIterator(bpdIds.iterator(),
                 MAX_IN_CLAUSE_SIZE);

         while (bpdIdChunks.hasNext())
         {
            final List<ID<POType.BPD>> bpdIdChunk = bpdIdChunks.next();
            final String bpdIdChunkLiteral = QueryUtil.safeLiteralGroup(bpdIdChunk);
            final List<BpdParameterPO> parameters = parameterDao.find(null, "bpd_id in " + bpdIdChunkLiteral);
            CollectionsFactory.buildMapOfLists(parameters, BpdParameterPO.getParentIdFunction,
                  parentIdsToParameters);
         }

         for (final BPDTransferDataHelper po : pos)
         {
            List<BpdParameterPO> parameters = parentIdsToParameters.get(po.getId());
            // A BPD with no stored parameters gets an empty list, so loadParameters drops every
            // parameter the XML declares.
            if (parameters == null)
               parameters = Collections.emptyList();

            final BPDBusinessProcessDiagramImpl diagram =
               (BPDBusinessProcessDiagramImpl) po.getDiagram();
            loadParameters(diagram, parameters);
         }
      }
   }

   protected BPDBusinessProcessDiagramImpl initializeDiagram(BPDTransferDataHelper po, Map<ID<POType.User>, String> userIdToUsername)
           throws AlraNoException
   {
      final String xml = po.getData();

      if (log.isDebugEnabled())
      {
         log.debug("load(), dbId = " + po.getBpdId() + ", xml  = " + xml);
      }

      // The XML is trimmed before parsing because leading whitespace before the XML declaration
      // makes the parser reject it.
      StringReader sr = new StringReader(xml.trim());
      if (log.isDebugEnabled())
      {
         log.debug("\n\n ---- sr=" + sr);
      }

      SAXBuilder builder = new SAXBuilder();
      // Stored diagram XML never needs external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      final BPDBusinessProcessDiagramImpl diagram;
      try
      {
         Document document = builder.build(sr);
         Element rootElement = document.getRootElement();
         if (log.isDebugEnabled())
         {
            log.debug("\n\n ---- rootElement=" + rootElement);
         }

         final BPDRestoreVisitor visitor = new BPDRestoreVisitor(rootElement);
         if (log.isDebugEnabled())
         {
            log.debug("\n\n ---- visitor=" + visitor);
         }

         // The diagram takes its object ID from the root element's id attribute before the restore
         // visitor fills in the rest.
         diagram = new BPDBusinessProcessDiagramImpl(new BPDObjectIdImpl(rootElement.getAttributeValue("id")));
         diagram.setBusinessProcessDiagramPo(po);
         diagram.accept(rootElement, visitor);

         diagram.setModificationDate(po.getLastModified());
         diagram.setAuthor(userIdToUsername.get(po.getLastModifiedByUserId()));

      }
      catch (JDOMException e)
      {
         throw AlraNoException.asAlraNoException(e);
      }
      catch (Exception e)
      {
         log.error("Cannot load BPD with id: " + po.getBpdId()
                 + ". Nested exception: " + e, e);
         throw AlraNoException.asAlraNoException(e);
      }

      // The XML is dropped from the PO once the diagram has been built.
      po.setData(null);

      return diagram;
   }

   private String getUsernameFromId(ID<POType.User> userId)
   {
      return securityContext.getUsernameFromId(userId);
   }

   /**
    * Populates the parameter POs of the {@link BPDParameterImpl} classes being used to hold parameters in this BPD.
    *
    * @param diagram The diagram being loaded.
    * @param parameterPOs A <code>List</code> of db persistent entities (POs) for the parameters of this bpd
    */
   private void loadParameters(BPDBusinessProcessDiagramImpl diagram, List<BpdParameterPO> parameterPOs)
   {
      // Build a Map of BpdParameterPO objects indexed by ID.  This will be used to set the PO for each BPDParameter.
      Map<ID<POType.BpdParameter>, BpdParameterPO> parameterPOsById =
              CollectionsFactory.newHashMapToFit(parameterPOs.size());

      for (BpdParameterPO parameterPO : parameterPOs)
      {
         // Loaded parameters are reset to record state 0 so they start from a fresh state after
         // load.
         parameterPO.setRecordState(0);
         parameterPOsById.put(parameterPO.getBpdParameterId(), parameterPO);
      }

      BPDPool defaultPool = diagram.getDefaultPool();
      if (defaultPool == null)
      {
         return;
      }

      // Populate the input parameters in the model
      List<BPDParameterImpl> inputParameters = defaultPool.getInputParameters();
      setParameterPOs(inputParameters, parameterPOsById);

      // Populate the output parameters in the model
      List<BPDParameterImpl> outputParameters = defaultPool.getOutputParameters();
      setParameterPOs(outputParameters, parameterPOsById);
   }

   /**
    * Sets the parameter POs for the specified {@link BPDParameterImpl}s.  Used when loading the BPD.
    *
    * @param parameters        A <code>List</code> of {@link BPDParameterImpl} objects whose parameter POs need
    *                          to be set.
    * @param parameterPOsById  A <code>Map</code> of parameter db persistent entities (POs), indexed by the
    *                          BPDParameter IDs contained in those POs.
    */
   private void setParameterPOs(List<BPDParameterImpl> parameters, Map<ID<POType.BpdParameter>, BpdParameterPO> parameterPOsById)
   {
      BpdParameterPO parameterPO;
      BPDParameterImpl parameter;
      // An index loop is used because parameter.remove() shrinks this same list, so the index is
      // stepped back to avoid skipping the next element.
      for (int i = 0; i < parameters.size(); i++)
      {
         parameter = parameters.get(i);
         parameterPO = parameterPOsById.get(parameter.getBpdParameterID());
         if (parameterPO == null) {
            log.warn("load() missing BpdParameterPO for id " + parameter.getBpdParameterID());
            parameter.remove();
            i--;  // Reset the index after deleting from the parameters list
         } else {
            parameter.setParameterPO(parameterPO);
         }
      }
   }


   @Override
   protected String getXMLStringForPOVersionSummary( BPDTransferDataHelper po )
   {
      BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl)po.getDiagram();

      Element xml = new Element( "diagram" );

      setAttribute( xml, "blueprintId", diagram.getMetadata( "blueprint.id" ) );
      setAttribute( xml, "blueprintSubscriptionId", diagram.getMetadata( "blueprint.subscriptionId" ) );
      setAttribute( xml, "blueprintSubscriptionName", diagram.getMetadata( "blueprint.subscriptionName" ) );
      setAttribute( xml, "exposedParticipantRef", Reference.toExternalString( po.getParticipantRef() ) );
      setAttribute( xml, "exposedBusinessDataParticipantRef", Reference.toExternalString(po.getBusinessDataParticipantRef() ) );
      setAttribute( xml, "exposedPerfMetricParticpantRef", Reference.toExternalString(po.getPerfMetricParticipantRef() ) );

      final BPDPoolImpl defaultPool = (BPDPoolImpl) diagram.getDefaultPool();
      // The reserved name is only written when auto tracking is on and the name is not blank.
      if (defaultPool!=null && defaultPool.getAutoTrackingEnabled().equals(Boolean.TRUE))
      {
        if (defaultPool.getRestrictedName()!=null && defaultPool.getRestrictedName().trim().length()>0)
            setAttribute(xml, "reservedName", defaultPool.getRestrictedName());
      }

      boolean isRoot = "true".equalsIgnoreCase(diagram.getMetadata("blueprint.isRoot"));
      if (isRoot)
         setAttribute(xml, "isBlueprintRoot", "true");
      
      for (final Iterator activities = po.getDiagram().getAllFlowObjects().iterator();
           activities.hasNext(); )
      {
         final BPDFlowObject flowObject = (BPDFlowObject) activities.next();

         final BPDFlowComponentModel comp = flowObject.getComponent();
         if (comp instanceof BPDActivityImpl)
         {
            final Element activityElem = new Element("activity");
            activityElem.setAttribute("bpmnId", flowObject.getBpmnId().getObjectId());
            activityElem.setAttribute("name", flowObject.getName());
            xml.addContent(activityElem);
         }
      }

      for (final Iterator flows = po.getDiagram().getFlows().iterator();
           flows.hasNext(); )
      {
         final BPDFlow flow = (BPDFlow) flows.next();
         final Element flowElement = new Element("flow");
         flowElement.setAttribute("bpmnId", flow.getBpmnId().getObjectId());
         String flowName = flow.getName();
         // unnamed flows get an empty name attribute
         flowElement.setAttribute("name", (flowName == null ? "" : flowName));

         xml.addContent(flowElement);
      }

      List<BPDParameterImpl> bpdParams = null;
      if (defaultPool != null) {
         bpdParams = CollectionsFactory.newArrayList(defaultPool.getInputParameters());
         bpdParams.addAll(defaultPool.getOutputParameters());
      }

      for (final BPDSimulationScenarioImpl scenario : (List<BPDSimulationScenarioImpl>) po.getDiagram().getSimulationScenarios()) {
			final Element child = new Element("scenario");
			xml.addContent(child);
			child.setAttribute("id", scenario.getBpmnId().getObjectId().toString());
			child.setAttribute("name", scenario.getName());
      }

      // Parameters are listed inputs first, then outputs, in list order.
      if (bpdParams != null) {
         for (final BPDParameterImpl param : bpdParams) {
            final Element child = new Element("param");
            xml.addContent(child);
            if (param.getName() != null)
               child.setAttribute("name", param.getName());
            if (param.getDescription() != null)
               child.setAttribute("desc", param.getDescription());
            child.setAttribute("type",
                  param.getIsInput().booleanValue() ? String.valueOf(BpdParameterPO.TYPE_INPUT) :
                  String.valueOf(BpdParameterPO.TYPE_OUTPUT));
            child.setAttribute("id", ID.toExternalString(param.getBpdParameterID()));
            child.setAttribute("classId", Reference.toExternalString(param.getClassId()));
            child.setAttribute("hasDefault", String.valueOf(param.getHasDefault()));
            child.setAttribute("isArray", String.valueOf(param.getArrayOf()));
         }
      }
      
      return XMLUtilities.getXMLAsString(xml, false, false, true);
   }

   private void setAttribute( Element xml, String attrName, String attrValue )
   {
      // Null and empty values are left out, so the summary only holds attributes that have
      // content.
      if( attrValue != null && !"".equals(attrValue) )
         xml.setAttribute( attrName, attrValue );
   }

   // Throws an exception if restricted names  are not unique when auto tracking is enabled.
   private void checkPoolRestrictedNameUniqueness(final BPDBusinessProcessDiagramImpl diagram) throws AlraNoException
   {
      if (log.isDebugEnabled())
         log.debug("checkPoolRestrictedNameUniqueness() diagram.getName() = " + diagram.getName());
      // If no pool is found, then return
      final BPDPoolImpl defaultPool = (BPDPoolImpl) diagram.getDefaultPool();
      if (defaultPool == null) {
         return;
      }

      // If there isn't a restricted name, disable auto tracking
      if (defaultPool.getAutoTrackingEnabled().equals(Boolean.TRUE)) {
         if (defaultPool.getRestrictedName() == null || defaultPool.getRestrictedName().trim().length() == 0) {
            defaultPool.setAutoTrackingEnabled(Boolean.FALSE);
         }
      }

      if (defaultPool.getAutoTrackingEnabled().equals(Boolean.TRUE))
      {
        final String restrictedName = diagram.getDefaultPool().getRestrictedName();
        String objectId = diagram.getBpmnId().getObjectId();
        if (log.isDebugEnabled())
        {
           log.debug("checkPoolRestrictedNameUniqueness() restrictedName = " + restrictedName);
           log.debug("checkPoolRestrictedNameUniqueness() objectId = " + objectId);
        }

        // Look for another BPD that reserves the same name
        Reference<POType.BPD> conflict = ReferenceHelper.breadthFirstSearch(
                VersionedAccess.get().getThreadVersioningContext(), POType.BPD,
                new ReferenceHelper.ElementPredicate<POType.BPD>() {
                   public boolean visit(DependencyPath path, TWTreeElement<POType.BPD> element) {
                      TWTreeBPDElement bpdElement = (TWTreeBPDElement)element;
                      // The BPD being saved is skipped by ID, so it never conflicts with its own
                      // stored reserved name; this comparison is case-sensitive.
                      if (!diagram.getId().equals(bpdElement.getId())
                            && restrictedName.equals(bpdElement.getReservedName())
                      ) {
                         return true;
                      }
                      return false;
                   }
                });
        if (conflict != null) {
           throw new AlraNoException(MessageCache.getInstance().getMessage("server.ejb.persistence.BPDTransferDataHelperDAO.non_unique_restricted_name_found", new Object[]{diagram.getBpmnId().getObjectId(), restrictedName}));
        }

        // Also ensure that no local tracking group has the same name
        Reference<POType.TrackingGroup> tgRef = ReferenceHelper.breadthFirstNameCaseInsensitiveSearch(
                VersionedAccess.get().getThreadVersioningContext(), POType.TrackingGroup, restrictedName);
        if (tgRef != null && Reference.isLocal(tgRef)) {
           throw new AlraNoException(MessageCache.getInstance().getMessage("server.ejb.persistence.BPDTransferDataHelperDAO.non_unique_restricted_name_found", new Object[]{diagram.getBpmnId().getObjectId(), restrictedName}));
        }
      }
   }
}
