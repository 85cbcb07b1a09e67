/*
 * Static helpers that decide which local variables can be tracked on a pool, and that create, find
 * and remove tracked fields for them. A variable's class reference is resolved through a
 * versioning context to a TWClass, whose base type decides both eligibility and the tracking field
 * type. Tracked fields are matched by expression, which for a variable is "tw.local." plus its
 * name. startTracking reuses any existing match before inventing a new field name that is unique
 * and length-limited.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.view.BPDViewLocalVariable;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.Iterator;
import java.util.List;

public class BPDTrackedFieldHelper
{
    public static boolean isAllowedToTrack(TWClass klass)
    {
        // Only the six scalar base types qualify, and an unresolved class (null) is never
        // trackable.
        if (klass == null) return false;
        
        // scalar
        return   klass.isBaseTypeString()
        || klass.isBaseTypeDecimal()
        || klass.isBaseTypeDate()
        || klass.isBaseTypeInteger()
        || klass.isBaseTypeBoolean()
        || klass.isBaseTypeSelection();
    }

    /**
     * klass must be non-null. Dates map to DATETIME_TYPE, and decimals and integers to
     * NUMBER_TYPE. Everything else, including strings, booleans and selections, maps to
     * STRING_TYPE.
     */
    public static Integer getTrackingFieldType(TWClass klass)
    {
        if (klass.isBaseTypeDate()) 
        {
            return BPDTrackedFieldImpl.DATETIME_TYPE;
        }
        if (klass.isBaseTypeDecimal() || klass.isBaseTypeInteger())
        {
            return BPDTrackedFieldImpl.NUMBER_TYPE;            
        }
        
        return BPDTrackedFieldImpl.STRING_TYPE;
    }

    public static boolean isAllowedToTrack(VersioningContext context, BPDViewLocalVariable var)
    {
        TWClass klass = getTWClass(context, var.getClassId());
        return isAllowedToTrack(klass);
    }

    public static boolean isAllowedToTrack(BPDViewLocalVariable var)
    {
        // Takes the versioning context from the diagram of the variable's parent, which must be a
        // BPDBusinessProcessDiagram for the cast to succeed.
        return isAllowedToTrack(((BPDBusinessProcessDiagram)var.getParent().getDiagram()).getVersioningContext(), var);
    }


    /**
     * A linear scan that returns the first tracked field whose expression text exactly equals the
     * given one, or null when none match.
     */
    public static BPDTrackedFieldImpl hasTracking(BPDPoolImpl pool, String expression)
    {
        List trackedFields = pool.getTrackedFields();
        Iterator iter = trackedFields.iterator();
        while (iter.hasNext())
        {
            BPDTrackedFieldImpl tf = (BPDTrackedFieldImpl)iter.next();
            if (tf.getExpression().getExpression().equals(expression))
                return tf;
        }
        return null;
    }

    public static BPDTrackedFieldImpl hasTracking(BPDPoolImpl pool, BPDViewLocalVariable var)
    {
        return hasTracking(pool,"tw.local." + var.getName());
    }


    public static BPDTrackedFieldImpl startTracking(BPDPoolImpl pool, String name, Integer type, String expression) throws BpmnException
    {
        List trackedFields = pool.getTrackedFields();
        // do we already track this expression?
        Iterator iter = trackedFields.iterator();
        while (iter.hasNext())
        {
            BPDTrackedFieldImpl tf = (BPDTrackedFieldImpl)iter.next();
            if (tf.getExpression().getExpression().equals(expression))
                return tf;
        }

        // try to create field (try many times since tracked field name length is limited and we may need to come up with something unique)
        boolean created = false;
        // Starting at -1 makes the first pass run with tries 0, which uses the plain name; the
        // post-increment test allows passes 0 through 1000.
        int tries = -1;
        String tname = null;
        while (!created && tries++ < 1000)
        {
            try
            {
                tname = name;
                if (tries > 0)
                {
                    // Retries cut names longer than 27 characters to 26 and append an underscore
                    // and the attempt number. For a 40-character name, attempt 1 gives 28
                    // characters and attempt 12 gives 29.
                    if (tname.length() > 27) 
                        tname = tname.substring(0,26);
                    tname = tname + "_" + tries;
                }
                else
                {
                    // The first attempt keeps at most 29 characters and adds no suffix.
                    if (tname.length() > 29) 
                        tname = tname.substring(0,29);
                }

                // does it already exist?
                boolean unique = true;
                Iterator iter1 = trackedFields.iterator();
                while (iter1.hasNext())
                {
                    BPDTrackedFieldImpl tf = (BPDTrackedFieldImpl)iter1.next();
                    // The candidate is compared exactly against every existing tracked field name
                    // in the pool; a single clash sends the loop to the next attempt.
                    if (tf.getName().equals(tname))
                        unique = false;
                }

                if (unique)
                    return (BPDTrackedFieldImpl)pool.createTrackedField(tname, type, expression);
                else
                {
                    // try again
                    System.out.println("** Cannot create tracking with name " + tname + " (not unique)" + " Trying again..");
                }
            }
            catch (BpmnException be)
            {
                // A failed creation is treated like a name clash and retried with the next suffix;
                // once the attempts run out, the method returns null.
                System.out.println("** Cannot create tracking with name " + tname + " (" + be + ")" + " Trying again..");
            }
        }

        return null;
    }


    public static BPDTrackedFieldImpl startTracking(BPDPoolImpl pool, BPDViewLocalVariable var) throws BpmnException
    {
        return startTracking(((BPDBusinessProcessDiagram)pool.getDiagram()).getVersioningContext(), pool, var);
    }

    public static BPDTrackedFieldImpl startTracking(VersioningContext context, BPDPoolImpl pool, BPDViewLocalVariable var) throws BpmnException
    {
        TWClass klass = getTWClass(context, var.getClassId());

        return startTracking(pool, var.getName(), getTrackingFieldType(klass), "tw.local." + var.getName());
    }

    public static void removeTracking(BPDTrackedFieldImpl tf) throws BpmnException
    {
        tf.remove();
    }


    public static TWClass getTWClass(VersioningContext context, Reference<POType.TWClass> classRef)
    {
        // An unresolvable reference yields null instead of an exception, and a checked failure
        // during the lookup is rethrown unchecked.
        ResolvedID<POType.TWClass> rid = Reference.resolveQuietly(context, classRef);
        if (rid == null)
            return null;

        try
        {
            return TWClassFactory.getInstance().findQuietlyByPrimaryKey(rid.getVersioningContext(), rid.getId());
        }
        catch (AlraNoException ex)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }



}
