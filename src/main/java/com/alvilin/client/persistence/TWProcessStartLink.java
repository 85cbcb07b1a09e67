package com.alvilin.client.persistence;

/**
 * An implicit link from the start point to the first activity.
 */
public class TWProcessStartLink extends TWProcessAbstractLink
{
    /**
     * Package-private: only code in this package creates start links.
     */
    TWProcessStartLink(TWProcess parent)
    {
        super(parent);
    }
}
