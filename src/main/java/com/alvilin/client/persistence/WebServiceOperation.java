/*
 * A web-service operation owned by a parent WebService, supplying a lazily built validator for its
 * name and leaving name-uniqueness checks to its parent.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.autogen.WebServiceOperationAutoGen;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.validator.WebServiceOperationNameValidator;
import com.alvilin.core.UniqueNameContext;

public class WebServiceOperation extends WebServiceOperationAutoGen
    implements Sequence, UniqueNameContext {

    public WebServiceOperation() {
    }

    public WebServiceOperation(WebService parent) {
        super(parent);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName) {
        // The name validator is built once and reused, bound to this operation and capped at 64
        // characters; other properties fall through to the inherited validators.
        if (propertyName.equals("name")) {
            if (nameValidator == null) {
                nameValidator = new WebServiceOperationNameValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    public boolean isUnique(String name, Object source, String propertyName) {
        // The parent scans its operations and skips source, so passing this operation keeps its
        // own name from counting as a clash.
        return getParent().isUnique(name, source, propertyName);
    }

}
