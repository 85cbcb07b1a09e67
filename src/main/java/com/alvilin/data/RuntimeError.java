/*
 * Records one error raised while a process runs: snapshot, branch, instance and task IDs, the
 * message and timestamp, the source document's GUID, name, item and sub-item, and three traces
 * (Java, JavaScript and a list of TwTraceLine steps). Setting the source through setSourceRef,
 * setBpdRef or setProcessRef also fills a missing GUID or name. It does this by loading the
 * document in a versioning context built from snapshotId and tip, so those two should be set
 * first. The step trace converts to and from a newline-separated string whose lines use
 * TwTraceLine's tab-separated form, and toString and humanReadableTrace give text summaries for
 * display.
 */
package com.alvilin.data;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is used to encapsulate the data about an error that happened during a process execution.
 */
public class RuntimeError implements java.io.Serializable {
    /**
     * Numeric identifier of this error; it stays 0 until setErrorId is called.
     */
    private long errorId;

    /** Whether or not the TIP is the source of this error. */
    private boolean tip;

    /** ID for the root snapshot. */
    private ID<POType.Snapshot> rootSnapshotId;

    /** ID for the snapshot. */
    private ID<POType.Snapshot> snapshotId;

    /** ID for the branch. */
    private ID<POType.Branch> branchId;

    /** ID for the BPD (in case runtime error happened on a BPD). */
    private Reference<POType.BPD> bpdRef;

    /** ID for the instance (if relevant).  May be null. */
    private ID<POType.BPDInstance> instanceId;

    /** ID for the TWProcess (in case runtime error happened on a service). */
    private Reference<POType.TWProcess> processRef;

    /** ID for the task (if relevant).  May be null. */
    private ID<POType.Task> taskId;

    /** Error message. */
    private String errorMessage;

    /** Timestamp for when the error occurred. */
    private Date timestamp;

    /** GUID for the originating document. */
    private String sourceGuid;

    /** Name of the originating document. */
    private String sourceName;

    /** Item of the originating document where the error occurred. */
    private String sourceItem;

    /** Sub-item of the source item. */
    private String SourceSubItem;

    /** A Java trace. */
    private String javaTrace;

    /** A JavaScript trace. */
    private String jsTrace;

    /** The AlraNo trace - how did we get to the execution of the erroring item? */
    private List<TwTraceLine> twTrace;

    public long getErrorId() {
        return errorId;
    }

