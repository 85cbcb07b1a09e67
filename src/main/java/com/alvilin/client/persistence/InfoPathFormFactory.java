/*
 * Singleton factory for InfoPath forms. Both no-argument create paths produce a form with a newly
 * generated GUID. Only createInfoPathForm(false) returns a form without one.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

public class InfoPathFormFactory extends
        AbstractLibraryPOFactory<POType.InfoPathForm, InfoPathForm>
{

    static InfoPathFormFactory factory = new InfoPathFormFactory();

    public static InfoPathFormFactory getInstance()
    {
        return factory;
    }

    private InfoPathFormFactory()
    {
    }

    /**
     * Returns the POType of the InfoPathForm
     *
     * @return POType.InfoPathForm
     */
    protected POType.InfoPathForm getPOType()
    {
        return POType.InfoPathForm;
    }

    public InfoPathForm createInfoPathForm()
    {
        return create();
    }

    public InfoPathForm create()
    {
        return createInfoPathForm(true);
    }

    public InfoPathForm createInfoPathForm(boolean generateGuid)
    {
        InfoPathForm infoPathForm = new InfoPathForm();
        // With false, setGuid is never called, so the form keeps the GUID the constructor gives
        // it.
        if (generateGuid)
        {
            infoPathForm.setGuid(GUID.generateGUID());
        }
        return infoPathForm;
    }


}
