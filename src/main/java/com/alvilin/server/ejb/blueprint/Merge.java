/*
 * Compares an old and a new set of library objects, matched by string key, and reports which were
 * added, removed or changed. mergeInternal flattens each process diagram into its flow objects,
 * positions, activities, implementations, lanes and flows under derived keys, and records in a
 * shared parent map which diagram each key came from. New objects take over the ids of old ones
 * with the same key, and their references to called processes and lane participants are resolved
 * against old keys. A literal diff over PROPERTIES then drives three collect passes, which report
 * a change to any inner diagram object as a change of its enclosing diagram.
 */
package com.alvilin.server.ejb.blueprint;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDLocationImpl;
import com.alvilin.bpd.model.impl.BPDObjectImpl;
import com.alvilin.bpd.model.runtime.BPDLane;
import com.alvilin.bpd.model.view.BPDViewBeanProperties;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.diff.DiffFactory;
import com.alvilin.client.persistence.common.diff.DiffResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintConstants;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Responsible for allowing two process diagrams to be merged.
 *
 */
public class Merge {

  /**
   * Maps each model class to the property names handed to the literal diff in mergeInternal; a
   * lane, for example, is compared by name, height and attached participant.
   */
  private static final Map<Class<? extends TWModelObject>, Collection<String>> PROPERTIES = CollectionsFactory.newHashMap();

  static {
    PROPERTIES.put(BPDTransferDataHelper.class, Arrays.asList("name"));
    PROPERTIES.put(BPDLaneImpl.class, Arrays.asList("name", "height", "attachedParticipant"));
    PROPERTIES.put(BPDFlowObjectImpl.class, Arrays.asList("name"));
    PROPERTIES.put(BPDActivityImpl.class, Arrays.asList("implementationType"));
    PROPERTIES.put(BPDTaskActivityImpl.class, Arrays.asList("attachedActivityId"));
    PROPERTIES.put(BPDSubBpdActivityImpl.class, Arrays.asList("attachedProcessId"));
    PROPERTIES.put(BPDLocationImpl.class, Arrays.asList("x", "y"));
    PROPERTIES.put(Participant.class, Arrays.asList("name"));
  }

  /**
   * Objects are matched only by equal keys in the two maps. Objects in newPosMap are modified in
   * place: ids, version ids, record state and attached references may be set on them.
   */
  public static <T extends AbstractLibraryPO> MergeResult merge(Map<String, T> oldPosMap, Map<String, T> newPosMap) throws AlraNoException {
    try {
      return mergeInternal(oldPosMap, newPosMap);
    } catch (Exception e) {
      // Every failure, including class cast errors from the unchecked diagram casts, reaches the
      // caller as a AlraNoException.
      throw AlraNoException.asAlraNoException(e);
    }
  }
  