    public void setErrorId(long errorId) {
        this.errorId = errorId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public ID<POType.BPDInstance> getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(ID<POType.BPDInstance> instanceId) {
        this.instanceId = instanceId;
    }

    public ID<POType.Task> getTaskId() {
        return taskId;
    }

    public void setTaskId(ID<POType.Task> taskId) {
        this.taskId = taskId;
    }

    public String getSourceGuid() {
        return sourceGuid;
    }

    public void setSourceGuid(String sourceGuid) {
        this.sourceGuid = sourceGuid;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceItem() {
        return sourceItem;
    }

    public void setSourceItem(String sourceItem) {
        this.sourceItem = sourceItem;
    }

    public String getSourceSubItem() {
        return SourceSubItem;
    }

    public void setSourceSubItem(String sourceSubItem) {
        SourceSubItem = sourceSubItem;
    }

    public String getJavaTrace() {
        return javaTrace;
    }

    public void setJavaTrace(String javaTrace) {
        this.javaTrace = javaTrace;
    }

    public String getJsTrace() {
        return jsTrace;
    }

    public void setJsTrace(String jsTrace) {
        this.jsTrace = jsTrace;
    }

    public List<TwTraceLine> getTwTrace() {
        return twTrace;
    }

    public void setTwTrace(List<TwTraceLine> twTrace) {
        this.twTrace = twTrace;
    }

    /**
     * Sends the reference to the setter matching its type: a BPD goes to setBpdRef, a TWProcess to
     * setProcessRef, and any other type is rejected with IllegalArgumentException before any field
     * changes. The raw Reference is narrowed with that type's cast so each setter gets its typed
     * form.
     */
    public void setSourceRef(Reference ref) throws AlraNoException {
        if (POType.BPD.equals(ref.getType())) {
            setBpdRef(POType.BPD.cast(ref));
        } else if (POType.TWProcess.equals(ref.getType())) {
            setProcessRef(POType.TWProcess.cast(ref));
        } else {
            throw new IllegalArgumentException("Unsupported source type: " + ref);
        }
    }

    /**
     * Stores the reference first, then looks up the BPD only if the GUID or name is still null,
     * and fills just the missing one, so values set earlier through setSourceGuid or setSourceName
     * are kept. The lookup runs in getRootVersioningContext, so snapshotId and tip decide which
     * version is read; when both GUID and name are already set, no lookup happens.
     */
    public void setBpdRef(Reference<POType.BPD> ref) throws AlraNoException {
        this.bpdRef = ref;
        if (sourceGuid == null || sourceName == null) {
            BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(getRootVersioningContext(), ref);
            if (sourceGuid == null)
                sourceGuid = bpd.getGuid();
            if (sourceName == null)
                sourceName = bpd.getName();
        }
    }

    public Reference<POType.BPD> getBpdRef() {
        return bpdRef;
    }

    /**
     * Same pattern as setBpdRef for a service: the reference is kept even if the TWProcess lookup
     * then throws, and only null GUID or name values are taken from the loaded process.
     */
    public void setProcessRef(Reference<POType.TWProcess> ref) throws AlraNoException {
        this.processRef = ref;
        if (sourceGuid == null || sourceName == null) {
            TWProcess twProcess = TWProcessFactory.getInstance().findByPrimaryKey(getRootVersioningContext(), ref);
            if (sourceGuid == null)
                sourceGuid = twProcess.getGuid();
            if (sourceName == null)
                sourceName = twProcess.getName();
        }
    }

    public Reference<POType.TWProcess> getProcessRef() {
        return processRef;
    }

    /**
     * Builds the context from snapshotId, not rootSnapshotId, together with the tip flag; both are
     * read at call time.
     */
    private VersioningContext getRootVersioningContext() {
        return VersioningContext.forRuntime(getSnapshotId(), isTip());
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    public ID<POType.Branch> getBranchId() {
        return branchId;
    }

    public void setBranchId(ID<POType.Branch> branchId) {
        this.branchId = branchId;
    }

    public ID<POType.Snapshot> getRootSnapshotId() {
        return rootSnapshotId;
    }

    public void setRootSnapshotId(ID<POType.Snapshot> rootSnapshotId) {
        this.rootSnapshotId = rootSnapshotId;
    }

    /**
     * Replaces the step list with a new one parsed from text, one TwTraceLine per
     * newline-separated token. StringTokenizer skips empty tokens, so blank lines are dropped:
     * "a\n\nb" gives two steps. A line missing any of its first three tab-separated parts makes
     * the TwTraceLine constructor throw.
     */
    public void setTwTraceString(String twTrace) {
        StringTokenizer t = new StringTokenizer(twTrace, "\n");
        this.twTrace = new LinkedList<TwTraceLine>();
        while (t.hasMoreTokens()) {
            this.twTrace.add(new TwTraceLine(t.nextToken()));
        }
    }

    /**
     * Joins each step's toString with a newline between steps and none after the last, so three
     * steps give two newlines and an empty list gives an empty string; this is the form
     * setTwTraceString reads back. The list must have been set beforehand.
     */
    public String getTwTraceString() {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < twTrace.size(); i++) {
            res.append(twTrace.get(i).toString());
            res.append(i == twTrace.size() - 1 ? "" : "\n");
        }
        return res.toString();
    }

    /**
     * Overloads the String setter: captures the throwable's full printed stack trace, including
     * any causes, into javaTrace, replacing earlier content.
     */
    public void setJavaTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        javaTrace = writer.toString();
    }

    /**
     * One step of the AlraNo trace. toString and the String constructor form a tab-separated
     * round trip: context, ID, name, then an optional activity.
     */
    public static class TwTraceLine implements java.io.Serializable {
        private VersioningContext versioningContext;
        private ID id;
        private String name;
        private String activity;

        public TwTraceLine(VersioningContext versioningContext, ID id, String name, String activity) {
            this.versioningContext = versioningContext;
            this.id = id;
            this.name = name;
            this.activity = activity;
        }

        public TwTraceLine(VersioningContext versioningContext, ID id, String name) {
            this(versioningContext, id, name, null);
        }

        /**
         * Parses the toString form: the context and ID are read back through their
         * fromExternalString methods, then the name, then an activity only if a fourth token
         * exists. Fewer than three tokens make nextToken throw NoSuchElementException.
         */
        public TwTraceLine(String s) {
            StringTokenizer t = new StringTokenizer(s, "\t");
            versioningContext = VersioningContext.fromExternalString(t.nextToken());
            id = ID.fromExternalString(t.nextToken());
            name = t.nextToken();
            if (t.hasMoreTokens()) {
                activity = t.nextToken();
            }
        }

        /**
         * Leaves every field null, to be filled through the setters.
         */
        public TwTraceLine() {
        }

        public VersioningContext getVersioningContext() {
            return versioningContext;
        }

        public void setVersioningContext(VersioningContext versioningContext) {
            this.versioningContext = versioningContext;
        }

        public ID getId() {
            return id;
        }

        public void setId(ID id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        /**
         * Writes all four parts separated by tabs; a null activity becomes an empty string after
         * the last tab. Because StringTokenizer yields no token for that empty tail, the String
         * constructor reads the activity back as null again.
         */
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append(VersioningContext.toExternalString(versioningContext)).append("\t");
            b.append(ID.toExternalString(id)).append("\t");
            b.append(name).append("\t");
            b.append(activity != null ? activity : "");

            return b.toString();
        }

        /**
         * Builds the name, the activity in parentheses if present, '@', the context, '/', the ID
         * and a trailing tab, using their plain toString rather than the external forms. For name
         * Review and activity Approve this starts Review(Approve)@, followed by the context, a
         * slash and the ID.
         */
        public String humanReadableTrace() {
            StringBuilder b = new StringBuilder();
            b.append(name);
            if (activity != null)
                b.append("(").append(activity).append(")");
            b.append("@");
            b.append(versioningContext).append("");
            b.append("/");
            b.append(id).append("\t");
            return b.toString();
        }
    }

    /**
     * Adds the given steps after the existing ones, so the list must already exist via setTwTrace
     * or setTwTraceString. If it came from setTwTrace, the caller's own list is the one extended.
     */
    public void appendTwTrace(List<TwTraceLine> twTrace) {
        this.twTrace.addAll(twTrace);
    }

    /**
     * Puts one step per line, each followed by CRLF including the last, unlike getTwTraceString's
     * newline-only joining.
     */
    public String humanReadableTrace() {
        StringBuilder sb = new StringBuilder();
        for (TwTraceLine line : twTrace) {
            sb.append(line.humanReadableTrace()).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Labels the source as BPD when bpdRef is set and as Process otherwise, even if processRef is
     * also null, then adds the timestamp and IDs one per line with tab padding. Null IDs print as
     * null, but the timestamp must be set because it is passed straight to format.
     */
    public String toString() {
        StringBuilder s = new StringBuilder();

		// Uses the default date and time style for the JVM's default locale, created anew on each
		// call.
		DateFormat df = DateFormat.getDateTimeInstance();

        if (getBpdRef() != null) {
            s.append("BPD ID:\t\t\t").append(getBpdRef());
            s.append("\nBPD GUID:\t\t").append(getSourceGuid());
        } else {
            s.append("Process ID:\t\t\t").append(getProcessRef());
            s.append("\nProcess GUID:\t\t").append(getSourceGuid());
        }
        s.append("\nError timestamp:\t").append(df.format(getTimestamp()));
        s.append("\nInstance ID:\t\t").append(getInstanceId());
        s.append("\nTask ID:\t\t\t").append(getTaskId());
        s.append("\nRoot snapshot ID:\t").append(getRootSnapshotId());
        s.append("\nSnapshot ID:\t").append(getSnapshotId());
        s.append("\nBranch ID:\t").append(getBranchId());

        return s.toString();
    }

}
