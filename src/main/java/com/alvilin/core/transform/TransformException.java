package com.alvilin.core.transform;

import com.alvilin.core.AlraNoException;

/**
 * Exception thrown for key transform conditions.
 */
public class TransformException extends AlraNoException {

    /**
     * Creates an exception with the specified minorcode and major code bundle label, with a specific
     * set of arguments to be placed into the message once looked up.
     * @param major1 the first part of the major code, used to identify a error message bundles
     * @param minorCode the label generating this exception
     * @param params zero or more parameters corresponding to the parameterized parts of the error message
     */
    public TransformException(String major1, String minorCode, Object[] params){
        // The major part and minor code choose a bundle message; params fill its placeholders in
        // order.
        super(major1, minorCode, params);
    }

    /**
     * Creates an exception with the specified minorcode and major code bundle label, with a specific
     * set of arguments to be placed into the message once looked up.
     * Also sets up a chain of exceptions by providing the root cause exception.
     * @param major1 the first part of the major code, used to identify a error message bundles
     * @param minorCode the label generating this exception
     * @param params zero or more parameters corresponding to the parameterized parts of the error message
     * @param nestedException the exception resulting in generation of this exception
     */
    public TransformException(String major1, String minorCode, Object[] params,
            Exception nestedException) {
        // Same lookup as above, with the underlying cause attached.
        super(major1, minorCode, params,nestedException);
    }

}