  private static <T extends AbstractLibraryPO> MergeResult mergeInternal(Map<String, T> oldPosMap, Map<String, T> newPosMap) throws Exception {
    Map<String, TWModelObject> oldBpdObjsMap = CollectionsFactory.newHashMap();
    // Maps each old key to the old object's persisted ID, so that references from new diagrams can
    // be pointed at objects that already exist.
    Map<String, ID> idLookup = CollectionsFactory.newHashMap();
    // Maps every derived inner-object key to the key of the diagram that contains it. Both passes
    // write to it, and the new pass runs second, so a key found in both old and new diagrams ends
    // up pointing at the new diagram's key.
    Map<String, String> parentIdLookup = CollectionsFactory.newHashMap();
    for (Map.Entry<String, T> entry : oldPosMap.entrySet()) {
      String oldKey = entry.getKey();
      T oldPo = entry.getValue();
      //add po id-ref to look-up map
      idLookup.put(oldKey, oldPo.getId());
      //if a bpd
      if (oldPo instanceof BPDTransferDataHelper) {
        BPDBusinessProcessDiagramImpl oldDiagram = (BPDBusinessProcessDiagramImpl) ((BPDTransferDataHelper) oldPo).getDiagram();
        //add flow objects
        for (Iterator iter = oldDiagram.getAllFlowObjects().iterator(); iter.hasNext();) {
          BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) iter.next();
          // Inner keys derive from the blueprint id: a flow object "A" produces "A" and
          // "A.position", and for an activity also "A.activity" and, for a sub-process or task,
          // "A.implementation". Two diagrams holding the same blueprint id would overwrite each
          // other's entries.
          String flowObjectId = BlueprintUtils.getBlueprintId(flowObject);
          oldBpdObjsMap.put(flowObjectId, flowObject);
          parentIdLookup.put(flowObjectId, oldKey);
          //flow object's positions
          oldBpdObjsMap.put(flowObjectId + ".position", flowObject.getPosition());
          parentIdLookup.put(flowObjectId + ".position", oldKey);
          //activity
          if ("Activity".equals(flowObject.getComponent().getComponentType())) {
            BPDActivityImpl activity = (BPDActivityImpl) flowObject.getComponent();
            oldBpdObjsMap.put(flowObjectId + ".activity", activity);
            parentIdLookup.put(flowObjectId + ".activity", oldKey);
            //sub-process implementation
            if (Integer.valueOf(2).equals(activity.getImplementationType())) {
              BPDSubBpdActivityImpl impl = (BPDSubBpdActivityImpl) activity.getImplementation();
              oldBpdObjsMap.put(flowObjectId + ".implementation", impl);
              parentIdLookup.put(flowObjectId + ".implementation", oldKey);
            }
            //task implementation
            else if (Integer.valueOf(1).equals(activity.getImplementationType())) {
              BPDTaskActivityImpl impl = (BPDTaskActivityImpl) activity.getImplementation();
              oldBpdObjsMap.put(flowObjectId + ".implementation", impl);
              parentIdLookup.put(flowObjectId + ".implementation", oldKey);
            }
          }
        }
        //add lanes
        for (BPDLane lane : oldDiagram.getDefaultPool().getLanes()) {
          String laneId = BlueprintUtils.getBlueprintId((BPDLaneImpl) lane);
          oldBpdObjsMap.put(laneId, lane);
          parentIdLookup.put(laneId, oldKey);
        }
        //add flows
        for (Iterator iter = oldDiagram.getFlows().iterator(); iter.hasNext();) {
          BPDFlowImpl flow = (BPDFlowImpl) iter.next();
          String flowId = BlueprintUtils.getBlueprintId(flow);
          oldBpdObjsMap.put(flowId, flow);
          parentIdLookup.put(flowId, oldKey);
        }
      }
    }
    
    //all old objects: pos plus the objects within their bpds
    Map<String, TWModelObject> allOldObjsMap = CollectionsFactory.newHashMap();
    // oldBpdObjsMap is added second, so if an inner key equals a PO key, the inner object replaces
    // the PO in this map.
    allOldObjsMap.putAll(oldPosMap);
    allOldObjsMap.putAll(oldBpdObjsMap);

