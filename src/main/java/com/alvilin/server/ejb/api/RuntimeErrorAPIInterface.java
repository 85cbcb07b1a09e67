/*
 * Remote EJB interface to stored RuntimeError records. It lists all records, finds one by long
 * error ID or by BPD instance ID, inserts and deletes records, and offers a formatMessage call
 * that builds a String from a pattern and a parameter array.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.RuntimeError;

/**
 * Runtime Error API
 */
public interface RuntimeErrorAPIInterface
    extends javax.ejb.EJBObject
{

    public RuntimeError[] findAllErrors()
                throws java.rmi.RemoteException, AlraNoException;

    public RuntimeError findErrorById(long errorID)
                throws java.rmi.RemoteException, AlraNoException;

    /**
     * Returns one RuntimeError, not an array, for the given BPD instance ID.
     */
    public RuntimeError findErrorByInstanceId(ID<POType.BPDInstance> bpdInstanceID)
                throws java.rmi.RemoteException, AlraNoException;

    public void insertError(RuntimeError runtimeError)
                throws java.rmi.RemoteException, AlraNoException;

    public void deleteError(long errorID)
                throws java.rmi.RemoteException, AlraNoException;

    /**
     * Formatting runs remotely, so the pattern and parameters are serialized across the call.
     */
    public String formatMessage(String pattern, String[] messageParams)
                throws java.rmi.RemoteException, AlraNoException;


}
