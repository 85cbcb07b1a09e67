/*
 * Holds a service's monitoring data for display. It adds the context GUID, parent process id,
 * TWProcess diagram id and name, active unit GUID, unit entries and their total count to what
 * AbstractProcessEntry keeps. The Service constructor copies the raw fields and the versioning
 * context, and ProcessMonitorHelper later fills the diagram name, unit map and total. getValue and
 * setValue expose the scalar fields by key and pass all other keys to the superclass.
 */
package com.alvilin.server.processmonitor.jsp;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.server.processmonitor.data.Service;

import java.math.BigDecimal;
import java.util.Map;

public class ServiceEntry extends AbstractProcessEntry {
    private String contextGuid;
    private ResolvedID<POType.TWProcess> diagramId;
    private String diagramName;
    private BigDecimal parentProcessId;
    private String activeWorkflowUnitGuid;

    /**
     * Keyed by unit GUID. It stays null until ProcessMonitorHelper attaches units, and getValue
     * cannot reach it.
     */
    private Map<String, WorkflowUnitEntry<ServiceEntry>> workflowUnits;
    /**
     * Sum of the counts of the attached units.
     */
    private long workflowUnitTotalCount;

    /**
     * Leaves every field unset, to be filled through the setters or setValue.
     */
    public ServiceEntry() {
    }

    /**
     * s and its diagram id must be non-null, because the inherited context is taken from that id's
     * versioning context.
     */
    public ServiceEntry(Service s) {
        super(s);
        this.contextGuid = s.getContextGuid();
        this.parentProcessId = s.getParentProcessId();
        this.diagramId = s.getDiagramId();
        this.activeWorkflowUnitGuid = s.getActiveUnitGuid();
        this.context = s.getDiagramId().getVersioningContext();
    }

    public String getContextGuid() {
        return contextGuid;
    }

    public void setContextGuid(String contextGuid) {
        this.contextGuid = contextGuid;
    }

    public BigDecimal getParentProcessId() {
        return parentProcessId;
    }

    public void setParentProcessId(BigDecimal parentProcessId) {
        this.parentProcessId = parentProcessId;
    }

    public ResolvedID<POType.TWProcess> getDiagramId() {
        return diagramId;
    }

    public void setDiagramId(ResolvedID<POType.TWProcess> diagramId) {
        this.diagramId = diagramId;
    }

    public String getDiagramName() {
        return diagramName;
    }

    public void setDiagramName(String diagramName) {
        this.diagramName = diagramName;
    }

    public String getActiveWorkflowUnitGuid() {
        return activeWorkflowUnitGuid;
    }

    public void setActiveWorkflowUnitGuid(String activeWorkflowUnitGuid) {
        this.activeWorkflowUnitGuid = activeWorkflowUnitGuid;
    }

    public Map<String, WorkflowUnitEntry<ServiceEntry>> getWorkflowUnits() {
        return workflowUnits;
    }

    public void setWorkflowUnits(Map<String, WorkflowUnitEntry<ServiceEntry>> workflowUnits) {
        this.workflowUnits = workflowUnits;
    }

    public long getWorkflowUnitTotalCount() {
        return workflowUnitTotalCount;
    }

    public void setWorkflowUnitTotalCount(long workflowUnitTotalCount) {
        this.workflowUnitTotalCount = workflowUnitTotalCount;
    }

    /**
     * Answers the keys this class owns and hands all other keys to the superclass, so a key known
     * to both is answered here. workflowUnitTotalCount is returned boxed as a Long.
     */
    @Override
    public Object getValue(String key) {
        if ("contextGuid".equals(key)) {
            return this.contextGuid;
        } else if ("parentProcessId".equals(key)) {
            return this.parentProcessId;
        } else if ("diagramId".equals(key)) {
            return this.diagramId;
        } else if ("diagramName".equals(key)) {
            return this.diagramName;
        } else if ("activeWorkflowUnitGuid".equals(key)) {
            return this.activeWorkflowUnitGuid;
        } else if ("workflowUnitTotalCount".equals(key)) {
            return this.workflowUnitTotalCount;
        } else {
            return super.getValue(key);
        }
    }

    /**
     * Stores the value under the key and returns the previous one. Values are cast to the field's
     * type, so a wrong type throws ClassCastException. workflowUnitTotalCount needs a non-null
     * Long, and an Integer fails the cast.
     */
    @Override
    public Object setValue(String key, Object value) {
        if ("contextGuid".equals(key)) {
            String oldValue = this.contextGuid;
            this.contextGuid = (String)value;
            return oldValue;
        } else if ("parentProcessId".equals(key)) {
            BigDecimal oldValue = this.parentProcessId;
            this.parentProcessId = (BigDecimal)value;
            return oldValue;
        } else if ("diagramId".equals(key)) {
            ResolvedID<POType.TWProcess> oldValue = this.diagramId;
            // This cast is unchecked, so a ResolvedID with a different type argument is accepted.
            this.diagramId = (ResolvedID<POType.TWProcess>)value;
            return oldValue;
        } else if ("diagramName".equals(key)) {
            String oldValue = this.diagramName;
            this.diagramName = (String)value;
            return oldValue;
        } else if ("activeWorkflowUnitGuid".equals(key)) {
            String oldValue = this.activeWorkflowUnitGuid;
            this.activeWorkflowUnitGuid = (String)value;
            return oldValue;
        } else if ("workflowUnitTotalCount".equals(key)) {
            Long oldValue = this.workflowUnitTotalCount;
            this.workflowUnitTotalCount = (Long)value;
            return oldValue;
        } else {
            return super.setValue(key, value);
        }
    }
}
