/*
 * Streams a stored deployment package as a zip download for one snapshot and one server, both
 * named in the query string rather than given as ids. doGet resolves the snapshot through
 * getSnapshotId and looks the server up by name. It then asks the repository services delegate for
 * the package and copies its data stream into the response. Each lookup failure, and a null
 * package, ends the request with a ServletException before any response header is set.
 */
package com.alvilin.servlet;

import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.ServerFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.DeploymentPackageData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A servlet that will download a binary package for a given snapshot and server pair
 *
 * instead of passing ids, it receives names for the process app, the branch and the snapshot
 */
public class DeploymentPackageDownloadServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger(DeploymentPackageDownloadServlet.class);


    protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
        // The processapp, branch, snapshot and server parameters; branch may be absent or empty,
        // which switches getSnapshotId to a search across the whole process app.
        String projectShortName = req.getParameter("processapp");
        String branchName = req.getParameter("branch");
        String snapshotName = req.getParameter("snapshot");

        String serverName = req.getParameter("server");

        // start retrieving the snapshot
        ID<POType.Snapshot> snapshotId;
        try {
            // The container has decoded the names from the query string; all are passed on as they
            // arrive.
            snapshotId = getSnapshotId(projectShortName, branchName, snapshotName);
        }
        catch (AlraNoException e1) {
            throw new ServletException("Can't find snapshot " + snapshotName, e1);
        }


        ID<POType.Server> serverId;
        DeploymentPackageData data;
        // start retrieving the server
        try {
            // Only the server's id is kept, since that is all the package lookup below needs.
            serverId = ServerFactory.getInstance().findByName(serverName, false).getId();
        }
        catch (AlraNoException e1) {
            e1.printStackTrace();
            throw new ServletException("Can't find server " + serverName, e1);
        }

        try {
            data = RepositoryServicesDelegateFactory.getInstance().newInstance().retrieveDeploymentPackage(snapshotId, serverId);
        }
        catch (AlraNoException e) {
            logger.error("error in trying to retrieve the deployment package for snapshot " + snapshotId + " at server " + serverId + ".\nDetails: " + e
                    .getMessage());
            throw new ServletException("error in trying to retrieve the deployment package for snapshot " + snapshotId + " at server " + serverId + ".\nDetails: " + e
                    .getMessage());
        }

        // A null package is treated as the snapshot not being deployed on that server, rather than
        // as a lookup error.
        if(data == null){
            logger.error("couldn't retrieve the deployment package for snapshot " + snapshotId + " at server " + serverId +
                    "\n . Snapshot " + snapshotId + " isn't deployed on server " + serverId);
            throw new ServletException("couldn't retrieve the deployment package for snapshot " + snapshotId + " at server " + serverId +
                    "\n . Snapshot " + snapshotId + " isn't deployed on server " + serverId);
        }

        // Content type, length and headers are all set before any byte is written, while the
        // response can still take them.
        ServletOutputStream output = response.getOutputStream();
        response.setContentType("application/zip");
        response.setContentLength((int) data.getLength());

        // The fixed name is the fallback: if the package cannot generate its own name, the error
        // is only logged and the download continues under deployment.zip.
        String fileName = "deployment.zip";
        try {
            fileName = data.generateFileName();
        }
        catch (AlraNoException e) {
            logger.error("couldn't generate a proper file name for the response : " + e);
        }

        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        // Cache-Control private keeps shared caches from storing the package, and must-revalidate
        // makes a browser check again before reusing a copy.
        response.setHeader("Pragma", "private");
        response.setHeader("Cache-Control", "private, must-revalidate");


        try {
            byte[] buff = new byte[1024];
            int length = 0;
            // Copies in 1024-byte chunks until read returns -1; a null data stream ends the loop
            // at once and leaves the body empty. Example: a 2500-byte package is written as 1024,
            // 1024 and 452 bytes.
            while (data.getData() != null && ((length = data.getData().read(buff)) != -1)) {
                output.write(buff, 0, length);
            }
        }
        finally {
            // The finally block closes the package stream and flushes the output even when a write
            // fails partway.
            if (data.getData() != null) {
                data.getData().close();
            }
            output.flush();
        }


    }


    /**
     * Resolves a snapshot id from names. With a non-empty branch name it finds the process app by
     * short name, then the branch by that app's id and name, then the snapshot by name within that
     * branch; otherwise it finds the snapshot by name across the whole process app. A missing
     * branch or snapshot raises AlraNoException, which doGet turns into a ServletException.
     */
    private ID<POType.Snapshot> getSnapshotId(String processAppShortName, String branchName, String snapshotName) throws AlraNoException {
        Snapshot snapshot = null;

        if(branchName != null && !"".equals(branchName)){
            Project processApp = ProjectFactory.getInstance().findByShortName(processAppShortName);
            Branch branch = BranchFactory.getInstance().findByBranchNameProjectId(processApp.getId(), branchName);
            if(branch == null){
                throw new AlraNoException("Can't find branch with name " + branchName + " in process app " + processAppShortName);
            }

            snapshot = SnapshotFactory.getInstance().findByNameInBranch(snapshotName, branch.getId());

        }
        else {
            snapshot = SnapshotFactory.getInstance().findByNameInProject(processAppShortName, snapshotName);
        }

        if(snapshot == null){
            throw new AlraNoException("Can't find snapshot " + snapshotName + " inside process app " + processAppShortName);
        }

        return snapshot.getId();
    }

    private String decode(String string) throws AlraNoException{
        // missing request parameters stay null
        if (string == null) {
            return null;
        }
        try {
            return URLDecoder.decode(string, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }

}
