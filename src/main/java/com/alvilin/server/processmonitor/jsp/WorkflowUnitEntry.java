/*
 * Holds one workflow unit's monitoring data, adding its GUID, diagram id, diagram name and a link
 * to the owning process or service entry to what ExecutionUnitEntry keeps. The WorkflowUnit
 * constructor copies the GUID and diagram id and sets the inherited context from that id.
 * ProcessMonitorHelper then sets the parent and the diagram name. Key-based access covers guid,
 * diagramId and diagramName and passes other keys to the superclass.
 */
package com.alvilin.server.processmonitor.jsp;

import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.server.processmonitor.data.WorkflowUnit;

public class WorkflowUnitEntry<P extends AbstractProcessEntry> extends ExecutionUnitEntry {

    private String guid;
    private ResolvedID<?> diagramId;
    private String diagramName;

    /**
     * Back link to the owning entry, set by ProcessMonitorHelper; getValue does not expose it.
     */
    private P parentEntry;

    public WorkflowUnitEntry() {
    }

    /**
     * wfu's diagram id must be non-null, because its versioning context is read here.
     */
    public WorkflowUnitEntry(WorkflowUnit wfu) {
        super(wfu);
        this.guid = wfu.getGuid();
        this.diagramId = wfu.getDiagramId();
        this.context = this.diagramId.getVersioningContext();
    }

    public P getParentEntry() {
        return parentEntry;
    }

    public void setParentEntry(P parentEntry) {
        this.parentEntry = parentEntry;
    }

    public ResolvedID<?> getDiagramId() {
        return diagramId;
    }

    public void setDiagramId(ResolvedID<?> diagramId) {
        this.diagramId = diagramId;
    }

    public String getDiagramName() {
        return diagramName;
    }

    public void setDiagramName(String diagramName) {
        this.diagramName = diagramName;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public Object getValue(String key) {
        if ("guid".equals(key)) {
            return this.guid;
        } else if ("diagramId".equals(key)) {
            return this.diagramId;
        } else if ("diagramName".equals(key)) {
            return this.diagramName;
        } else {
            return super.getValue(key);
        }
    }

    /**
     * Returns the previous value. Values are cast to the field's type, so a mismatch throws
     * ClassCastException.
     */
    @Override
    public Object setValue(String key, Object value) {
        if ("guid".equals(key)) {
            String oldValue = this.guid;
            this.guid = (String)value;
            return oldValue;
        } else if ("diagramId".equals(key)) {
            ResolvedID<?> oldValue = this.diagramId;
            this.diagramId = (ResolvedID<?>)value;
            return oldValue;
        } else if ("diagramName".equals(key)) {
            String oldValue = this.diagramName;
            this.diagramName = (String)value;
            return oldValue;
        } else {
            return super.setValue(key, value);
        }
    }
}
