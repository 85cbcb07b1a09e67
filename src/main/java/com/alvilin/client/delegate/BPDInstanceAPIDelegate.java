/*
 * Declares instance-level operations addressed by BigDecimal ids, each with a single-instance form
 * returning boolean and a collection form returning int, plus a business-data lookup.
 * BPDInstanceAPIDelegateDefault implements it, and BPDInstanceAPIDelegateFactory obtains it from
 * the Registry.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

@DelegateBean(jndiConstant = "EJB_BPDINSTANCE_API", remoteInterfaceName = "com.alvilin.server.ejb.api.BPDInstanceAPIInterface")
public interface BPDInstanceAPIDelegate extends AbstractDelegate {

    /**
     * Parameter and result are raw Lists, so element types are not checked at compile time and
     * callers must cast what they read.
     */
    public List getBusinessData(List instanceIds)
            throws AlraNoException;

    public boolean abortInstance(BigDecimal biid)
            throws AlraNoException;

    public int abortInstances(Collection piids)
            throws AlraNoException;

    public boolean suspendInstance(BigDecimal biid)
            throws AlraNoException;

    public int suspendInstances(Collection pids)
            throws AlraNoException;

    public boolean resumeInstance(BigDecimal biid)
            throws AlraNoException;

    public int resumeInstances(Collection pid)
            throws AlraNoException;
    
    public boolean changeInstanceDueDate(BigDecimal biid, Calendar dueDate)
            throws AlraNoException;
    
    public int changeInstancesDueDate(Collection pids, Calendar dueDate)
            throws AlraNoException;
}
