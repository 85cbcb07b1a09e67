/*
 * Command-line client that retrieves a deployment package for a process application snapshot from
 * a server and writes it under a given file name, through DeploymentPackageClientAPI. Either
 * constructor first loads the process-installer resource bundle into system properties. The
 * getters prefer the values passed in and fall back to pcs.* properties when a value is null,
 * empty or NULL. The no-argument constructor leaves all four fields null, so every connection
 * value then comes from the properties. main reads nine positional arguments, trims them and
 * passes them to execute, exiting with status 1 if the retrieval throws.
 */
package com.alvilin.processinstaller.client;

import com.alvilin.server.ejb.repositoryservices.DeploymentPackageClientAPI;
import com.alvilin.utility.CipherHelper;
import com.alvilin.utility.log4j.LoggingInitializer;

import java.util.Enumeration;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class RetrieveDeploymentPackageTool {
    private static final Logger logger = Logger.getLogger(RetrieveDeploymentPackageTool.class);
    
    private String host;
    private String port;
    private String userName;
    private String password;
    private static final String DEFAULT_VALUE = "NULL";
    
    public RetrieveDeploymentPackageTool(String host, String port, String userName, String password) {
        setProperty();
        this.host = host;
        this.password = password;
        this.port = port;
        this.userName = userName;
    }
    
    /**
     * With no fields set, every getter takes its fallback branch, so the bundle or the JVM must
     * define pcs.host, pcs.port, pcs.username and pcs.encrypted.
     */
    public RetrieveDeploymentPackageTool() {
        setProperty();
    }
    
    public String getHost() {
        return (host != null && !"".equals(host) && !DEFAULT_VALUE.equals(host)) ? host : System.getProperty("pcs.host");
    } 
    
    public String getPort() {
        // Uses the same null, empty and NULL test as the other getters; only the pcs.port property
        // is consulted as the fallback.
        return (port != null && !"".equals(port) && !DEFAULT_VALUE.equals(port)) ? port : System.getProperty("pcs.port");
    } 
    
    public String getUserName() {
        return (userName != null && !"".equals(userName) && !DEFAULT_VALUE.equals(userName)) ? userName : System.getProperty("pcs.username");
    } 
    
    public String getPassword() {
        // The fallback password is the decrypted value of pcs.encrypted, and it is decrypted anew
        // on each call.
        return (password != null && !"".equals(password) && !DEFAULT_VALUE.equals(password)) ? password : CipherHelper.getAlranoInstance().decrypt(System.getProperty("pcs.encrypted"));
    } 
    
    public void execute (String processApplicationName, String branchName, String snapshotName, String serverName, String filename) 
    throws Exception {
        // The API takes snapshotName before branchName, which is the reverse of this method's own
        // parameter order, so the two must not be swapped when this call is edited.
        DeploymentPackageClientAPI.retrievePackage(serverName, processApplicationName,
                snapshotName, branchName, filename, getHost(), getPort(), getUserName(), getPassword());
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
    
    public static void main(String[] args) {
        LoggingInitializer.initLogging();
        RetrieveDeploymentPackageTool tool = new RetrieveDeploymentPackageTool(args[0].trim(), args[1].trim(), args[2].trim(), args[3].trim());
        String app = args[4].trim();
        String branch = args[5].trim();
        // Only the branch is mapped, and it becomes "" rather than null, so the API receives an
        // empty branch name; the other positional values pass through as given.
        branch = "NULL".equals(branch) ? "" : branch;
        String snapshot = args[6].trim();
        // This is the serverName argument to execute, not the connection host, which comes from
        // args[0] through getHost.
        String host = args[7].trim();
        String filename = args[8].trim();
        
        try {
            tool.execute(app, branch, snapshot, host, filename);
        }
        catch (Exception e) {
            logger.error("Failure to retrieve package", e);
            e.printStackTrace();
            System.exit(1);
        }
    }
}
