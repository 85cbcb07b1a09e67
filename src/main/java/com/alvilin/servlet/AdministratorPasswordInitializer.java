package com.alvilin.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.SecurityProviderDelegate;
import com.alvilin.client.delegate.SecurityProviderDelegateFactory;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.core.config.TWConfiguration;

/**
 * Gives the first administrator its password at the first start, as an installer would: while the system
 * user the engine runs as (BPDEngineConfig.userToCreateTask, tw_admin, a member of tw_admins) has no
 * password, the password given in the environment variable ALRANO_ADMIN_PASSWORD is set through the
 * program's own path (ProviderUser.changePassword, so the password rules apply, saved by the security
 * provider delegate, then its group memberships). Nothing changes once it has a password. The program's own
 * accounts (the system lane user, the web services guest user) log in with that password from the settings
 * (${ALRANO_ADMIN_PASSWORD}): a start without it, or with another one, logs that their logins are refused.
 */
public class AdministratorPasswordInitializer implements ServletContextListener {

    /** The environment variable that carries the first administrator's password at start. */
    public static final String PASSWORD_VARIABLE = "ALRANO_ADMIN_PASSWORD";

    private static final Logger logger = Logger.getLogger(AdministratorPasswordInitializer.class);

    /**
     * Runs once at context start. Any Exception is logged and swallowed, so a failure here never
     * stops the application from starting.
     */
    public void contextInitialized(ServletContextEvent event) {
        String userName = TWConfiguration.getInstance().getServer().getBpdEngine().getUserToCreateTask();
        try {
            SecurityProviderDelegate provider = SecurityProviderDelegateFactory.getInstance().newInstance();
            ProviderUser admin = provider.getProviderUserByName(userName);
            String password = System.getenv(PASSWORD_VARIABLE);
            // An empty variable counts as not given, the same as an unset one.
            boolean given = password != null && password.length() > 0;
            // An existing password is never replaced. The variable is only checked against it, and
            // a mismatch is just logged.
            if (admin != null && admin.getPasswd() != null) {
                if (!given || !admin.authenticate(password)) {
                    logger.warn(PASSWORD_VARIABLE + (given ? " is not the password of " + userName : ", the password of " + userName + ", is not set")
                            + ": the program's own accounts (the system lane user, the web services guest user) cannot log in"
                            + " until the server is started with it.");
                }
                return;
            }
            // With no variable there is nothing to set. The user stays without a password, and the
            // start goes on.
            if (!given) {
                logger.warn("The administrator " + userName + " has no password yet: start the server with "
                        + PASSWORD_VARIABLE + " set to give it one (the program's own accounts cannot log in until then).");
                return;
            }
            // A missing user is created here, enabled, with the user name also used as its full
            // name.
            if (admin == null) {
                admin = new ProviderUser();
                admin.setUserName(userName);
                admin.setFullName(userName);
                admin.setIsDisabled(false);
            }
            // The password is set first, then the user is saved, and only then is the membership
            // updated by name, so a newly created user exists by that point.
            admin.changePassword(password);
            provider.saveProviderUser(admin);
            SecurityDelegateFactory.getInstance().newInstance().updateGroupMembership(userName);
            logger.info("The administrator " + userName + " has its password now.");
        } catch (Exception e) {
            logger.error("Could not give the administrator " + userName + " its password: " + e.getMessage(), e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }
}
