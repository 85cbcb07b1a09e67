package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.WebServiceAutoGen;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UniqueNameContext;

import java.util.Iterator;

public class WebService extends WebServiceAutoGen implements UniqueNameContext {

    private static final long serialVersionUID = 1455248955682761922L;

    /**
     * Matches the 64-character limit set on operation name validators.
     */
    private static final int MAX_NAME_LENGTH = 64;

    /**
     * A transient container in which a possible Axis java class can
     * be cached.
     */
    private transient Object cachedAxisJavaClassInfo;

    public Object getCachedAxisClassInfo() throws AlraNoException {
        return this.cachedAxisJavaClassInfo;
    }

    public void setCachedAxisClassInfo(Object javaClassInfo)
            throws AlraNoException {
        this.cachedAxisJavaClassInfo = javaClassInfo;
    }
    
    /**
     * Checks to see if an axis java class representing this WebService has been 
     * generated and cached.
     * 
     * @return boolean True if a cached axis java class is present, false otherwise
     */
    public boolean isAxisJavaClassCreated() {
        return cachedAxisJavaClassInfo != null;
    }

    public void validate() throws AlraNoException {
    }

    /**
     * Operation names must be distinct within this service; the source operation is skipped so it
     * does not clash with its own name, and operations with a null name never clash.
     */
    public boolean isUnique(String name, Object source, String propertyName) {
        WebServiceOperation op;
        // A null name argument never matches, so it is always reported unique.
        for (Iterator iter = getOperations().iterator();
                iter.hasNext();) {
            op = (WebServiceOperation) iter.next();
            if (op == source) {
                continue;
            }
            if (op.getName() != null) {
                if (op.getName().equals(name)) {
                    return false;
                }
            }
        }
        return true;
    }

}
