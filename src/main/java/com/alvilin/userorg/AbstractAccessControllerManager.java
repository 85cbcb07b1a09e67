/*
 * Combines several user registries into one by holding an ordered list of access controllers and
 * asking each one in turn. Single-value lookups (id, current username, descriptions, existence
 * checks) stop at the first controller that gives a usable answer, so list order sets priority.
 * List lookups (group memberships, users, roles, role members) ask every controller and join their
 * arrays in list order without removing duplicates. Subclasses supply the list through
 * getAccessControllers, and can build it with the configuration-driven helpers
 * getAccessControllerClasses and instantiateAccessController.
 */
package com.alvilin.userorg;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.AccessControllerManagerConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Implements the registry interface itself, so a manager can be used wherever a single registry
 * module is expected.
 */
public abstract class AbstractAccessControllerManager implements AppServerUserRegistryInterface {

    private static final Category log = Logger.getLogger(AbstractAccessControllerManager.class.getName());

    /**
     * Returns the first non-null id in controller order; with an empty list or no match the result
     * is null.
     */
    @Override
    public BigDecimal getIdFromPrincipalName(String principalName) {
        BigDecimal principalNameID = null;
        List accessControllers = getAccessControllers();

        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            if (log.isDebugEnabled()) {
                log.debug("Looking principal id in " + userRegistry);
            }
            principalNameID = userRegistry.getIdFromPrincipalName(principalName);
            if (principalNameID != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Found principal id in " + userRegistry);
                }
                break;
            }
        }

        return principalNameID;
    }

    /**
     * A blank or null answer moves on to the next controller, but the last answer is still
     * returned when none is usable. For example, with answers null then "  ", the result is "  ",
     * not null.
     */
    public String getCurrentUsername(EJBContext context) {
        String currentUsername = null;

        List accessControllers = getAccessControllers();

        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            if (log.isDebugEnabled()) {
                log.debug("Looking current username in " + userRegistry);
            }
            currentUsername = userRegistry.getCurrentUsername(context);
            // The trim check treats whitespace-only names as not found, in the same way as null.
            if ((currentUsername != null) && !"".equals(currentUsername.trim())) {
                if (log.isDebugEnabled()) {
                    log.debug("Found username in " + userRegistry);
                }
                break;
            }
        }

        return currentUsername;
    }

    /**
     * Same first-usable rule as getCurrentUsername: a blank answer from the last controller is
     * returned as it is.
     */
    public String getPrincipalDescription(String principalName) {
        String principalDescription = null;

        List accessControllers = getAccessControllers();

        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            if (log.isDebugEnabled()) {
                log.debug("Looking principal description in " + userRegistry);
            }
            principalDescription = userRegistry.getPrincipalDescription(principalName);
            if ((principalDescription != null) && !"".equals(principalDescription.trim())) {
                if (log.isDebugEnabled()) {
                    log.debug("Found principal description in " + userRegistry);
                }
                break;
            }
        }

        return principalDescription;
    }

    /**
     * Groups are joined in controller order with duplicates kept. For example, {"admins"} followed
     * by {"admins","ops"} gives {"admins","admins","ops"}. Each controller must return a non-null
     * array, because Arrays.asList throws on null.
     */
    public String[] getUserMemberOf(String principalName) {
        List memberOf = new ArrayList();

        List accessControllers = getAccessControllers();
        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            memberOf.addAll(Arrays.asList(userRegistry.getUserMemberOf(principalName)));
        }

        return toArrayOfString(memberOf);
    }

    public String[] getAllUsers() {
        List users = new ArrayList();

        List accessControllers = getAccessControllers();
        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            users.addAll(Arrays.asList(userRegistry.getAllUsers()));
        }

        return toArrayOfString(users);
    }

    /**
     * Filter and limit go unchanged to every controller, so the joined result can exceed limit.
     * Two controllers returning 10 names each under limit 10 give 20.
     */
    public String[] getUsersWithFilter(String filter, int limit) {
        List users = new ArrayList();

        List accessControllers = getAccessControllers();
        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            users.addAll(Arrays.asList(userRegistry.getUsersWithFilter(filter, limit)));
        }

        return toArrayOfString(users);
    }

    /**
     * True as soon as any controller knows the user; false for an empty list or when none does.
     */
    public boolean userExists(String principalName) {
        boolean isExist = false;

        List accessControllers = getAccessControllers();

        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            if (log.isDebugEnabled()) {
                log.debug("Checking principal in " + userRegistry);
            }
            isExist = userRegistry.userExists(principalName);
            if (isExist) {
                if (log.isDebugEnabled()) {
                    log.debug("Principal exists in " + userRegistry);
                }
                break;
            }
        }

        return isExist;
    }

    /**
     * Members are joined across all controllers, so a member listed by two controllers appears
     * twice.
     */
    public String[] getRoleMembers(String roleName) {
        List roleMembers = new ArrayList();

        List accessControllers = getAccessControllers();
        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            roleMembers.addAll(Arrays.asList(userRegistry.getRoleMembers(roleName)));
        }

        return toArrayOfString(roleMembers);
    }

    public String[] getAllRoles() {
        List roles = new ArrayList();

        List accessControllers = getAccessControllers();
        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            roles.addAll(Arrays.asList(userRegistry.getAllRoles()));
        }

        return toArrayOfString(roles);
    }

    /**
     * Stops at the first controller that reports the role; false when the list is empty.
     */
    public boolean roleExists(String roleName) {
        boolean isExist = false;

        List accessControllers = getAccessControllers();

        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            if (log.isDebugEnabled()) {
                log.debug("Checking group in " + userRegistry);
            }
            isExist = userRegistry.roleExists(roleName);
            if (isExist) {
                if (log.isDebugEnabled()) {
                    log.debug("Group exists in " + userRegistry);
                }
                break;
            }
        }

        return isExist;
    }

    /**
     * A blank description is skipped, but the last controller's answer is returned even when it is
     * blank.
     */
    public String getRoleDescription(String roleName) {
        String roleDescription = null;

        List accessControllers = getAccessControllers();

        for (int i = 0; i < accessControllers.size(); i++) {
            AppServerUserRegistryInterface userRegistry =
                    (AppServerUserRegistryInterface) accessControllers.get(i);
            if (log.isDebugEnabled()) {
                log.debug("Looking group description in " + userRegistry);
            }
            roleDescription = userRegistry.getRoleDescription(roleName);
            if ((roleDescription != null) && !"".equals(roleDescription.trim())) {
                if (log.isDebugEnabled()) {
                    log.debug("Found group description in " + userRegistry);
                }
                break;
            }
        }

        return roleDescription;
    }

    /**
     * Every element must implement AppServerUserRegistryInterface, because each lookup casts it.
     * List order decides which controller answers first.
     */
    protected abstract List getAccessControllers();

    protected abstract void initUserRegistryModule(AppServerUserRegistryInterface userRegistry, Map options);

    /**
     * Reports the concrete subclass name, not this abstract class.
     */
    public String getModuleID() {
        return getClass().getName();
    }

    public void initUserRegistryModule(Map options) {
        // nothing to do
    }

    /**
     * Turns the configured class names into Class objects in configured order. Names that cannot
     * be loaded are logged and dropped, so the result can be shorter than the configuration or
     * empty.
     */
    protected final List getAccessControllerClasses() {
        if (log.isDebugEnabled()) {
            log.debug("Enter to getAccessControllerClasses.");
        }

        List accessControllers = new ArrayList();

        AccessControllerManagerConfig config = TWConfiguration.getInstance().getCommon().getSecurity()
                .getAccessControllerManager();
        String[] accessControllerClasses = config.getAccessController();

        for (int i = 0; i < accessControllerClasses.length; i++) {
            String accessControllerClass = accessControllerClasses[i];
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Loading access controller class: " + accessControllerClass);
                }
                // Only loads the class; no instance is created here.
                accessControllers.add(Class.forName(accessControllerClass));
            } catch (ClassNotFoundException e) {
                log.error("Could not find class for access controller: " + accessControllerClass + ". " +
                        "Continue process another access controllers skipping current.", e);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Exit from getAccessControllerClasses method. Map of accessControllers = " + accessControllers);
        }
        return accessControllers;
    }

    /**
     * Creates an instance through the class's accessible no-argument constructor. Failures are
     * logged and rethrown as AlraNoException so callers can skip that controller.
     */
    protected final Object instantiateAccessController(Class accessControllerClass) throws AlraNoException {
        try {
            return (accessControllerClass.newInstance());
        } catch (InstantiationException e) {
            log.error("Cannot instantiate access controller class: " + accessControllerClass, e);
            throw AlraNoException.asAlraNoException(e);
        } catch (IllegalAccessException e) {
            log.error("The current method has no access to access controller class: " +
                    accessControllerClass, e);
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Copies the list into a String array, casting each element. Any element that is not a String
     * fails with ClassCastException.
     */
    private String[] toArrayOfString(List list) {
        String[] ret = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = (String) list.get(i);
        }

        return ret;
    }

}
