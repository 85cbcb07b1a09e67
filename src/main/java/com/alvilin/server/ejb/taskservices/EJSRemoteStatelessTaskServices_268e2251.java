/*
 * Exposes the task service operations to remote clients: three createTasks overloads, findTasks,
 * deleteAllTasksForTestingOnly and modifyTask. Each method borrows an EJSDeployedSupport and asks
 * the container through preInvoke for the TaskServicesBean instance, using the method's index (0
 * to 5, in declaration order). It forwards the call unchanged, then closes with postInvoke using
 * that same index before returning the support object. Throwables other than the declared ones are
 * recorded as unchecked and wrapped in RemoteException with the original as cause.
 */
package com.alvilin.server.ejb.taskservices;

import com.ibm.ejs.container.EJSWrapper;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.taskservices.DueDateSpecification;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.apache.axiom.om.OMElement;

/**
 * The class declares no fields of its own; per-call state lives only in the EJSDeployedSupport
 * each method borrows.
 */
public class EJSRemoteStatelessTaskServices_268e2251 extends EJSWrapper implements TaskServicesInterface
{
    /**
     * This is the seventeen-parameter overload, at method index 0.
     */
    public List createTasks(VersioningContext context, DependencyPath dependencyPath, BigDecimal historicalBpdRuntimeVersion, BPDTokenSnapshot currContext, String[] inputPorts,
                              ID id, String templateName, DueDateSpecification dueDateSpecification, String description, BasedReference owner, Map initialValues,
                              String[] lanePath, boolean errorIfNotFound, boolean errorIfNotAssignable, BasedReference primaryObject, BasedReference secondaryObject, String lockedBy)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        List result = null;
        try
        {
            // The argument array exists only for the container's JACC check. When it is not
            // requested, preInvoke gets null and no boxing happens.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Slots follow parameter order, from context at 0 to lockedBy at 16.
                args = new Object[17];
                args[0] = context;
                args[1] = dependencyPath;
                args[2] = historicalBpdRuntimeVersion;
                args[3] = currContext;
                args[4] = inputPorts;
                args[5] = id;
                args[6] = templateName;
                args[7] = dueDateSpecification;
                args[8] = description;
                args[9] = owner;
                args[10] = initialValues;
                args[11] = lanePath;
                // An Object[] cannot hold primitives, so the two flags are boxed. For example,
                // errorIfNotFound=true becomes a Boolean holding true at slot 12, and
                // errorIfNotAssignable goes to slot 13.
                args[12] = new Boolean(errorIfNotFound);
                args[13] = new Boolean(errorIfNotAssignable);
                args[14] = primaryObject;
                args[15] = secondaryObject;
                args[16] = lockedBy;
            }
            // Index 0 here must match the postInvoke call below. The returned object is the bean
            // instance the container supplies for this call.
            TaskServicesBean beanRef = ((TaskServicesBean)container.preInvoke(this, 0, s, args));
            // The bean's result is cast to List and returned as is, with no copy made here.
            result = ((List)beanRef.createTasks(context, dependencyPath, historicalBpdRuntimeVersion, currContext, inputPorts, id, templateName, dueDateSpecification, description, owner, initialValues, lanePath, errorIfNotFound, errorIfNotAssignable, primaryObject, secondaryObject, lockedBy));    
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
            result = null;
        }
        catch (AlraNoException ex)
        {
            // AlraNoException is the declared application exception. It is recorded as checked
            // and rethrown as is.
            s.setCheckedException(ex);
            result = null;
            throw ex;
        }
        catch (Throwable ex)
        {
            // Unchecked failures from the bean are recorded on the support object first, then
            // wrapped so the RemoteException required by the remote signature carries the original
            // as cause.
            s.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // The inner finally returns the support object even if postInvoke throws.
            try
            {
                container.postInvoke(this, 0, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
                
    }

    /**
     * Same as the seventeen-parameter form plus adminOptions, an XML element passed straight
     * through; it uses method index 1.
     */
    public List createTasks(VersioningContext context, DependencyPath dependencyPath, BigDecimal historicalBpdRuntimeVersion, BPDTokenSnapshot currContext, String[] inputPorts,
                              ID id, String templateName, DueDateSpecification dueDateSpecification, String description, BasedReference owner, Map initialValues,
                              String[] lanePath, boolean errorIfNotFound, boolean errorIfNotAssignable, BasedReference primaryObject, BasedReference secondaryObject, String lockedBy,
                              OMElement adminOptions)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        List result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Eighteen slots: the first seventeen match the shorter overload, and adminOptions
                // goes last at slot 17.
                args = new Object[18];
                args[0] = context;
                args[1] = dependencyPath;
                args[2] = historicalBpdRuntimeVersion;
                args[3] = currContext;
                args[4] = inputPorts;
                args[5] = id;
                args[6] = templateName;
                args[7] = dueDateSpecification;
                args[8] = description;
                args[9] = owner;
                args[10] = initialValues;
                args[11] = lanePath;
                args[12] = new Boolean(errorIfNotFound);
                args[13] = new Boolean(errorIfNotAssignable);
                args[14] = primaryObject;
                args[15] = secondaryObject;
                args[16] = lockedBy;
                args[17] = adminOptions;
            }
            TaskServicesBean beanRef = ((TaskServicesBean)container.preInvoke(this, 1, s, args));
            result = ((List)beanRef.createTasks(context, dependencyPath, historicalBpdRuntimeVersion, currContext, inputPorts, id, templateName, dueDateSpecification, description, owner, initialValues, lanePath, errorIfNotFound, errorIfNotAssignable, primaryObject, secondaryObject, lockedBy, adminOptions));    
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
            result = null;
        }
        catch (AlraNoException ex)
        {
            s.setCheckedException(ex);
            result = null;
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
                
    }

    /**
     * This shorter overload has no due date, no flags and no lockedBy, and uses method index 2.
     * Its slots shift accordingly, so description sits at slot 7 here but at slot 8 in the longer
     * forms.
     */
    public List createTasks(VersioningContext context, DependencyPath dependencyPath, BigDecimal historicalBpdRuntimeVersion, BPDTokenSnapshot currContext, String[] inputPorts,
                              ID id, String templateName, String description, BasedReference owner, Map initialValues,
                              String[] lanePath, BasedReference primaryObject, BasedReference secondaryObject)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        List result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[13];
                args[0] = context;
                args[1] = dependencyPath;
                args[2] = historicalBpdRuntimeVersion;
                args[3] = currContext;
                args[4] = inputPorts;
                args[5] = id;
                args[6] = templateName;
                args[7] = description;
                args[8] = owner;
                args[9] = initialValues;
                args[10] = lanePath;
                args[11] = primaryObject;
                args[12] = secondaryObject;
            }
            TaskServicesBean beanRef = ((TaskServicesBean)container.preInvoke(this, 2, s, args));
            result = ((List)beanRef.createTasks(context, dependencyPath, historicalBpdRuntimeVersion, currContext, inputPorts, id, templateName, description, owner, initialValues, lanePath, primaryObject, secondaryObject));    
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
            result = null;
        }
        catch (AlraNoException ex)
        {
            s.setCheckedException(ex);
            result = null;
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
                
    }

    /**
     * Queries tasks matching filter at method index 3. The filter is the only argument slot when
     * JACC needs arguments.
     */
    public List findTasks(TaskFilter filter)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        List result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = filter;
            }
            TaskServicesBean beanRef = ((TaskServicesBean)container.preInvoke(this, 3, s, args));
            result = ((List)beanRef.findTasks(filter));
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
            result = null;
        }
        catch (AlraNoException ex)
        {
            s.setCheckedException(ex);
            result = null;
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
                
    }

    /**
     * Takes no arguments and returns nothing. It still goes through the same preInvoke/postInvoke
     * bracket as the other operations, at index 4.
     */
    public void deleteAllTasksForTestingOnly()
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            TaskServicesBean beanRef = ((TaskServicesBean)container.preInvoke(this, 4, s, args));
            ((TaskServicesBean)beanRef).deleteAllTasksForTestingOnly();
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AlraNoException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
                
    }

    /**
     * Changes one task instance at method index 5. All nine parameters are objects, so none need
     * boxing and each goes into the array directly.
     */
    public void modifyTask(BigDecimal taskInstanceID, BigDecimal modificationID, ID commentID, BigDecimal newPriority,
                             String newDescription, DueDateSpecification newDueDate, BigDecimal incrementTaskDueByMilliseconds, String newProcessData, String newNamedData)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Nine slots in parameter order, from taskInstanceID at 0 to newNamedData at 8.
                args = new Object[9];
                args[0] = taskInstanceID;
                args[1] = modificationID;
                args[2] = commentID;
                args[3] = newPriority;
                args[4] = newDescription;
                args[5] = newDueDate;
                args[6] = incrementTaskDueByMilliseconds;
                args[7] = newProcessData;
                args[8] = newNamedData;
            }
            TaskServicesBean beanRef = ((TaskServicesBean)container.preInvoke(this, 5, s, args));
            ((TaskServicesBean)beanRef).modifyTask(taskInstanceID, modificationID, commentID, newPriority, newDescription, newDueDate, incrementTaskDueByMilliseconds, newProcessData, newNamedData);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (AlraNoException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // Index 5 again, matching the preInvoke call.
                container.postInvoke(this, 5, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
                
    }

//Constructor
    public EJSRemoteStatelessTaskServices_268e2251()
        throws RemoteException
    {
        // There are no fields to initialize; all inherited state, including container, is left to
        // EJSWrapper.
        super();
    }
}