    //set same ids on new BPDs and obtain objects within the BPDs (lanes, flow objects, etc.) to add to the map
    Map<String, TWModelObject> newBpdObjsMap = CollectionsFactory.newHashMap();
    for (Map.Entry<String, T> entry : newPosMap.entrySet()) {
      String newKey = entry.getKey();
      T newPo = entry.getValue();
      //set the id and version id of the new po to be the same as the old po if one exists
      T oldPo = oldPosMap.get(newKey);
      if (oldPo != null) {
        // The new PO now stands in for the persisted old one. Only POs whose key also exists in
        // the old map get the old ids and the recursive record state.
        newPo.setId(oldPo.getId());
        newPo.setVersionId(oldPo.getVersionId());
        newPo.setRecordStateRecursively(3);
      }

      //if a bpd
      if (newPo instanceof BPDTransferDataHelper) {
        BPDBusinessProcessDiagramImpl newDiagram = (BPDBusinessProcessDiagramImpl) ((BPDTransferDataHelper) newPo).getDiagram();
        //add flow objects
        for (Iterator iter = newDiagram.getAllFlowObjects().iterator(); iter.hasNext();) {
          BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) iter.next();
          String flowObjectId = BlueprintUtils.getBlueprintId(flowObject);
          newBpdObjsMap.put(flowObjectId, flowObject);
          parentIdLookup.put(flowObjectId, newKey);
          //flow object's position
          newBpdObjsMap.put(flowObjectId + ".position", flowObject.getPosition());
          parentIdLookup.put(flowObjectId + ".position", newKey);
          //activity
          if ("Activity".equals(flowObject.getComponent().getComponentType())) {
            BPDActivityImpl activity = (BPDActivityImpl) flowObject.getComponent();
            newBpdObjsMap.put(flowObjectId + ".activity", activity);
            parentIdLookup.put(flowObjectId + ".activity", newKey);
            //sub-process implementation
            if (Integer.valueOf(2).equals(activity.getImplementationType())) {
              BPDSubBpdActivityImpl impl = (BPDSubBpdActivityImpl) activity.getImplementation();
              //lookup the blueprint id of the referenced process to attach the actual bpd
              String calledId = POType.BPD.getId() + "." + BlueprintUtils.getBlueprintMetadata(flowObject, BlueprintConstants.METADATA_BLUEPRINT_CALLEDID);
              if (idLookup.containsKey(calledId)) {
                impl.setAttachedBPD(Reference.getLocalReference(idLookup.get(calledId)));
              }
              newBpdObjsMap.put(flowObjectId + ".implementation", impl);
              parentIdLookup.put(flowObjectId + ".implementation", newKey);
            }
            //task implementation
            else if (Integer.valueOf(1).equals(activity.getImplementationType())) {
              BPDTaskActivityImpl impl = (BPDTaskActivityImpl) activity.getImplementation();
              newBpdObjsMap.put(flowObjectId + ".implementation", impl);
              parentIdLookup.put(flowObjectId + ".implementation", newKey);
            }
          }
        }
        //add lanes
        for (BPDLane lane : newDiagram.getDefaultPool().getLanes()) {
          String laneId = BlueprintUtils.getBlueprintId((BPDLaneImpl) lane);
          newBpdObjsMap.put(laneId, lane);
          parentIdLookup.put(laneId, newKey);
          //lookup the blueprint id of the lane's participant to attach the actual participant
          String participantId = POType.Participant.getId() + "." + newDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID) + "." + laneId;
          if (idLookup.containsKey(participantId)) {
            lane.setAttachedParticipant(Reference.getLocalReference(idLookup.get(participantId)));
          }
        }
        //add flows
        for (Iterator iter = newDiagram.getFlows().iterator(); iter.hasNext();) {
          BPDFlowImpl flow = (BPDFlowImpl) iter.next();
          String flowId = BlueprintUtils.getBlueprintId(flow);
          newBpdObjsMap.put(flowId, flow);
          parentIdLookup.put(flowId, newKey);
        }
      }
    }

    //all new objects: pos plus the objects within their bpds
    Map<String, TWModelObject> allNewObjsMap = CollectionsFactory.newHashMap();
    allNewObjsMap.putAll(newPosMap);
    allNewObjsMap.putAll(newBpdObjsMap);

    //check for differences
    DiffResult<String, ? extends Serializable> diffResult = DiffFactory.getInstance().createLiteralDiff(PROPERTIES).diff(allOldObjsMap, allNewObjsMap);
    //collect a list of objects to be added, removed, and changed
    MergeResult mergeResult = new MergeResult();
    // Each pass only adds to MergeResult's hash sets, so a diagram reported by several passes or
    // for several inner objects is recorded once.
    collectAdded(allOldObjsMap, allNewObjsMap, diffResult, mergeResult, parentIdLookup);
    collectRemoved(allOldObjsMap, allNewObjsMap, diffResult, mergeResult, parentIdLookup);
    collectChanged(allOldObjsMap, allNewObjsMap, diffResult, mergeResult, parentIdLookup);
    
    return mergeResult;
  }
  
  /**
   * An added PO is reported as added. An added inner diagram object is reported instead as a
   * change of its diagram, unless that diagram is itself added or removed and so already reported.
   * For example, a new lane in an existing diagram D puts D into the changed set.
   */
  private static <T extends TWModelObject> void collectAdded(Map<String, T> oldObjsMap, Map<String, T> newObjsMap, DiffResult<String, ? extends Serializable> diffResult, MergeResult result, Map<String, String> parentIdLookup) throws BpmnException, CloneNotSupportedException {
    for (String id : diffResult.getAdded()) {
      TWModelObject newObj = newObjsMap.get(id);
      if (newObj instanceof AbstractLibraryPO) {
        result.itemAdded((AbstractLibraryPO) newObj);
      }
      else if (newObj instanceof BPDObjectImpl) {
        String parentId = parentIdLookup.get(id);
        if (!diffResult.getAdded().contains(parentId) && !diffResult.getRemoved().contains(parentId)) {
          // The parent key comes from parentIdLookup, which the new pass filled for every added
          // key, so the diagram is read from the new map.
          BPDTransferDataHelper parent = (BPDTransferDataHelper) newObjsMap.get(parentId);
          result.itemChanged((AbstractLibraryPO) parent);
        }
      }
    }
  }
  
  /**
   * A removed PO is reported as removed. A removed inner object marks its diagram changed, unless
   * the diagram is itself added or removed.
   */
  private static <T extends TWModelObject> void collectRemoved(Map<String, T> oldObjsMap, Map<String, T> newObjsMap, DiffResult<String, ? extends Serializable> diffResult, MergeResult result, Map<String, String> parentIdLookup) throws BpmnException {
    for (String id : diffResult.getRemoved()) {
      TWModelObject oldObj = oldObjsMap.get(id);
      if (oldObj instanceof AbstractLibraryPO) {
        result.itemRemoved((AbstractLibraryPO) oldObj);
      }
      else if (oldObj instanceof BPDObjectImpl) {
        String parentId = parentIdLookup.get(id);
        if (!diffResult.getAdded().contains(parentId) && !diffResult.getRemoved().contains(parentId)) {
          // The new diagram is preferred. If the new map has no entry under the parent key, the
          // old diagram is reported instead.
          BPDTransferDataHelper parent = (BPDTransferDataHelper) newObjsMap.get(parentId);
          if (parent == null) {
            parent = (BPDTransferDataHelper) oldObjsMap.get(parentId);
          }
          result.itemChanged((AbstractLibraryPO) parent);
        }
      }
    }
  }
  
  /**
   * Only changed objects whose new instance is a PO or a BPDViewBeanProperties are reported. A PO
   * is reported by its new instance, and a changed inner object marks its diagram changed, unless
   * that diagram is added or removed.
   */
  private static <T extends TWModelObject> void collectChanged(Map<String, T> oldObjsMap, Map<String, T> newObjsMap, DiffResult<String, ? extends Serializable> diffResult, MergeResult result, Map<String, String> parentIdLookup) throws BpmnException {
    for (DiffResult.ChangeSlice<String, ? extends Serializable> changeSlice : diffResult.getChanged()) {
      T newObj = newObjsMap.get(changeSlice.getId());
      if (newObj instanceof AbstractLibraryPO) {
        result.itemChanged((AbstractLibraryPO) newObj);
      }
      else if (newObj instanceof BPDViewBeanProperties) {
        String parentId = parentIdLookup.get(changeSlice.getId());
        if (!diffResult.getAdded().contains(parentId) && !diffResult.getRemoved().contains(parentId)) {
          BPDTransferDataHelper parent = (BPDTransferDataHelper) newObjsMap.get(parentId);
          result.itemChanged((AbstractLibraryPO) parent);
        }
      }
    }
  }
}
