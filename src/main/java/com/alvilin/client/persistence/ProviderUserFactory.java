package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/**
 * The singleton factory that returns ProviderUser
 */
public class ProviderUserFactory extends AbstractUnversionedPOFactory<POType.ProviderUser, ProviderUser> {

    /*
     * the instance of itself
     */
    static ProviderUserFactory factory = new ProviderUserFactory();


    /*private constructor*/
    private ProviderUserFactory()
    {
    }


    /**
     * Return the singleton instance
     */
    public static ProviderUserFactory getInstance()
    {
        return factory;
    }


    @Override
    protected POType.ProviderUser getPOType() {
        return POType.ProviderUser;
    }


    /**
     * Creates a new ProviderUser.
     */
    @Override
    public ProviderUser create()
    {
        // Returns a bare new ProviderUser with no defaults applied.
        return new ProviderUser();
    }
    
}
