/*
 * Holds the runtime state of one process instance so it can be serialized and resumed later. The
 * constructor builds the execution tree from the root diagram, puts the first token on the start
 * object and records that object's lane owner. The context also hands out counters for tokens,
 * local ids, tree nodes and tracking steps, keeps the pending notification filters, and stores
 * instance metadata. Transient caches are rebuilt on demand, and the versioning context has to be
 * set again through restoreAfterDeserialization before describe, getSortedMetrics or
 * getSLAMetricMapping can use it.
 */
package com.alvilin.bpd.runtime.engine;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.message.WaitingEvent;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationFilter;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.MetricFactory;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.SLAFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.bpd.BPDInstanceDescriptor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Holds the main information describing the current execution state, so that it can
 * be serialized and later resumed. Internally, this information is wrapped in a
 * tree.
 */
public class BPDExecutionContext implements Serializable
{
   private static final Logger logger = Logger.getLogger(BPDExecutionContext.class);
   /**
    * Changing this value makes contexts that were serialized before the change fail to
    * deserialize.
    */
   private static final long serialVersionUID = -3067587026118750838L;

   private BPDInstanceId instanceId;
   /**
    * Starts at 0, so the first token id handed out is "0".
    */
   private int nextTokenId;
   /**
    * Transient, so it is null after deserialization until getJSScriptRunner creates it again.
    */
   private transient JavaScriptRunner jsRunner;
   private BPDExecutionTree executionTree;
   /**
    * Transient, so it covers only the current run and is null until getMessagesConsumedThisRun
    * creates it.
    */
   private transient Set<Long> consumedMsgs;
   private transient Set<WaitingEvent> messageRechecks;
   /**
    * Cache filled by getSortedMetrics, with one entry for each dependency path asked for.
    */
   private transient Map<DependencyPath, MetricRuntime.SortedMetrics> sortedMetricsByPath;
   private transient MetricRuntime.SLAMetricMapping slaMetricMapping;
   private String rootDiagramName;
   /**
    * Transient; every versioned lookup here resolves against it, so it must be set again by
    * restoreAfterDeserialization.
    */
   private transient VersioningContext rootVersioningContext;
   /**
    * Transient, so the save sequence is lost on serialization and reads as null until it is set
    * again.
    */
   private transient BigDecimal saveSequence;
   /**
    * Kept in insertion order, and findAndRemoveTreeNodeForNotification relies on that order to
    * pick the earliest matching filter.
    */
   private List<TreeNodeToNotificationFilterMapping> treeNodeToNotificationFilterMapping;
   /**
    * A new context starts at 1, and the value only changes through setExecutionStatus.
    */
   private int executionStatus = 1;
   private int nextLocalId;
   private Timestamp createDateTime;
   private String instanceName;
   private Date epvAssignDate;
   private Timestamp dueDate;
   /**
    * Starts at 1, so the first id from generateExecutionTreeNodeId is 1.
    */
   private int nextExecutionTreeNodeId = 1;
   /**
    * Starts at 0 and is incremented before it is read, so the first tracking id is 1.
    */
   private int nextTrackingStepId = 0;
   /**
    * Created on first use by getSubDiagramIds' caller path getSubDiagramId; it maps a (diagram
    * key, object id) pair to a number that stays fixed for that pair.
    */
   private Map<Pair, BigDecimal> subDiagramIds;

   private boolean isTrackingEnabled;

   /** Told when the instance completes, is terminated or does not start (set by an external start). */
   private com.ibm.bpm.api.jaxws.callback.impl.CaseManagerReplyHandler replyHandler;

   public com.ibm.bpm.api.jaxws.callback.impl.CaseManagerReplyHandler getReplyHandler() { return replyHandler; }

   public void setReplyHandler(com.ibm.bpm.api.jaxws.callback.impl.CaseManagerReplyHandler replyHandler) { this.replyHandler = replyHandler; }

   /** The ids of the conditional activities selected by a script (TWProcessInstance.selectedConditionalActivities). */
   private List<String> selectedConditionalActivities;

   public List<String> getSelectedConditionalActivities() { return selectedConditionalActivities; }

   /**
    * Stores the given list reference as it is, so later changes the caller makes to the list show
    * up here.
    */
   public void setSelectedConditionalActivities(List<String> selectedConditionalActivities) { this.selectedConditionalActivities = selectedConditionalActivities; }

