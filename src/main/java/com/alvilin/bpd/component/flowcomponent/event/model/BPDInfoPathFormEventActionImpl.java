/*
 * Extends the generated InfoPath form action so that assigning a form reference also raises the
 * formIdChanged flag, and so that flag is never written to XML.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import org.jdom.Element;

public class BPDInfoPathFormEventActionImpl extends BPDInfoPathFormEventActionImplAG {

    public BPDInfoPathFormEventActionImpl (BPDObjectIdImpl bpmnId, BPDEventActionImpl action) {
        super(bpmnId, action);
    }

    /**
     * Replaces the inherited setter to track changes. The flag is set when either value is null,
     * which includes null replaced by null, or when the two references are not equal. Nothing here
     * clears it again.
     */
    public void setAttachedFormId (Reference<POType.InfoPathForm> attachedFormId) {
        Reference<POType.InfoPathForm> oldValue = getAttachedFormId();
        this.attachedFormId = attachedFormId;
        if (oldValue==null || attachedFormId==null || !(oldValue.equals(attachedFormId))) {
            formIdChanged = true;
        }
        // The getter is used for the new value, so listeners see whatever getAttachedFormId
        // returns after assignment.
        firePropertyChange("attachedFormId", oldValue, getAttachedFormId());
    }

    /**
     * The no-op override means the flag never reaches XML. On the next read, formIdChangedFromXML
     * finds no element and resets it to false.
     */
    protected void formIdChangedToXML (Element parent){
        return;
    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        super.overlay(element, exportImportContext);
    }
}
