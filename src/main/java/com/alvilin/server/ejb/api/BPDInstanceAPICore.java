/*
 * Serves process-instance operations: it reads each instance's root-level local variables into
 * flat BusinessData lists, and it aborts, suspends, resumes or re-dates instances. Each of the
 * four single-instance actions first asks the authorization delegate about a numeric action code
 * and throws when refused. It then calls BPDEngineServicesCore or saves the updated execution
 * context. Each batch variant loops over the ids, calls the single-instance method, logs the
 * failures it catches and returns how many calls succeeded. One eagerly built instance is handed
 * out through getInstance.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.st.LocalBPDSymbolTable;
import com.alvilin.bpd.runtime.engine.st.VariableData;
import com.alvilin.client.delegate.AuthorizationAPIDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceAPIDelegate;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.server.CoreBean;
import com.alvilin.server.ejb.bpd.BPDEngineServicesCore;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.api.BPDInstanceAPIBean")
public class BPDInstanceAPICore implements BPDInstanceAPIDelegate
{

    /**
     * Used for the per-id debug trace in batch reads and for the errors that batch loops and reads
     * catch instead of rethrowing.
     */
    private static final Logger log = Logger.getLogger(BPDInstanceAPICore.class);

    /**
     * Created once at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static BPDInstanceAPICore instance = new BPDInstanceAPICore();

    public static BPDInstanceAPICore getInstance()
    {
        return instance;
    }

    private BPDInstanceAPICore()
    {

    }

    /**
     * Loads the instance's execution context and flattens every variable of the root node's local
     * symbol table into the BusinessData through addLocalVariable. An AlraNoException from the
     * lookup or the flattening is logged, not thrown. The caller then gets whatever variables were
     * added before the failure, possibly none.
     */
    private BusinessData getBusinessData(BigDecimal instanceId)
    {
        BusinessData businessData = new BusinessData(ID.get(POType.BPDInstance, instanceId));
        try
        {
            BPDInstance instance = BPDInstanceFactory.getInstance()
                    .findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
            BPDExecutionContext execContext = BPDInstanceDAO.getBPDExecutionContext(instance);
            // Only the root node's local table is read, so variables held by other nodes of the
            // execution tree are not included.
            LocalBPDSymbolTable localSymbolTable = execContext.getExecutionTree().getRoot().getLocalSymbolTable();
            // Loop through all local variables and put them into BusinessData
            for (String name : localSymbolTable.getKeys())
            {
                Object value = localSymbolTable.get(name);
                // The VariableData supplies the declared class reference, which addLocalVariable
                // uses to decide between flattening the value and adding it directly.
                VariableData variableData = localSymbolTable.getVariableData(name);
                addLocalVariable(name, value, execContext.getExecutionTree().getRoot().getVersioningContext(),
                                 variableData.getTwClassRef(), businessData);

            }
        }
        catch (AlraNoException e)
        {
            log.error("Cannot obtain BusinessData for instance=" + instanceId + " returning empty object", e);
        }
        return businessData;
    }

    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getBusinessData(List instanceIds) throws AlraNoException
    {
        // The raw list is handed to a generic helper, so every element must be a BigDecimal or the
        // loop there fails with a ClassCastException.
        return getBusinessDataInternal(instanceIds);
    }

    private List<BusinessData> getBusinessDataInternal(List<BigDecimal> instanceIds) throws AlraNoException
    {
        // Holds one entry per input id, in input order and including duplicates; an unreadable
        // instance still contributes an empty or partial BusinessData. An empty input gives an
        // empty list.
        ArrayList<BusinessData> allBusinessData = new ArrayList<BusinessData>();
        for (BigDecimal instanceId : instanceIds)
        {
            if (log.isDebugEnabled()) log.debug("getBusinessData(...) instanceId=" + instanceId);
            allBusinessData.add(getBusinessData(instanceId));
        }
        return allBusinessData;
    }


    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean abortInstance(BigDecimal instanceId) throws AlraNoException
    {
        // Action code 1 is checked before the engine is touched; a refusal throws, which the batch
        // loop counts as a failure.
        if (!AuthorizationAPIDelegateFactory.getInstance().newInstance()
                .canExecuteAction(1, instanceId))
        {
            throw new AlraNoException("You are not authorized to perform this action");
        }

        BPDInstanceId bpdInstanceId = new BPDInstanceId(instanceId);
        BPDEngineServicesCore.getInstance().terminateInstance(bpdInstanceId);
        // True is returned whenever the engine call returns; a failure shows up only as an
        // exception.
        return true;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int abortInstances(Collection instanceIds) throws AlraNoException
    {
        return abortInstancesInternal(instanceIds);
    }

    /**
     * An AlraNoException for one id is logged and the loop goes on; any other exception escapes
     * and ends the batch. For ids a, b, c with b refused, the result is 2.
     */
    private int abortInstancesInternal(Collection<BigDecimal> instanceIds)
    {
        int successCount = 0;
        for (BigDecimal instanceId : instanceIds)
        {
            try
            {
                if (abortInstance(instanceId))
                {
                    successCount++;
                }
            }
            catch (AlraNoException e)
            {
                log.error("Cannot abort instance=" + instanceId + ": " + e);
            }
        }
        return successCount;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean suspendInstance(BigDecimal instanceId) throws AlraNoException
    {
        // Same pattern as abortInstance, with action code 2 and the engine's suspend call.
        if (!AuthorizationAPIDelegateFactory.getInstance().newInstance()
                .canExecuteAction(2, instanceId))
        {
            throw new AlraNoException("You are not authorized to perform this action");
        }

        BPDInstanceId bpdInstanceId = new BPDInstanceId(instanceId);
        BPDEngineServicesCore.getInstance().suspendInstance(bpdInstanceId);
        return true;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int suspendInstances(Collection instanceIds) throws AlraNoException
    {
        return suspendInstancesInternal(instanceIds);
    }

    /**
     * Unlike the abort loop, this catches every Exception, so one failing id never stops the rest
     * of the batch.
     */
    private int suspendInstancesInternal(Collection<BigDecimal> instanceIds)
    {
        int successCount = 0;
        for (BigDecimal instanceId : instanceIds)
        {
            try
            {
                if (suspendInstance(instanceId))
                {
                    successCount++;
                }
            }
            catch (Exception e)
            {
                log.error("Exception in suspendInstances", e);
            }
        }
        return successCount;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean resumeInstance(BigDecimal instanceId) throws AlraNoException
    {
        // Same pattern as abortInstance, with action code 3 and the engine's resume call.
        if (!AuthorizationAPIDelegateFactory.getInstance().newInstance()
                .canExecuteAction(3, instanceId))
        {
            throw new AlraNoException("You are not authorized to perform this action");
        }

        BPDInstanceId bpdInstanceId = new BPDInstanceId(instanceId);
        BPDEngineServicesCore.getInstance().resumeInstance(bpdInstanceId);
        return true;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int resumeInstances(Collection instanceIds) throws AlraNoException
    {
        return resumeInstancesInternal(instanceIds);
    }

    /**
     * Unlike the abort and suspend helpers, this one is public and carries its own transaction
     * annotation; it also catches every Exception per id.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public int resumeInstancesInternal(Collection<BigDecimal> instanceIds)
    {
        int successCount = 0;
        for (BigDecimal instanceId : instanceIds)
        {
            try
            {
                if (resumeInstance(instanceId))
                {
                    successCount++;
                }
            }
            catch (Exception e)
            {
                log.error("Exception in resumeInstances", e);
            }
        }
        return successCount;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean changeInstanceDueDate(BigDecimal instanceId, Calendar dueDate) throws AlraNoException
    {
        // Action code 11 guards due-date changes; the status check below runs only after this
        // passes.
        if (!AuthorizationAPIDelegateFactory.getInstance().newInstance()
                .canExecuteAction(11, instanceId))
        {
            throw new AlraNoException("You are not authorized to perform this action");
        }

        BPDInstance instance = BPDInstanceFactory.getInstance()
                .findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
        BPDExecutionContext executionContext = BPDInstanceDAO.getBPDExecutionContext(instance);
        // A disallowed status returns false instead of throwing, so the batch count skips this id
        // without logging anything.
        if (!canChangeDueDate(executionContext))
        {
            return false;
        }

        // The Calendar is converted to a Timestamp through its epoch milliseconds, so dueDate must
        // not be null.
        executionContext.setDueDate(new Timestamp(dueDate.getTime().getTime()));
        BPDInstanceDAO.save(executionContext);
        return true;
    }

    /**
     * Only execution status values 1 and 6 allow the change; any other value makes
     * changeInstanceDueDate return false.
     */
    private boolean canChangeDueDate(BPDExecutionContext execContext)
    {
        int status = execContext.getExecutionStatus();
        return status == 1 || status == 6;
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int changeInstancesDueDate(Collection instanceIds, Calendar dueDate) throws AlraNoException
    {
        return changeInstancesDueDateInternal(instanceIds, dueDate);
    }

    /**
     * Per-id AlraNoExceptions are logged and skipped; any other exception propagates out of the
     * batch.
     */
    private int changeInstancesDueDateInternal(Collection<BigDecimal> instanceIds, Calendar dueDate)
            throws AlraNoException
    {
        int successCount = 0;
        for (BigDecimal instanceId : instanceIds)
        {
            try
            {
                if (changeInstanceDueDate(instanceId, dueDate))
                {
                    successCount++;
                }
            }
            catch (AlraNoException e)
            {
                log.error("Cannot change due date for instance=" + instanceId + ": " + e);
            }
        }
        return successCount;
    }


    /**
     * Flattens one value into BusinessData entries, recursing through complex types with dotted
     * names. For example, a complex variable order with a simple property total becomes one entry
     * named order.total, and a nested property becomes order.address.city.
     */
    private void addLocalVariable(String variableName, Object value, VersioningContext context,
                                  Reference<POType.TWClass> classRef, BusinessData businessData)
            throws AlraNoException
    {
        TWClass klass = TWClassFactory.getInstance().findByPrimaryKey(context, classRef);
        //if twobject wrapper then get actual value
        Object theValue = value;
        // An array wrapper is reduced to one element: the selected element if there is one,
        // otherwise element 0, or null for an empty array. Only that single element is flattened.
        if (theValue instanceof TWObject)
        {
            TWObject twObject = (TWObject) theValue;
            if (twObject.isArray())
            {
                Object selectedObject = twObject.listSelected();
                if (selectedObject != null)
                {
                    theValue = selectedObject;
                }
                else if (!twObject.isEmptyArray())
                {
                    theValue = twObject.getArrayData(0);

                }
                else
                {
                    theValue = null;
                }
            }
        }

        // Complex types are expanded only when the unwrapped value is itself a TWObject; a null
        // value adds nothing. A class that is neither complex nor simple also adds nothing.
        if (klass.isComplexType())
        {
            if (theValue instanceof TWObject)
            {
                TWObject twObject = (TWObject) theValue;
                Collection properties = twObject.getPropertyNames();
                for (Iterator it = properties.iterator(); it.hasNext();)
                {
                    String propertyName = (String) it.next();
                    TWClassProperty property = twObject.getDeclaredPropertyByName(propertyName);
                    Object propertyValue = twObject.getPropertyValue(propertyName);
                    // Each property is resolved against its owning object's class versioning
                    // context and its own declared class reference, so nested types resolve the
                    // same way the top-level one did.
                    addLocalVariable(variableName + "." + propertyName, propertyValue,
                                     twObject.getTWClass().getVersioningContext(),
                                     property.getClassRef(), businessData);
                }
            }
        }
        else if (klass.isSimpleType())
        {
            // A simple type is always recorded, even with a null value, e.g. from an empty array,
            // with the class name as its type.
            BusinessData.Variable variable = new BusinessData.Variable();
            variable.setName(variableName);
            variable.setValue(theValue);
            variable.setType(klass.getName());
            variable.setTwType(klass);
            businessData.addVariable(variable);
        }
    }
}
