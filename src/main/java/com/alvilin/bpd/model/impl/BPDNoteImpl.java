/*
 * Places a note on a diagram and optionally ties it to a lane. The diagram is held directly, while
 * the lane is persisted only as its object id and resolved through the diagram on first use, then
 * cached in a transient field that is empty again after deserialization. Moving the note to
 * another diagram removes it from the current one and adds it to the target with the event switch
 * off, then fires a single "diagram" change.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.view.BPDViewLane;
import com.alvilin.bpd.model.view.BPDViewNote;
import com.alvilin.client.persistence.common.EventSwitch;

import java.io.Serializable;

import org.jdom.Element;

public class BPDNoteImpl extends BPDNoteImplAG implements BPDViewNote, Serializable {

    private static final long serialVersionUID = -4765816013093111004L;
    static final String ELEMENT_NAME = "note";

    private static final String XML_ELEMENT_TAG_LANE_OBJECT_ID = "laneObjectId";

    static public final String PROPERTY_LANE = "lane";

    private BPDBusinessProcessDiagramImpl diagram;

    private BpmnObjectId laneObjectId;

    // runtime only
    private transient BPDLaneImpl lane;

    BPDNoteImpl(BPDObjectIdImpl id, BPDBusinessProcessDiagramImpl diagram) {
        super(id);
        this.diagram = diagram;
        // Position and size objects are created bound to this note; XML loading may later replace
        // them.
        this.position = new BPDLocationImpl(this);
        this.dimension = new BPDSizeImpl(this);
    }

    public BpmnBusinessProcessDiagram getDiagram() {
        return diagram;
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public void remove() {
        // A note with no diagram is left as it is.
        if (getDiagram() != null) {
            ((BPDBusinessProcessDiagramImpl) getDiagram()).remove(this);
        }
    }

    public void setDiagram(BpmnBusinessProcessDiagram diagram) throws BpmnException {
        // Rejects a target diagram that already holds a note with this id, before anything is
        // changed.
        if (diagram.getNote(getBpmnId()) != null) {
            throw new BpmnException("DIAGRAM_CONTAINS_NOTE");
        }
        BpmnBusinessProcessDiagram oldDiagram = getDiagram();
        // The finally block turns the event switch back on even if remove or add throws.
        try {
            EventSwitch.off();
            remove();
            ((BPDBusinessProcessDiagramImpl) diagram).add(this);
        } finally {
            EventSwitch.on();
        }
        // The new value is read back through getDiagram after the add, not taken from the
        // argument.
        firePropertyChange("diagram", oldDiagram, getDiagram());
    }

    /**
     * Sets the field only, with no events and no change to diagram membership.
     */
    void internalSetDiagram(BPDBusinessProcessDiagramImpl diagram) {
        this.diagram = diagram;
    }

    /**
     * Add the property values to the element
     */
    public void propertiesToXML(Element parent) {
        super.propertiesToXML(parent);
        laneObjectIdToXML(parent);
    }

    private void laneObjectIdToXML(Element parent) {
        if (laneObjectId != null) {
            Element laneObjectIdElement = new Element(XML_ELEMENT_TAG_LANE_OBJECT_ID);
            XMLHelper.toXML(laneObjectIdElement, laneObjectId);
            parent.addContent(laneObjectIdElement);
        }
    }

    public BPDViewLane getLane() {
        if (laneObjectId == null) {
            return null;
        }
        // Resolved once and cached; if the lookup returns null the cache stays null and the lookup
        // repeats on the next call.
        if (lane == null) {
            lane = (BPDLaneImpl) diagram.findLaneWithId(laneObjectId);
        }
        return lane;
    }

    public void setLane(BPDViewLane lane) {
        // The old value is the cached field, so a lane not yet resolved through getLane is
        // reported as a null old value.
        BPDViewLane oldLane = this.lane;
        this.lane = (BPDLaneImpl) lane;
        if (lane != null) {
            // The id is what gets written to XML; the object reference is kept only at runtime.
            laneObjectId = lane.getBpmnId();
        } else {
            laneObjectId = null;
        }
        firePropertyChange(PROPERTY_LANE, oldLane, lane);
    }

    /**
     * Update the property values from the element
     */
    public void propertiesFromXML(Element element) throws BpmnException {
        super.propertiesFromXML(element);
        laneObjectIdFromXML(element);
    }

    private void laneObjectIdFromXML(Element element) throws BpmnException {
        Element child = element.getChild(XML_ELEMENT_TAG_LANE_OBJECT_ID);
        if (child != null) {
            // Only the id is loaded; the lane object is found later by getLane.
            laneObjectId = XMLHelper.bpmnObjectIdFromXML(child);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
