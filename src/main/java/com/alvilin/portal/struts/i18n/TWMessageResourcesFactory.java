/*
 * Struts factory that builds TWMessageResources, handing on its config string and returnNull
 * setting unchanged.
 */
package com.alvilin.portal.struts.i18n;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class TWMessageResourcesFactory extends MessageResourcesFactory
{
    public MessageResources createResources(String config)
    {
        return new TWMessageResources(this, config, returnNull);
    }
}
