/*
 * Saved search object with no behaviour beyond the generated superclass.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.SavedSearchAutoGen;

public class SavedSearch extends SavedSearchAutoGen
{
    public SavedSearch()
    {
        super();
    }
}
