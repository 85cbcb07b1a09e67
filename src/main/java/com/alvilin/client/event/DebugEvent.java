/*
 * Distributed event that carries one debugging step for an interactive execution context: a
 * command, the debug context, process and item references, and a handle to the workflow manager
 * EJB. The full constructor stores the manager and takes its handle at once, while the short
 * constructor is given only a handle and a command. The manager reference and its handle are both
 * transient, so the handle travels through custom writeObject and readObject as a nested
 * serialized byte array. On the receiving side getEJBWorkflowManager rebuilds the manager from
 * that handle on first use. Root versioning context, root process, user, instance and descriptor
 * are optional and set afterwards through setters.
 */
package com.alvilin.client.event;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.workflow.DebugContext;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;
import com.alvilin.server.ejb.workflow.ServiceInstanceDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

public class DebugEvent extends DistributedEvent {

    private static final long serialVersionUID = 624080066881123258L;
    private int command;
    private String debugCaption;
    private Reference<POType.TWProcess> processRef;
    private ID<POType.ProcessItem> processItemId;
    /**
     * Transient, so default serialization skips it; writeObject and readObject carry it by hand
     * instead.
     */
    private transient Handle ejbWorkflowManagerHandle;
    private VersioningContext rootVersioningContext;
    private Reference<POType.TWProcess> rootProcessRef;
    private BigDecimal userId;
    private BigDecimal bpdInstanceId;
    private DebugContext debugContext;

    /**
     * Null after deserialization and after the short constructor; getEJBWorkflowManager fills it
     * in lazily from the handle.
     */
    transient EJBWorkflowManagerInterface ejbWorkflowManager;

    //Identifier associated with the interactive execution context
    private final String executionContextGUID;

    //May be null
    private ServiceInstanceDescriptor descriptor = null;

    /**
     * Command codes held in command; the full constructor always starts with continue.
     */
    public static final int DEBUG_COMMAND_CONTINUE = 1;
    public static final int DEBUG_COMMAND_FINISH = 2;

    public DebugEvent(String executionContextGUID, DebugContext debugContext, String debugCaption, String user,
                      Reference<POType.TWProcess> processRef,
                      ID<POType.ProcessItem> processItemId, EJBWorkflowManagerInterface ejbWorkflowManager) throws AlraNoException {
        super(user);
        this.executionContextGUID = executionContextGUID;
        this.debugContext = debugContext;
        command = DEBUG_COMMAND_CONTINUE;
        this.debugCaption = debugCaption;
        this.processRef = processRef;
        this.processItemId = processItemId;
        this.ejbWorkflowManager = ejbWorkflowManager;
        try {
            // The handle is taken here so that a copy of this event on another node can reach the
            // same manager; any failure is wrapped in AlraNoException.
            ejbWorkflowManagerHandle = ejbWorkflowManager.getHandle();
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Leaves caption, process references and debug context null, so toString prints null for them.
     */
    public DebugEvent(String executionContextGUID, Handle handle, String user, int command) throws AlraNoException {
        super(user);
        this.executionContextGUID = executionContextGUID;
        this.command = command;
        ejbWorkflowManagerHandle = handle;
    }

    public int getCommand() {
        return command;
    }

    public String getDebugCaption() {
        return debugCaption;
    }

    public Reference<POType.TWProcess> getProcessRef() {
        return processRef;
    }

    public ID<POType.ProcessItem> getProcessItemId() {
        return processItemId;
    }

    public EJBWorkflowManagerInterface getEJBWorkflowManager() throws AlraNoException {
        // Resolved at most once per instance; narrow turns the EJB object from the handle into the
        // remote interface, and any failure, including a null handle, surfaces as AlraNoException.
        if (ejbWorkflowManager == null) {
            try {
                ejbWorkflowManager =
                        (EJBWorkflowManagerInterface) PortableRemoteObject.narrow(ejbWorkflowManagerHandle.getEJBObject(),
                        EJBWorkflowManagerInterface.class);
            } catch (Exception e) {
                throw AlraNoException.asAlraNoException(e);
            }
        }
        return ejbWorkflowManager;
    }

    public Handle getEjbWorkflowManagerHandle() {
        return ejbWorkflowManagerHandle;
    }

    @Override
    public String toString() {
        return super.toString() + ", processId=" + processRef + ", processItemId=" + processItemId + ", debugContext = "
                + debugContext;
    }

    public VersioningContext getRootVersioningContext() {
        return rootVersioningContext;
    }

    public void setRootVersioningContext(VersioningContext rootVersioningContext) {
        this.rootVersioningContext = rootVersioningContext;
    }

    public Reference<POType.TWProcess> getRootProcessRef() {
        return rootProcessRef;
    }

    public void setRootProcessRef(Reference<POType.TWProcess> rootProcessRef) {
        this.rootProcessRef = rootProcessRef;
    }

    public BigDecimal getUserId() {
        return userId;
    }

    public void setUserId(BigDecimal userId) {
        this.userId = userId;
    }

    public BigDecimal getBpdInstanceId() {
        return bpdInstanceId;
    }

    public void setBpdInstanceId(BigDecimal bpdInstanceId) {
        this.bpdInstanceId = bpdInstanceId;
    }

    public DebugContext getDebugContext() {
        return debugContext;
    }

    public String getExecutionContextGUID() {
        return executionContextGUID;
    }

    public ServiceInstanceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceInstanceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    // The transient handle is written as a nested serialized byte array
    private void writeObject(ObjectOutputStream stream) throws IOException {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        // Non-transient fields are written first, and readObject reads them back in this same
        // order before the handle bytes.
        stream.defaultWriteObject();
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // The handle is serialized into its own byte stream, and only the resulting array is
            // written to the outer stream.
            oos.writeObject(ejbWorkflowManagerHandle);
            oos.flush();
            byte[] buffer = bos.toByteArray();
            stream.writeObject(buffer);
        } finally {
            oos.close();
            bos.close();
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        // Mirrors writeObject: default fields first, then the byte array holding the handle.
        stream.defaultReadObject();
        try {
            byte[] buffer = (byte[]) stream.readObject();
            bis = new ByteArrayInputStream(buffer);
            ois = new ObjectInputStream(bis);
            // Restores only the handle; the manager itself stays null until getEJBWorkflowManager
            // is called.
            ejbWorkflowManagerHandle = (Handle) ois.readObject();
        } finally {
            ois.close();
            bis.close();
        }
    }
}
