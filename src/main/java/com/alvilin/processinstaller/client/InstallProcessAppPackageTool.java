/*
 * Command-line client that imports a process application package file into a server through
 * DeploymentPackageClientAPI. The constructor first copies every entry of the process-installer
 * resource bundle into JVM system properties, then stores the four connection arguments. Each
 * getter returns its stored argument unless it is null, empty or the text NULL, and otherwise
 * falls back to a ps.* system property. main checks for exactly six arguments, trims them, builds
 * the tool and calls execute, exiting with status 1 on a usage error or a failed import.
 */
package com.alvilin.processinstaller.client;

import com.alvilin.server.ejb.repositoryservices.DeploymentPackageClientAPI;
import com.alvilin.utility.CipherHelper;
import com.alvilin.utility.log4j.LoggingInitializer;

import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class InstallProcessAppPackageTool {

    private static final Logger logger = Logger.getLogger(InstallProcessAppPackageTool.class);
    
    /**
     * Placeholder text that means "no value given", so the getter falls back to the matching
     * system property; the comparison is case-sensitive.
     */
    private static final String DEFAULT_VALUE = "NULL";
    private String host;
    private String port;
    private String userName;
    private String password;
    
    public InstallProcessAppPackageTool(String host, String port, String userName, String password) {
        // Must run before any getter is used, because the fallbacks read the system properties
        // that it sets from the bundle; a bundle key replaces any existing system property with
        // the same name.
        setProperty();
        this.host = host;
        this.password = password;
        this.port = port;
        this.userName = userName;
    }
    
    public void execute(String path, String stateName) throws Exception {
        File file = new File(path);
        // The connection values are resolved here, at call time, and the path is wrapped in a File
        // without checking that it exists.
        DeploymentPackageClientAPI.importProcessAppPackage(file, getHost(), getPort(), getUserName(), getPassword(), stateName);

    }

    private void setProperty() {
        ResourceBundle bundle = getResourceBundle();
        for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
            String key = keys.nextElement();
            System.setProperty(key, bundle.getString(key));
        }
    }
     
    private ResourceBundle getResourceBundle() {
        return ResourceBundle.getBundle("process-installer");
    }
    
    public String getHost() {
        // For example, a host of "NULL" or "" returns System.getProperty("ps.host"), which is null
        // if neither the bundle nor the JVM defines that key.
        return (host != null && !"".equals(host) && !DEFAULT_VALUE.equals(host)) ? host : System.getProperty("ps.host");
    } 
    
    public String getPort() {
        return (port != null && !"".equals(port) && !DEFAULT_VALUE.equals(port)) ? port : System.getProperty("ps.port");
    } 
    
    public String getUserName() {
        return (userName != null && !"".equals(userName) && !DEFAULT_VALUE.equals(userName)) ? userName : System.getProperty("ps.username");
    } 
    
    public String getPassword() {
        // The fallback password is read encrypted from ps.encrypted and is decrypted again on
        // every call.
        return (password != null && !"".equals(password) && !DEFAULT_VALUE.equals(password)) ? password : CipherHelper.getAlranoInstance().decrypt(System.getProperty("ps.encrypted"));
    } 
    
    public static void main(String[] args) {
        LoggingInitializer.initLogging();
        if (args.length != 6) {
            logger.error("Usage: " + InstallProcessAppPackageTool.class.getSimpleName() + " host port username password filename state");
            System.exit(1);
        }

        // Trimming means that an argument such as " NULL " becomes "NULL" and so still selects the
        // configured fallback.
        InstallProcessAppPackageTool tool = new InstallProcessAppPackageTool(args[0].trim(), args[1].trim(), args[2].trim(), args[3].trim());
        String file = args[4].trim();
        String state = args[5].trim();
        try {
            tool.execute(file, state);
        }
        catch (Exception e) {
            logger.error("Failure to install package " + file, e);
            e.printStackTrace();
            System.exit(1);
        }
    }
    
}
