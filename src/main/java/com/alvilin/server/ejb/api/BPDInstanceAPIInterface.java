/*
 * Remote EJB interface for acting on process instances identified by BigDecimal: abort, suspend,
 * resume, due date changes and business data lookup. Each single-instance call returns a boolean,
 * and each bulk call takes a raw Collection and returns an int.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * BPD Instance API
 */
public interface BPDInstanceAPIInterface extends EJBObject
{

    /**
     * Takes and returns a raw List, so neither the ID elements nor the results are type-checked at
     * compile time.
     */
    public List getBusinessData(List instanceIds)
            throws RemoteException, AlraNoException;

    public boolean abortInstance(BigDecimal instanceId)
            throws RemoteException, AlraNoException;
   
    /**
     * The bulk form reports an int rather than per-instance booleans.
     */
    public int abortInstances(Collection instanceIds)
            throws RemoteException, AlraNoException;
    
    public boolean suspendInstance(BigDecimal instanceId)
            throws RemoteException, AlraNoException;

    public int suspendInstances(Collection instanceIds)
            throws RemoteException, AlraNoException;

    public boolean resumeInstance(BigDecimal instanceId)
            throws RemoteException, AlraNoException;
 
    public int resumeInstances(Collection instanceIds)
            throws RemoteException, AlraNoException;
 
    public boolean changeInstanceDueDate(BigDecimal instanceId, Calendar dueDate)
            throws RemoteException, AlraNoException;
    
    /**
     * Takes one Calendar due date for the whole collection of instances.
     */
    public int changeInstancesDueDate(Collection instanceIds, Calendar dueDate)
            throws RemoteException, AlraNoException;

}
