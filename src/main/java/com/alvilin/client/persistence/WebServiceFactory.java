/*
 * Singleton factory that builds new WebService objects for the web-service type, stamping each
 * with a freshly generated GUID unless told not to.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

public class WebServiceFactory extends AbstractLibraryPOFactory<POType.WebService, WebService>
{
    private static WebServiceFactory factory = new WebServiceFactory();

    private WebServiceFactory()
    {
    }

    public static WebServiceFactory getInstance()
    {
        return factory;
    }

    protected POType.WebService getPOType()
    {
        return POType.WebService;
    }
    
    public WebService createWebService() {
        return create();
    }

    /**
     * Both no-argument entry points end here and always generate a GUID; passing false below
     * leaves it unset.
     */
    public WebService create() {
        return createWebService(true);
    }
    
    public WebService createWebService(boolean generateGuid) {
        WebService webService = new WebService();
        if (generateGuid) {
            webService.setGuid(GUID.generateGUID());
        }
        return webService;
    }
 
}
