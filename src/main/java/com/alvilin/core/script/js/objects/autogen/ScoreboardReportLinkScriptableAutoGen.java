/*
 * Wraps one ScoreboardReportLink for scripts as "ScoreboardReportLink", holding a scoreboard ID
 * and a report reference. Its parent is a ScoreboardScriptableAutoGen, and setScoreboardReportLink
 * supplies the wrapped link. reportRef and seq are converted between script values and a typed
 * reference or a BigDecimal. The IDs and lastModified are read-only.
 */
package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.script.js.STPersistentObjectScriptable;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
* This is the base class for the ScoreboardReportLinkScriptable class.
* DO NOT MODIFY (generated file)
*/
public class ScoreboardReportLinkScriptableAutoGen extends STPersistentObjectScriptable {

    public static final String className = "ScoreboardReportLink";
    
    /**
     * Assigned only through setParent.
     */
    protected ScoreboardScriptableAutoGen parent = null;
    protected ScoreboardReportLink scoreboardReportLink = null;

    /**
     * Delegates to the link's own remove and does not catch errors.
     */
    public void jsFunction_remove() {
        this.scoreboardReportLink.remove();
    }

    protected void setParent(ScoreboardScriptableAutoGen parent) {
        this.parent = parent;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public AbstractPO getPO() {
        return (AbstractPO) this.scoreboardReportLink;
    }

    /**
     * Every property below dereferences the wrapped link, so this must run before scripts use the
     * wrapper.
     */
    public void setScoreboardReportLink(ScoreboardReportLink scoreboardReportLink) {
        this.scoreboardReportLink = scoreboardReportLink;
    }
    
    public String jsGet_scbdRptLinkId() {
        return ID.toExternalString(this.scoreboardReportLink.getScbdRptLinkId());
    }

    public String jsGet_scbdId() {
        return ID.toExternalString(this.scoreboardReportLink.getScbdId());
    }

    public String jsGet_reportRef() {
        return Reference.toExternalString(this.scoreboardReportLink.getReportRef());
    }
    
    /**
     * The external string is parsed as a Reference and cast to a Report reference.
     */
    public void jsSet_reportRef(String reportRef) {
        this.scoreboardReportLink.setReportRef(POType.Report.cast(Reference.fromExternalString(reportRef)));
    }

    /**
     * Scripts receive the stored BigDecimal unchanged.
     */
    public BigDecimal jsGet_seq() {
        return this.scoreboardReportLink.getSeq();
    }
    
    /**
     * new BigDecimal(double) keeps the exact binary value of the script number, so 2.0 becomes 2
     * but 0.1 becomes 0.1000000000000000055511151231257827021181583404541015625.
     */
    public void jsSet_seq(double seq) {
        BigDecimal newSeq = new BigDecimal(seq);
        this.scoreboardReportLink.setSeq(newSeq);
    }

    public String jsGet_guid() {
        return this.scoreboardReportLink.getGuid();
    }
    
    public void jsSet_guid(String guid) {
        this.scoreboardReportLink.setGuid(guid);
    }

    public Timestamp jsGet_lastModified() {
        return this.scoreboardReportLink.getLastModified();
    }
    
    public String jsGet_lastModifiedByUserId() {
        return ID.toExternalString(this.scoreboardReportLink.getLastModifiedByUserId());
    }

}
