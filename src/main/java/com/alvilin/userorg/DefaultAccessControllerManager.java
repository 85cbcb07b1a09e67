/*
 * Builds its controller list once, in the constructor, from the configured access controller
 * classes. Classes that cannot be instantiated are skipped, so the list keeps configured order
 * minus failures.
 */
package com.alvilin.userorg;

import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class DefaultAccessControllerManager extends AbstractAccessControllerManager {

    private static final Category log = Logger.getLogger(DefaultAccessControllerManager.class.getName());

    private List accessControllers;

    public DefaultAccessControllerManager() {
        accessControllers = new ArrayList();

        List classes = getAccessControllerClasses();

        // A failing controller is logged and skipped rather than aborting construction, so the
        // manager can end up with no controllers at all.
        for (Iterator iterator = classes.iterator(); iterator.hasNext();) {
            Class accessControllerClass = (Class) iterator.next();

            try {
                Object accessControllerInstance =
                        instantiateAccessController(accessControllerClass);
                if (log.isDebugEnabled()) {
                    log.debug("Access controller '" + accessControllerClass.getName() + "' was successfully instantiated.");
                }
                accessControllers.add(accessControllerInstance);
            } catch (AlraNoException e) {
                log.error("Access controller could not be instantiated. Skip it.", e);
            }
        }
    }

    /**
     * Returns the same list object on every call, not a copy.
     */
    protected List getAccessControllers() {
        return accessControllers;
    }

    @Override
    protected void initUserRegistryModule(AppServerUserRegistryInterface userRegistry, Map options) {
    }
}
