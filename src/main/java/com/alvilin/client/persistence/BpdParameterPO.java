/*
 * BPD parameter persistent object that serves as both an input and an output callable parameter.
 * It maps the callable interface's getters onto its generated fields: documentation as
 * description, class id as class reference, and the array flag as list. overlay fills fields from
 * XML through the base, then assigns a fresh GUID if none came in.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.autogen.BpdParameterPOAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.GUID;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableOutputParameter;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import org.jdom.Element;

public class BpdParameterPO extends BpdParameterPOAutoGen
    implements TWCallableInputParameter<POType.BpdParameter>, TWCallableOutputParameter<POType.BpdParameter>
{
    /**
     * Direction codes: 1 is input, 2 is output.
     */
    public static final Integer TYPE_INPUT = 1;
    public static final Integer TYPE_OUTPUT = 2;

    /**
     * Shared function that maps a parameter to the id of its owning BPD, for use wherever a
     * UnaryFunction is expected.
     */
    public static final UnaryFunction<BpdParameterPO, ID<POType.BPD>, RuntimeException> getParentIdFunction = new UnaryFunction<BpdParameterPO, ID<POType.BPD>, RuntimeException>()
        {
            public ID<POType.BPD> execute(BpdParameterPO o)
                throws RuntimeException
            {
                return o.getBpdId();
            }
        };

    public void overlay(Element bpdParmElement, ExportImportContext exportImportContext) throws ExportImportException
    {
        super.overlay(bpdParmElement, exportImportContext);

        // Keeps a GUID that came from the XML or was already set; only a missing one is generated,
        // so re-importing the same parameter keeps its identity.
        if (guid == null)
        {
            guid = GUID.generateGUID();
        }
    }

    public boolean isHasDefault()
    {
        return getHasDefault();
    }

    public String getDescription()
    {
        return getDocumentation();
    }

    public Reference<POType.TWClass> getClassRef()
    {
        return getClassId();
    }

    public boolean isList()
    {
        return getIsArrayOf();
    }
}
