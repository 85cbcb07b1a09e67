package com.alvilin.core.config.office;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class OfficeConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Created eagerly, so getSharepoint never returns null unless setSharepoint is passed null.
     */
    private SharepointConfig sharepoint = new SharepointConfig();

    public SharepointConfig getSharepoint()
    {
        return sharepoint;
    }

    public void setSharepoint(SharepointConfig sharepoint)
    {
        this.sharepoint = sharepoint;
    }
}