   /**
    * Sets rootVersioningContext before the diagram lookup, because findByPrimaryKey resolves the
    * diagram through it. The start token is created in the root node's net state and attached to a
    * new flow-object node under the root.
    */
   BPDExecutionContext(BPDInstanceId instanceId, VersioningContext rootVersioningContext, Reference<POType.BPD> diagramRef, BpmnObjectId startObjectId, BigDecimal startLaneOwnerId) throws AlraNoException
   {
      if (logger.isDebugEnabled())
         logger.debug("BEGIN: constuctor(), instanceId = " + instanceId + ", diagramId = " + diagramRef + ", startObjectId=" + startObjectId + ", startLaneOwnerId = " + startLaneOwnerId);

      this.instanceId = instanceId;
      this.rootVersioningContext = rootVersioningContext;
      this.treeNodeToNotificationFilterMapping = new ArrayList<TreeNodeToNotificationFilterMapping>();

      // Create the root node which also represents the root diagram.
      RootBPDExecutionTreeNode rootNode = new RootBPDExecutionTreeNode(diagramRef, this);
      this.executionTree = new BPDExecutionTree(rootNode);

      // Now create the starting node on the root diagram.
      NetState petriNet = rootNode.findNetState();

      BPDToken token = petriNet.createToken(startObjectId);

      new FlowObjectExecutionTreeNode(rootNode, startObjectId, token);

      // Now use the diagram model to determine who the lane owner of the start
      // object's lane was.
      BPDBusinessProcessDiagram diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(rootVersioningContext, diagramRef);
      // save the name of the diagram for use in naming metrics.
      rootDiagramName = diagram.getName();
      // The lane owner is keyed by the BPMN id of the lane that holds the start object.
      petriNet.setLaneOwner(diagram.findFlowObjectById(startObjectId).getLane().getBpmnId(), startLaneOwnerId);

      // A diagram whose tracking flag is null is treated as having tracking enabled.
      isTrackingEnabled = diagram.getIsTrackingEnabled() == null? true : diagram.getIsTrackingEnabled().booleanValue();

      if (logger.isDebugEnabled())
         logger.debug("END: constuctor()");
   }

  /**
   * Returns true in case tracking is enabled for current Business Diagram and false otherwise
   * @return true in case tracking is enabled for current Business Diagram and false otherwise
   */
  public boolean isTrackingEnabled() {
    return isTrackingEnabled;
  }

  public BPDInstanceId getInstanceId()
   {
      return instanceId;
   }

   public String generateTokenId()
   {
      // Post-increment returns the current value and then advances it: "0", then "1", and so on.
      return String.valueOf(nextTokenId++);
   }

   /**
    * The runner is created on the first call and bound to this context once. Because it is
    * transient, it is created again after deserialization or after dispose.
    */
   JavaScriptRunner getJSScriptRunner(BPDExecutionTreeNode node)
   {
      if (jsRunner == null)
      {
         jsRunner = new JavaScriptRunner(Scope.Type.BPD, Scope.Modifier.ADD_BPD_NAMESPACE);
         jsRunner.setBpdExecutionContext(this);
      }

      // The runner is shared, so point it at the calling node on every call.
      jsRunner.setBpdExecutionTreeNode(node);

      return jsRunner;
   }

   /**
    * After dispose, the next call to getJSScriptRunner builds a new runner.
    */
   public void dispose()
   {
      if (jsRunner != null)
      {
         jsRunner.dispose();
         jsRunner = null;
      }
   }

   /**
    * Only the instance id and the execution tree go into the XML; the counters and metadata are
    * left out.
    */
   public Element toXML()
   {
      Element root = new Element("bpd-execution-context");
      root.setAttribute("instanceId", instanceId.toString());

      if (executionTree != null)
         root.addContent(executionTree.toXML());

      return root;
   }

   public String toString()
   {
      // Renders the toXML output, so the string shows only the instance id and the tree.
      return XMLUtilities.getXMLAsString(toXML());
   }

   public BPDExecutionTree getExecutionTree()
   {
      return executionTree;
   }

   public BigDecimal getSaveSequence()
   {
      return saveSequence;
   }

   public void setSaveSequence(BigDecimal saveSequence)
   {
      this.saveSequence = saveSequence;
   }

   public ID<POType.BPD> getRootDiagramId()
   {
      // Reads the diagram id from the tree root, so executionTree must not be null here.
      return executionTree.getRoot().getDiagramId();
   }

   public String getRootDiagramName()
   {
      return rootDiagramName;
   }

   public void addTreeNodeToNotificationFilterMapping(BPDExecutionTreeNode treeNode, BPDNotificationFilter filter)
   {
      // Duplicates are not checked, so one node can have several mappings.
      TreeNodeToNotificationFilterMapping mapping = new TreeNodeToNotificationFilterMapping(treeNode, filter);
      treeNodeToNotificationFilterMapping.add(mapping);
   }

