package com.alvilin.server.core;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.core.validation.Validator;
import com.alvilin.data.twclass.ValidatorConfigData;
import com.alvilin.servlet.util.ValidatorCache;

/**
 * This class contains routines for validating a simple or complex type against a TWClass. Note that this validation
 * does not verify that the type is valid ONLY that the instance is valid for the given type.
 * 
 */
public class TWClassValidator {
    /**
     * This validates an object against a simple or complex type.
     * @param twClass the TWClass to compare
     * @param obj the object to validate
     * @throws com.alvilin.core.AlraNoException
     */
    public static void validateObject(TWClass twClass, Object obj) throws AlraNoException {
        // A null value passes for every type.
        if (obj == null) {
            return;
        }
        // ANY accepts every value, so no validator is looked up.
        if (twClass.isANY()) {
            return;
        }
        try {
            if (twClass.isSimpleType()) {
                // This throws if the simple type has no validator, and the exception is rewrapped
                // below; the later null check on getValidator() is never reached with a null.
                ValidatorConfigData configData = twClass.getDefinition().getValidator().getConfigData();
                // type 3: nothing to validate
                if (configData.getType() == 3) {
                    return;
                }
                ResolvedID rID = new ResolvedID(twClass.getVersioningContext(), twClass.getId());
                Validator validator = ValidatorCache.getInstance().getValidator(rID);
                // Simple types are checked on their string form, so any object is judged by its
                // toString().
                if (!validator.validate(obj.toString())) {
                    String errorMessage = null;
                    if (twClass.getDefinition().getValidator() != null) {
                        errorMessage = twClass.getDefinition().getValidator().getErrorMessage();
                    }
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                            "client.persistence.TWClass.validation_error",
                            new Object[] { obj, twClass.getName(), errorMessage }));
                }
            } else if (twClass.isComplexType()) {
                // Complex types need a TWObject whose class id equals this TWClass's id exactly; a
                // subtype or another version with a different id fails.
                if (!(obj instanceof TWObject)) {
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                            "server.core.TWClassValidator.must_be_tw_object",
                            new Object[] { obj, obj.getClass().getName() }));
                }
                TWObject twObject = (TWObject) obj;
                if (!twClass.getId().equals(twObject.getTWClassId())) {
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                            "server.core.TWClassValidator.complex_object_type_mismatch",
                            new Object[] { obj, twClass.getName() }));
                }
            }
        } catch (AlraNoException e) {
            // Rethrown as is, so the message built above is kept and not wrapped by the general
            // handler below.
            throw e;
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }
}
