package com.alvilin.gwtcommon.client;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

/**
 * Told when the object selected in a container panel changes.
 */
public interface ISelectionListener {
    public void selectionChanged(AbstractClientObject selectedObject);
}