   /**
    * Returns the node of the first filter, in insertion order, that matches the notification, and
    * removes that mapping so it can be claimed only once. Returns null when no filter matches.
    */
   BPDExecutionTreeNode findAndRemoveTreeNodeForNotification(BPDNotification notification)
   {
      for (Iterator<TreeNodeToNotificationFilterMapping> iterator = treeNodeToNotificationFilterMapping.iterator(); iterator.hasNext();)
      {
         TreeNodeToNotificationFilterMapping current = iterator.next();

         if (current.getFilter().match(notification))
         {
            // Removing through the iterator avoids a ConcurrentModificationException while the
            // loop runs.
            iterator.remove();
            return current.getTreeNode();
         }
      }

      return null;
   }

   /**
    * Returns the live list rather than a copy, so callers that change it change this context.
    */
   List<TreeNodeToNotificationFilterMapping> getTreeNodeToNotificationFilterMapping()
   {
      return treeNodeToNotificationFilterMapping;
   }

   /**
    * Compares by identity and removes every mapping for the node, not just the first one.
    */
   void removeNotificationsForNode(BPDExecutionTreeNode node)
   {
      for (Iterator<TreeNodeToNotificationFilterMapping> iterator = treeNodeToNotificationFilterMapping.iterator(); iterator.hasNext();)
      {
         TreeNodeToNotificationFilterMapping current = iterator.next();

         if (current.getTreeNode() == node)
            iterator.remove();
      }
   }

   public int getExecutionStatus()
   {
      return executionStatus;
   }

   public void setExecutionStatus(int executionStatus)
   {
      this.executionStatus = executionStatus;
   }

   /**
    * Post-increment starting at 0, so the first local id is 0.
    */
   public int nextLocalId()
   {
      return nextLocalId++;
   }

   public Timestamp getCreateDateTime()
   {
      return createDateTime;
   }

   public void setCreateDateTime(Timestamp createDateTime)
   {
      this.createDateTime = createDateTime;
   }

   public String getInstanceName()
   {
      return instanceName;
   }

   public void setInstanceName(String instanceName)
   {
      this.instanceName = instanceName;
   }

   public Date getEpvAssignDate()
   {
      return epvAssignDate;
   }

   void setEpvAssignDateToNow()
   {
      epvAssignDate = new Date(System.currentTimeMillis());
   }

   public Timestamp getDueDate()
   {
      return dueDate;
   }

   public void setDueDate(Timestamp dueDate)
   {
      this.dueDate = dueDate;
   }

   /**
    * Needs rootVersioningContext, so after deserialization it only works once
    * restoreAfterDeserialization has run.
    */
   public BPDInstanceDescriptor describe() throws AlraNoException
   {
      BPDInstanceDescriptor result = new BPDInstanceDescriptor(instanceId, instanceName, getRootVersioningContext());

      executionTree.describe(result.getRoot());

      return result;
   }

   public int generateExecutionTreeNodeId()
   {
      return nextExecutionTreeNodeId++;
   }

   public int getNextTrackingSequenceId()
   {
      // Pre-increment: the first call returns 1, the next returns 2.
      return ++nextTrackingStepId;
   }
   public int getCurrentTrackingSequenceId()
   {
      // Returns the last tracking id issued without advancing the counter; this is 0 before any id
      // has been issued.
      return nextTrackingStepId;
   }

   public void terminate() throws AlraNoException
   {
      // Termination starts at the root node of the tree.
      this.executionTree.getRoot().terminateJob(false);
   }


   public Set<Long> getMessagesConsumedThisRun() {
      // Created lazily because the field is transient and is null after deserialization.
      if (consumedMsgs == null)
         consumedMsgs = new HashSet<Long>();
      return consumedMsgs;
   }

   public Set<WaitingEvent> getMessageRechecks() {
      if (messageRechecks == null)
         messageRechecks = new HashSet<WaitingEvent>();
      return messageRechecks;
   }

   /**
    * Both components must be non-null, because equals and hashCode dereference them.
    */
   private static class Pair implements Serializable {
      private static final long serialVersionUID = -6330209624584563198L;

      private BigDecimal first;
      private BpmnObjectId second;

      public Pair(BigDecimal first, BpmnObjectId second) {
         this.first = first;
         this.second = second;
      }

      public boolean equals(Object other) {
         if (this == other)
            return true;
         if ((other == null) || (getClass() != other.getClass()))
            return false;

         Pair pair = (Pair) other;

         // BigDecimal.equals also compares scale, so a diagram key of 2 and one of 2.0 make
         // different keys.
         return pair.first.equals(first) && pair.second.equals(second);
      }

