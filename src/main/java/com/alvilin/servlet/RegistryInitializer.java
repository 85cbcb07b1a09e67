/*
 * When the web application starts, fetches the "transactionManager" bean from Registry. If it is a
 * Spring JtaTransactionManager, calls afterPropertiesSet so it completes its setup; shutdown does
 * nothing.
 */
package com.alvilin.servlet;

import com.alvilin.core.Registry;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.jta.JtaTransactionManager;

/** 
 * Initializer for the <code>Registry</code>.
 */

public class RegistryInitializer implements ServletContextListener {
    
    public void contextInitialized(ServletContextEvent event) {
        // initialize the JTA transaction manager from the registry
        final PlatformTransactionManager txManager =
            Registry.getInstance().getObject("transactionManager", PlatformTransactionManager.class);
        // Other PlatformTransactionManager types are used exactly as the registry returns them.
        if(txManager instanceof JtaTransactionManager) {
            ((JtaTransactionManager)txManager).afterPropertiesSet();
        }
    }
    
    public void contextDestroyed(ServletContextEvent event) {
    }

}
