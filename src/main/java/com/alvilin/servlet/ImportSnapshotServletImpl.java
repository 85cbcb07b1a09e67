/*
 * Serves snapshot upload requests in two stages. When the request carries an upload.zip part, the
 * package is only inspected. It counts as 6.X if its descriptor cannot be read and as 7.X
 * otherwise; it is copied to a temporary file, and the response returns the format tag and the
 * temporary path. For 7.X it also returns flag records for the root snapshot and its toolkit
 * dependencies. Without upload.zip, the import.zip part is either deployed (installed, migrated,
 * then its scheduled UCAs activated) or plainly imported, depending on the deploy flag. Errors
 * become status 500 with a message, and success becomes 200.
 */
package com.alvilin.servlet;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.expimp.pack.InstallationPackageReader;
import com.alvilin.schema.alrano.x700.xpackage.ArrayOfPackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.servlet.util.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ImportSnapshotServletImpl {

    private static final Logger log = Logger.getLogger(ImportSnapshotServletImpl.class);

    private static final String ERROR_SNAPSHOT_ALREADY_PRESENT = "Error: The import was not performed because the snapshot being imported is already present on this server.";
    private static final String ERROR_IMPORT_FAILED = "Error: Import did not complete successfully because of an unexpected error.";
    private static final String ERROR_DEPLOY_FAILED = "Error: Deploy did not complete successfully because of an unexpected error.";
    private static final String ERROR_ANALYZING_IMPORT_FAILED = "Error: Analyzing the import did not complete successfully.  See server logs for more information.";
    private static final String ERROR_UNKNOWN = "Error: Import did not complete successfully because of an unexpected error.";
    public static final String DEFAULT_URL = "/importsnapshot/default";

    public static void service(HttpServletRequest request,
                               HttpServletResponse response,
                               boolean deploy) throws ServletException, IOException
    {
        // This stays empty, so the import and deploy paths answer 200 with an empty body when they
        // succeed.
        String returnInfo = "";

        MultipartRequest multipartRequest = new MultipartRequest(request.getInputStream(),
            request.getContentType(),
                request.getContentLength());

        MultipartRequest.FileData importFileData = multipartRequest.getFileData("upload.zip");
        // The presence of upload.zip selects the analysis path; the import and deploy paths are
        // taken only when it is absent.
        if (importFileData != null) {
            File file = importFileData.getFile();
            ExportImportPackage archive = new ExportImportPackage(file);

            ExportImportPackageReader reader = null;
            try
            {
                try
                {
                    // Reading the descriptor is the format test. Any exception from creating the
                    // reader or reading the descriptor is taken to mean a 6.X archive, which is
                    // copied and reported without analysis.
                    reader = archive.createReader();
                    // Validate if the format is TD format
                    PackageDescriptor descriptor = reader.getDescriptor();
                }
                catch (Exception e)
                {
                    sendResponseForPreThunderdome(response, file);
                    return;
                }
                finally
                {
                    if (reader != null)
                        reader.close();
                }
                // The probing reader has already been closed by the finally above, and this call
                // opens its own reader on the same archive.
                sendResponseForThunderdome(response, file, archive);
                return;
            }
            catch (AlraNoException e)
            {
                // This is reached when the 7.X path throws AlraNoException outside analyzeImport.
                // Failures inside analyzeImport send their own 500 and return normally.
                sendResponse(response, 500,
                        ERROR_IMPORT_FAILED + " Details: " + e.getMessage());
                log.error("Received exception when uploading import", e);
            }
            finally
            {
                if (reader != null)
                    reader.close();
            }
        }
        else
        {
            importFileData = multipartRequest.getFileData("import.zip");

            if (deploy)
            {
                try
                {
                    // perform the installation and migration of the uploaded package

                    InstallationPackage installationPackage = new InstallationPackage(importFileData.getFile());
                    // The installation package bundles the export/import archive and the migration
                    // instructions. Both are read before the reader is closed in the finally
                    // below.
                    InstallationPackageReader installReader = installationPackage.createReader();
                    List<MigrationInstruction> migrationInstructions = null;
                    ExportImportPackage expImpArchive = null;
                    try {
                        expImpArchive = installReader.getExportImportPackage();
                        migrationInstructions = installReader.getMigrationInstructions();
                    } finally {
                        installReader.close();
                    }

                    // The target snapshot comes from the snapshot_id form field, not from the
                    // package contents.
                    ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(
                            multipartRequest.getParameter("snapshot_id")));

                    String statusCode = multipartRequest.getParameter("desired_installation_state");
                    InstallationStatus status = null;
                    // An absent or empty desired_installation_state leaves status null. Otherwise
                    // the field is parsed as a long, so a non-numeric value throws and is answered
                    // by the deploy-failure 500 below.
                    if (statusCode != null && statusCode.length() != 0)
                    {
                        status = InstallationStatus.valueOf(Long.valueOf(statusCode));
                    }

                    Snapshot s = null;
                    try
                    {
                        // A failing lookup is answered with the import error rather than the
                        // deploy error. A null result is treated as the snapshot not being on this
                        // server.
                        s = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotId);
                    }
                    catch (AlraNoException e)
                    {
                        log.error(e);
                        sendResponse(response, 500,
                                    ERROR_IMPORT_FAILED + " Details: " + e.getMessage());
                        return;
                    }
		    
	            // The already-present check applies only when no desired state was sent. With
	            // status null, an existing installed snapshot is refused, while supplying any
	            // state lets the deployment go ahead.
	            if (status == null && s != null && s.getIsInstalled())
	            {
	                sendResponse(response, 500,
                                 ERROR_SNAPSHOT_ALREADY_PRESENT);
	                log.error("The snapshot with id " + snapshotId + " is already present on this server");
	                return; 
	            }

                    // Instructions whose snapshot cannot be found on this server are dropped
                    // before migration.
                    migrationInstructions = eliminateUninstalledSnapshots(migrationInstructions);

                    // Installation and migration run first, and scheduled UCAs are activated only
                    // if that call returns without exception. Any exception in this block other
                    // than the lookup handled above becomes a 500 with the deploy error.
                    RepositoryServicesDelegateFactory.getInstance().newInstance().performInstallationAndMigration(
                            snapshotId,
                            migrationInstructions,
                            expImpArchive,
                            status);
                    
                    // activate the scheduled UCAs of the deployed snapshot
                    RuntimeServicesDelegateFactory.getInstance().newInstance().activateScheduledUCAs(snapshotId);                    
                }
                catch (Exception e)
                {
                    sendResponse(response, 500,
                                    ERROR_DEPLOY_FAILED + " Details: " + e.getMessage());
                    log.error(ERROR_DEPLOY_FAILED, e);
                    return;
                }
            }
            else
            {
                try
                {
                    // The second argument is false for every plain import.
                    RepositoryServicesDelegateFactory.getInstance().newInstance().importPackage(new ExportImportPackage(importFileData.getFile()), false);
                }
                catch (Exception e)
                {
                    sendResponse(response, 500,
                                ERROR_IMPORT_FAILED + " Details: " + e.getMessage());
                    log.error(ERROR_IMPORT_FAILED, e);
                    return;
                }
            }

            sendResponse(response, 200, returnInfo);
        }
    }
    /**
     * Keeps, in their original order, only the instructions whose snapshot lookup returns non-null
     * without throwing; an AlraNoException counts as not found. Example: for instructions on
     * snapshots A, B and C where B is unknown, the result holds A and C.
     */
    private static List<MigrationInstruction> eliminateUninstalledSnapshots(List<MigrationInstruction> migrationInstructions)
    {
        List<MigrationInstruction> result = CollectionsFactory.newArrayList();
        
        for (MigrationInstruction instruction:migrationInstructions)
        {
            ID<POType.Snapshot> snapshotId = instruction.getSnapshotId();
            Snapshot snapshot = null;
            try
            {
                snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
            } 
            catch (AlraNoException e)
            {
                // snapshots that cannot be found are skipped
            }

            if (snapshot != null)
                result.add(instruction);
        }
        return result;
    }

    
    /**
     * Returns without a further response when analyzeImport yields null, because it has then
     * already sent a 500. Otherwise the upload is copied to a new temp file with prefix upload.
     * and suffix .zip. The body is 7.X, then the temp path, then the records, with no separator of
     * their own. Since every record starts with a bar, this gives for example
     * 7.X/tmp/upload.123.zip|T|F|Project|PRJ|Snap.
     */
    static void sendResponseForThunderdome(HttpServletResponse response, File file, ExportImportPackage archive)
    throws AlraNoException, IOException
    {
        ExportImportPackageReader reader = archive.createReader();
        String analysis = analyzeImport(reader, response);
        if (analysis == null)
            return;

        File tmpFile = File.createTempFile("upload.", ".zip");
        FileUtils.copyFile(file, tmpFile);

        String returnInfo = "7.X" + tmpFile.getPath() + analysis;

        sendResponse(response, 200, returnInfo);
    }
    
    /**
     * This uses the same copy-to-temp step as the 7.X path, but the body is only 6.X followed by
     * the temp path, since the archive could not be analyzed.
     */
    static void sendResponseForPreThunderdome(HttpServletResponse response, File file) throws IOException
    {
        File tmpFile = File.createTempFile("upload.", ".zip");
        FileUtils.copyFile(file, tmpFile);

        String returnInfo = "6.X" + tmpFile.getPath();

        sendResponse(response, 200, returnInfo);
    }
    
    /**
     * Splits on % into pairs and writes each pair as "first second" on its own line. An odd number
     * of parts gives Improper Package, and an empty string or fewer than two parts gives No
     * migration package. Example: a%1%b%2 yields "a 1\nb 2\n", while a%1%b yields Improper
     * Package.
     */
    private static String prettyPrintMigrationPkg(String pkg) {
        String[] temp = pkg.split("%");
        String msg = "";
        if( !pkg.equals("") && temp.length>=2) {
            if ( temp.length%2 != 0 ) {
                msg += "Improper Package\n";
            } else {
                   // i advances twice per pass, once in the body and once in the header, so the
                   // loop reads parts 0-1, then 2-3 and so on. The even-length check above keeps
                   // temp[i] in range.
                   for(int i=0;i<temp.length;i++){
                       msg += temp[i] + " ";
                       i++;
                       msg += temp[i] + "\n";                      
                 }
            }
        }
        else {
            msg = "No migration package\n";
        }
        return msg;
    }
    private static void sendResponse(HttpServletResponse response,
                                     int statusCode,
                                     String message) throws IOException
    {
        response.setStatus(statusCode);
        response.setContentType("text/html");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-control", "no-cache");
        response.setContentLength(message.length());
        response.getWriter().print(message);
    }



    /**
     * Builds one record per reported snapshot, each of the form |X|Y|project name|project short
     * name|snapshot name. Y is F for the root package and T for a dependency. X is T only when the
     * snapshot is absent from this server and, for a dependency, its toolkit reader could also be
     * obtained. On AlraNoException it sends a 500 itself and returns null, and the root reader is
     * closed in every case.
     */
    private static String analyzeImport(ExportImportPackageReader reader, HttpServletResponse response)
        throws IOException
    {
        StringBuilder importResult = new StringBuilder();
        try
        {
            PackageDescriptor descriptor = reader.getDescriptor();

            // The root id also guards the traversal below against dependencies that point back to
            // the root.
            ID<POType.Snapshot> rootSnapshotId = POType.Snapshot.cast(
                    ID.fromExternalString(descriptor.getTarget().getSnapshot().getId()));
            Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(rootSnapshotId);
            if(snapshot != null)
            {
                importResult.append("|F|F|" + descriptor.getTarget().getProject().getName() + "|"
                        + descriptor.getTarget().getProject().getShortName() + "|"
                        + descriptor.getTarget().getSnapshot().getName());
            }
            else
            {
                importResult.append("|T|F|" + descriptor.getTarget().getProject().getName() + "|"
                    + descriptor.getTarget().getProject().getShortName() + "|"
                    + descriptor.getTarget().getSnapshot().getName());
            }

            /*
            Breadth-first traversal over the package and its toolkit dependencies, using a queue.
            Each processed package adds the readers of its dependencies to the end of the queue.
             */
            LinkedList<ExportImportPackageReader> zips = CollectionsFactory.newLinkedList();
            // add the root to the queue
            zips.add(reader);

            // Holds the ids already reported. LinkedHashSet.add returns false for a repeat, so
            // each dependency snapshot is reported and queued at most once, even when several
            // packages depend on it.
            LinkedHashSet<ID<POType.Snapshot>> dependencyIdSet = new LinkedHashSet<ID<POType.Snapshot>>();

            // Example: root R depends on toolkits A and B, and A depends on B. R is dequeued
            // first, and A and B are reported and queued. A's dependency on B is then skipped as
            // already seen, and B adds nothing, so the loop ends after three readers.
            while (zips.size() != 0)
            {
                ExportImportPackageReader currentZip = zips.remove(0);
                PackageDescriptor currentDescriptor = currentZip.getDescriptor();
                // add the Dependencies to the queue
                ArrayOfPackageDependency dependencies = currentDescriptor.getDependencies();
                // Packages with no dependencies add nothing to the queue.
                if (dependencies == null || currentDescriptor.getDependencies().sizeOfDependencyArray() == 0)
                {
                    continue;
                }
                for (PackageDependency dependency : dependencies.getDependencyList())
                {
                    // Dependencies whose project short name is TWSYS are neither reported nor
                    // traversed.
                    String shortName = dependency.getProject().getShortName();
                    // the system toolkit is skipped
                    if ("TWSYS".equals(shortName))
                    {
                        continue;
                    }

                    ID<POType.Snapshot> toolkitSnapshotId = POType.Snapshot.cast(
                            ID.fromExternalString(dependency.getSnapshot().getId()));

                    // We don't need to process the same snapshot twice.
                    if (
                        // the dependency is the package itself. This will cause an infinite loop if
                        // a package references its root.
                        toolkitSnapshotId.equals(rootSnapshotId)
                        // snapshot already seen.
                        || !dependencyIdSet.add(toolkitSnapshotId))
                        continue;

                    boolean foundTk = false;
                    try {
                        // Every toolkit reader comes from the root reader, so nested dependencies
                        // are also looked up in the root package. An AlraNoException here leaves
                        // foundTk false, and the dependency is reported but not traversed.
                        zips.add(reader.getToolkitReader(toolkitSnapshotId));
                        foundTk = true;
                    } catch (AlraNoException ex) {  }
                    
                    if (foundTk)
                    {
                        Snapshot toolkitSnapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(toolkitSnapshotId);
                        if(toolkitSnapshot != null)
                        {
                            importResult.append("|F|T|" + dependency.getProject().getName() + "|"
                                + dependency.getProject().getShortName() + "|"
                                + dependency.getSnapshot().getName());
                        }
                        else
                        {
                            importResult.append("|T|T|" + dependency.getProject().getName() + "|"
                                + dependency.getProject().getShortName() + "|"
                                + dependency.getSnapshot().getName());
                        }
                    }
                    else
                    {
                        // A toolkit whose reader could not be obtained gets F as its first flag,
                        // whether or not the snapshot exists on this server.
                        importResult.append("|F|T|" + dependency.getProject().getName() + "|"
                            + dependency.getProject().getShortName() + "|"
                            + dependency.getSnapshot().getName());
                    }
                }
            }



        }
        catch (AlraNoException e)
        {
            sendResponse(response, 500,
                    ERROR_ANALYZING_IMPORT_FAILED + " Details: " + e.getMessage());
            log.error("Received exception when analyzing import", e);
            // Null tells sendResponseForThunderdome that the error response has already been
            // written.
            return null;
        }
        finally
        {
            if (reader != null)
                reader.close();
        }
        return importResult.toString();
    }

}