      public int hashCode() {
         // XOR of the two hashes, so equal pairs always land in the same bucket.
         return first.hashCode() ^ second.hashCode();
      }

   }

   /**
    * Returns the same number for a pair every time it is asked for. Example: the first new pair
    * gets 0 + 2 = 2, the second gets 3, and asking for the first pair again returns 2.
    */
   public BigDecimal getSubDiagramId(BigDecimal diagramKey, BpmnObjectId objectKey) {
      Pair key = new Pair(diagramKey, objectKey);

      if (subDiagramIds == null)
         subDiagramIds = new HashMap<Pair, BigDecimal>(11);

      BigDecimal result = subDiagramIds.get(key);

      if (result == null) {
         // New ids are numbered from 2 upwards
         result = BigDecimal.valueOf(subDiagramIds.size() + 2);

         subDiagramIds.put(key, result);
      }

      return result;
   }

   public Timestamp getCurrentTimestamp() {
      return new Timestamp(System.currentTimeMillis());
   }

   /**
    * Loads and caches, per dependency path, every Metric visible in the versioning context that
    * path resolves to from the root.
    */
   public MetricRuntime.SortedMetrics getSortedMetrics(DependencyPath localPathFromRoot) throws AlraNoException {
      if (sortedMetricsByPath == null)
         sortedMetricsByPath = CollectionsFactory.newHashMap();

      MetricRuntime.SortedMetrics sortedMetrics = sortedMetricsByPath.get(localPathFromRoot);

      if (sortedMetrics == null) {
         // begin returns a handle that the finally block passes to end, so the timing is closed
         // even when loading throws.
         int period= CommonServerInstrumentations.kpiInitializeMetricEnvironment.begin();
         try {
            VersioningContext context = Reference.resolve(rootVersioningContext, localPathFromRoot);

            Collection<Reference<POType.Metric>> metricRefs = ReferenceHelper.getReferencesByType(context, POType.Metric);
            Map<Reference<POType.Metric>, Metric> metrics = CollectionsFactory.newHashMap();
            for (Reference<POType.Metric> ref : metricRefs) {
               Metric metric = MetricFactory.getInstance().findByPrimaryKey(context, ref);

               metrics.put(ref, metric);
            }

            sortedMetrics = new MetricRuntime.SortedMetrics(metrics);

         } finally {
            CommonServerInstrumentations.kpiInitializeMetricEnvironment.end(period);
         }
         // Only reached when loading succeeded, so a failed load is tried again on the next call.
         sortedMetricsByPath.put(localPathFromRoot, sortedMetrics);
      }

      return sortedMetrics;
   }

   public MetricRuntime.SLAMetricMapping getSLAMetricMapping() throws AlraNoException {
      // Built once and cached; if loading throws, the field stays null and the next call tries
      // again.
      if (slaMetricMapping == null) {
         int period = CommonServerInstrumentations.slaInitializeSLAEnvironment.begin();
         try {
            List<VersionedPOWrapper<POType.SLA, SLA>> slas;

            Collection<Reference<POType.SLA>> slaRefs;

            slaRefs = ReferenceHelper.getReferencesByType(rootVersioningContext, POType.SLA);
            slas = CollectionsFactory.newArrayList(slaRefs.size());

            for (Reference<POType.SLA> slaRef : slaRefs) {
               VersionedPOWrapper<POType.SLA, SLA> sla = SLAFactory.getInstance().findWrapperByPrimaryKey(rootVersioningContext, slaRef);
               slas.add(sla);
            }

            // The SLAs are mapped only against the root-level metrics, which getSortedMetrics
            // loads for the empty path.
            slaMetricMapping = new MetricRuntime.SLAMetricMapping(slas, getSortedMetrics(DependencyPath.EMPTY_PATH).getMetricsMap(), 7);
         }
         finally {
            CommonServerInstrumentations.slaInitializeSLAEnvironment.end(period);
         }
      }

      return slaMetricMapping;
   }

   public VersioningContext getRootVersioningContext() {
      return rootVersioningContext;
   }

   /**
    * Sets the versioning context first and then restores the root with its diagram reference;
    * versioned lookups will not work until this has run.
    */
   public void restoreAfterDeserialization(VersioningContext rootVersioningContext, Reference<POType.BPD> referenceFromRoot) {
      this.rootVersioningContext = rootVersioningContext;
      this.executionTree.getRoot().setDiagramRefFromRoot(referenceFromRoot);
      this.executionTree.getRoot().restoreAfterDeserialization();
   }
}
