/*
 * Repository history object that adds one plain target item ID, set and read directly, on top of
 * the generated superclass.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.RepositoryHistoryAutoGen;
import com.alvilin.client.persistence.common.ID;

public class RepositoryHistory extends RepositoryHistoryAutoGen
{
    public RepositoryHistory()
    {
        super();
    }

    private ID targetItemId;
    public ID getTargetItemId() { return targetItemId; }
    public void setTargetItemId(ID targetItemId) { this.targetItemId = targetItemId; }
}
