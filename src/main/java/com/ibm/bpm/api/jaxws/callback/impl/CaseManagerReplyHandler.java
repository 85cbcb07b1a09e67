package com.ibm.bpm.api.jaxws.callback.impl;

import com.ibm.bpm.api.jaxws.callback.ejbimpl.ICMCallbackFacadeBean;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Remembers where and with which case manager correlation data to report the outcome of a process
 * started through the BPM web service API, and sends that report through the callback facade when
 * the process completes, is terminated or did not start. It is handed to the start of the process
 * and kept with it, hence serializable.
 */
public class CaseManagerReplyHandler implements Serializable {

    /**
     * Handlers are kept in serialized form, so this stays fixed while the fields remain
     * compatible. A mismatch stops stored handlers from being read back.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Static, so the logger is not part of the serialized form and is available again after
     * deserialization.
     */
    private static final String CLASSNAME = CaseManagerReplyHandler.class.getName();
    private static final Logger logger = Logger.getLogger(CLASSNAME);

    /** the user who started the process */
    private final String userName;
    /** the address of the callback endpoint */
    private final String address;
    /**
     * The correlation fields are set after construction and stay null if the correlation data
     * lacked them.
     */
    private String caseGUID;
    private String taskGUID;
    private String objectStoreName;

    public CaseManagerReplyHandler(String userName, String address) {
        this.userName = userName;
        this.address = address;
    }

    public String getUserName() {
        return userName;
    }

    public String getAddress() {
        return address;
    }

    public String getCaseGUID() {
        return caseGUID;
    }

    public void setCaseGUID(String caseGUID) {
        this.caseGUID = caseGUID;
    }

    public String getTaskGUID() {
        return taskGUID;
    }

    public void setTaskGUID(String taskGUID) {
        this.taskGUID = taskGUID;
    }

    public String getObjectStoreName() {
        return objectStoreName;
    }

    public void setObjectStoreName(String objectStoreName) {
        this.objectStoreName = objectStoreName;
    }

    /**
     * Reports that the process completed, with its output variables.
     */
    public void replyBpdCompleted(BPDInstanceId bpdInstanceId, BPDExecutionContext bpdExecutionContext) {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(CLASSNAME, "replyBpdCompleted", new Object[] { bpdInstanceId, this });
        }
        // The user name is not passed on. The facade gets only the address and the correlation
        // fields.
        getFacade().handleReplyBpdCompleted(bpdInstanceId, bpdExecutionContext, address, caseGUID, taskGUID, objectStoreName);
    }

    /**
     * Reports that the process did not start; both arguments may be null when no instance was
     * created.
     */
    public void replyBpdDidNotStart(BPDInstanceId bpdInstanceId, BPDExecutionContext bpdExecutionContext) {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(CLASSNAME, "replyBpdDidNotStart", new Object[] { bpdInstanceId, this });
        }
        getFacade().handleReplyBpdDidNotStart(bpdInstanceId, bpdExecutionContext, address, caseGUID, taskGUID, objectStoreName);
    }

    /**
     * Reports that the process was terminated.
     */
    public void replyBpdTerminated(BPDInstanceId bpdInstanceId, BPDExecutionContext bpdExecutionContext) {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(CLASSNAME, "replyBpdTerminated", new Object[] { bpdInstanceId, this });
        }
        getFacade().handleReplyBpdTerminated(bpdInstanceId, bpdExecutionContext, address, caseGUID, taskGUID, objectStoreName);
    }

    /**
     * The facade is a stateless bean holding no state of its own, so a fresh instance serves each
     * reply.
     */
    private ICMCallbackFacadeBean getFacade() {
        return new ICMCallbackFacadeBean();
    }

    @Override
    public String toString() {
        // Used in the FINE entry logs of the reply methods, which pass this handler as a
        // parameter.
        return "CaseManagerReplyHandler(userName=" + userName + ", address=" + address + ", caseGUID=" + caseGUID
            + ", taskGUID=" + taskGUID + ", objectStoreName=" + objectStoreName + ")";
    }
}
