/*
 * Mutable, serializable display row that copies the timing counters of an ExecutionUnit and lets
 * them be read or replaced either through bean getters and setters or by string key through
 * getValue and setValue. Subclasses add their own keys and defer to these methods for any key they
 * do not handle. It also builds a label for the process app by looking up the project and the
 * snapshot or branch named by the versioning context, and caches the names it finds in the entry.
 */
package com.alvilin.server.processmonitor.jsp;

import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.server.processmonitor.data.ExecutionUnit;
import com.alvilin.server.processmonitor.tuple.Tuplable;

import java.io.Serializable;

public abstract class ExecutionUnitEntry implements Tuplable, Serializable {
    private String name;
    private long lastEnterTimestamp;
    private long count;
    private long duration;
    private long lastDuration;
    private long totalDuration;

    /**
     * Must be set, through setContext or a subclass constructor, before getProcessAppName can find
     * any names.
     */
    protected VersioningContext context;

    protected ExecutionUnitEntry() {
    }

    /**
     * Copies four counters; name and duration are not part of ExecutionUnit, so they stay null and
     * zero until set.
     */
    protected ExecutionUnitEntry(ExecutionUnit unit) {
        this.lastEnterTimestamp = unit.getLastEnterTimestamp();
        this.lastDuration = unit.getLastDuration();
        this.count = unit.getCount();
        this.totalDuration = unit.getTotalDuration();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastDuration() {
        return lastDuration;
    }

    public void setLastDuration(long lastDuration) {
        this.lastDuration = lastDuration;
    }

    public long getLastEnterTimestamp() {
        return lastEnterTimestamp;
    }

    public void setLastEnterTimestamp(long lastEnterTimestamp) {
        this.lastEnterTimestamp = lastEnterTimestamp;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Long fields come back boxed as Long; an unknown key yields null, which looks the same as an
     * unset name.
     */
    public Object getValue(String key) {
        if ("name".equals(key)) {
            return name;
        } else if ("lastEnterTimestamp".equals(key)) {
            return lastEnterTimestamp;
        } else if ("duration".equals(key)) {
            return duration;
        } else if ("lastDuration".equals(key)) {
            return lastDuration;
        } else if ("totalDuration".equals(key)) {
            return totalDuration;
        } else if ("count".equals(key)) {
            return count;
        } else
            return null;
    }

    /**
     * Returns the old value of the field named by key. Numeric keys need a Long: an Integer throws
     * ClassCastException, and null throws NullPointerException on unboxing. An unknown key changes
     * nothing and returns null.
     */
    @SuppressWarnings({"unchecked"})
    public Object setValue(String key, Object value) {
        if ("name".equals(key)) {
            String oldValue = this.name;
            this.name = (String) value;
            return oldValue;
        } else if ("lastEnterTimestamp".equals(key)) {
            Long oldValue = this.lastEnterTimestamp;
            this.lastEnterTimestamp = (Long) value;
            return oldValue;
        } else if ("duration".equals(key)) {
            Long oldValue = this.duration;
            this.duration = (Long) value;
            return oldValue;
        } else if ("lastDuration".equals(key)) {
            Long oldValue = this.lastDuration;
            this.lastDuration = (Long) value;
            return oldValue;
        } else if ("totalDuration".equals(key)) {
            Long oldValue = this.totalDuration;
            this.totalDuration = (Long) value;
            return oldValue;
        } else if ("count".equals(key)) {
            Long oldValue = this.count;
            this.count = (Long) value;
            return oldValue;
        } else
            return null;
    }

    public void setContext(VersioningContext context) {
        this.context = context;
    }

    /**
     * Cache for getProcessAppName; an empty string means the last lookup failed or has not run
     * yet.
     */
    private String projectName;
    private String snapshotName;

    public String getProcessAppName() {
        // The lookup repeats whenever either name is null or empty, so a failed lookup is tried
        // again on the next call.
        if (projectName == null || "".equals(projectName)
                || snapshotName == null || "".equals(snapshotName)) {
            try {
                // For the tip, the snapshot label is the literal "tip" and the project is found
                // through the branch; otherwise the project is found through the snapshot.
                if (context.isTip()) {
                    snapshotName = "tip";
                    Branch branch = BranchFactory.getInstance().findByBranchId(context.getBranchId());
                    Project project = ProjectFactory.getInstance().findByPrimaryKey(branch.getProjectId());
                    projectName = project.getName();
                } else {
                    Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());
                    Project project = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
                    snapshotName = snapshot.getName();
                    projectName = project.getName();
                }
            } catch (Exception e) {
                // Any failure, including a null context, clears both names, so the method returns
                // an empty string.
                projectName = "";
                snapshotName = "";
            }
        }

        // For example, project "Orders" with snapshot "v1" gives "Orders (v1)"; when the snapshot
        // name is empty, the parenthesis is left out.
        return projectName + (snapshotName != null && !"".equals(snapshotName) ? " (" + snapshotName + ")" : "");
    }
}
