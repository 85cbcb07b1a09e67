/*
 * Mutable pair describing a variable's type: a reference to a class and whether the variable is an
 * array of it. It defines no equals or hashCode, so two instances holding the same values still
 * compare by identity.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public class BPDViewLocalVariableVariableType
{
    private Reference<POType.TWClass> classId;
    private boolean arrayOf;

    public BPDViewLocalVariableVariableType(Reference<POType.TWClass> classId,boolean arrayOf)
    {
        this.classId = classId;
        this.arrayOf = arrayOf;
    }

    public boolean isArrayOf()
    {
        return arrayOf;
    }

    public void setArrayOf(boolean arrayOf)
    {
        this.arrayOf = arrayOf;
    }

    public Reference<POType.TWClass> getClassId()
    {
        return classId;
    }

    public void setClassId(Reference<POType.TWClass> classId)
    {
        this.classId = classId;
    }
}
