/*
 * Sends managed-asset files to a repository servlet as multipart HTTP POSTs, and builds web URLs
 * that are used to download asset content back into local files. Creating an asset returns the new
 * asset's ID, parsed from the response body. The two data-upload methods share
 * executeUpdateRequest, which returns a UUID read from the body. URL building looks up an asset
 * reference in a snapshot's versioning context: local references map to a plain /webasset path,
 * and references one dependency down map to a /toolkit path under the dependency's project. Every
 * failure is logged and rethrown as AlraNoException, and each request releases its connection in a
 * finally block.
 */
package com.alvilin.server.ejb.repositoryservices;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectDependencyFactory;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWHttpClient;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.api.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * This class deals with client-side managed asset functionality.
 */
public class ManagedAssetsClientAPI {
    private static final Logger logger = Logger.getLogger(ManagedAssetsClientAPI.class);

    /**
     * The path is not checked here; a missing file surfaces later as the FileNotFoundException
     * handled in the File overload.
     */
    public static ID<POType.ManagedAsset> createManagedAsset(String path,
            ID<POType.Branch> branchId, ManagedAsset.AssetType assetType,
            String mimeType) throws AlraNoException {
        File toBeUploaded = new File(path);
        return createManagedAsset(toBeUploaded, branchId, assetType, mimeType);
    }
    
    /**
     * Posts the branch, a one-letter type code, the local modification time, an optional MIME type
     * and the file content, then returns the ID that the server writes into the response body.
     */
    public static ID<POType.ManagedAsset> createManagedAsset(File toBeUploaded,
            ID<POType.Branch> branchId, ManagedAsset.AssetType assetType,
            String mimeType) throws AlraNoException {
        String type;
        // Only JAR, JAVASCRIPT and LIB get their own codes; every other asset type is sent as "W".
        switch (assetType) {
        case JAR:
            type = "J";
            break;
        case JAVASCRIPT:
            type = "S";
            break;
        case LIB:
            type = "L";
            break;
        default:
            type = "W";
            break;
        }

        String servletURL = getAssetServletURL();
        HttpClient client = HttpUtils.getRepositoryAuthenticatedHttpClient();
        PostMethod filePost = new PostMethod(servletURL);
        ID<POType.ManagedAsset> result;
        try {
            List<Part> parts = new ArrayList<Part>(4);
            parts.add(new StringPart("branch_id", ID.toExternalString(branchId)));
            parts.add(new StringPart("asset_type", type));
            // File.lastModified yields 0 for a missing or unreadable file, so this part does not
            // detect a bad path; the FilePart below throws FileNotFoundException instead.
            parts.add(new StringPart("local_last_mod",
                    Long.toString(toBeUploaded.lastModified())));
            // The mime_type part is omitted entirely when null, rather than sent empty.
            if (mimeType != null) {
                parts.add(new StringPart("mime_type", mimeType));
            }
            parts.add(new FilePart("asset", toBeUploaded));
            filePost.setRequestEntity(new MultipartRequestEntity(parts.toArray(
                    new Part[parts.size()]), filePost.getParams()));
            result = null;
        } catch (FileNotFoundException e) {
            logger.error("Invalid path to asset: " + toBeUploaded.getPath());
            throw new AlraNoException("Invalid path to asset: " +
                    toBeUploaded.getPath(), e);
        }
        try {
            // Any status other than 200 is treated as failure, even other 2xx codes.
            int status = client.executeMethod(filePost);
            if (status != HttpStatus.SC_OK) {
                logger.error("Received bad status " + status +
                        " on server request to make new managed asset");
                throw new AlraNoException("Received bad status " + status +
                        " on server request to make new managed asset");
            }
            // The body is expected to hold the asset ID in its external string form, the same form
            // used for branch_id in the request.
            String assetId = filePost.getResponseBodyAsString();
            result = ID.fromExternalString(assetId);
        } catch (HttpException e) {
            logger.error("Caught exception trying to contact server", e);
            throw new AlraNoException("Caught exception trying to contact server", e);
        } catch (IOException e) {
            logger.error("Caught exception trying to read server response", e);
            throw new AlraNoException("Caught exception trying to read server response", e);
        } finally {
            // Runs on every path, including the bad-status exception, so the connection is always
            // handed back to the client.
            filePost.releaseConnection();
        }

        return result;
    }

    /**
     * Sends only the file content, flagged with upload_asset_only and no asset or branch ID, and
     * returns the UUID the server assigns to the stored data.
     */
    public static TWUUID uploadAssetData(String path) throws AlraNoException {
        File toBeUploaded = new File(path);
        String servletURL = getAssetServletURL();
        PostMethod filePost = new PostMethod(servletURL);
        try {
            Part[] parts = {
                new StringPart("upload_asset_only", "true"),
                new FilePart("asset", toBeUploaded)
            };
            filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
        } catch (FileNotFoundException e) {
            logger.error("Invalid path: " + path);
            throw new AlraNoException("Invalid path: " + path, e);
        }
        return executeUpdateRequest(filePost);
    }

    /**
     * Replaces the content of an existing asset on a branch, sending both IDs and the local
     * modification time along with the file; returns the UUID of the new data.
     */
    public static TWUUID updateAssetData(ID<POType.ManagedAsset> assetId,
            String path, ID<POType.Branch> branchId) throws AlraNoException {
        File toBeUploaded = new File(path);
        String servletURL = getAssetServletURL();
        PostMethod filePost = new PostMethod(servletURL);
        try {
            Part[] parts = {
                new StringPart("asset_id", ID.toExternalString(assetId)),
                new StringPart("branch_id", ID.toExternalString(branchId)),
                new StringPart("local_last_mod", Long.toString(toBeUploaded.lastModified())),
                new FilePart("asset", toBeUploaded)
            };
            filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
        } catch (FileNotFoundException e) {
            logger.error("Invalid path to asset with id: " + assetId +
                    " path: " + path);
            throw new AlraNoException("Invalid path to asset with id: " +
                    assetId + " path: " + path, e);
        }
        return executeUpdateRequest(filePost);
    }

    /**
     * Shared by both upload methods: sends the prepared post and reads a UUID from the response
     * body. Any non-200 status, network error or read error becomes a AlraNoException.
     */
    private static TWUUID executeUpdateRequest(PostMethod filePost)
            throws AlraNoException {
        // An authenticated repository client is fetched on each call rather than kept in a field.
        HttpClient client = HttpUtils.getRepositoryAuthenticatedHttpClient();
        TWUUID result = null;
        try {
            int status = client.executeMethod(filePost);
            if (status != HttpStatus.SC_OK) {
                logger.error("Received bad status " + status +
                        " on server request to update managed asset");
                throw new AlraNoException("Received bad status " + status +
                        " on server request to update managed asset");
            }
            String assetDataUuid = filePost.getResponseBodyAsString();
            // A response body that is not a valid UUID string is passed straight to
            // TWUUID.fromString without any check here.
            result = TWUUID.fromString(assetDataUuid);
        } catch (HttpException e) {
            logger.error("Caught exception trying to contact server", e);
            throw new AlraNoException("Caught exception trying to contact server", e);
        } catch (IOException e) {
            logger.error("Caught exception trying to read server response", e);
            throw new AlraNoException("Caught exception trying to read server response", e);
        } finally {
            filePost.releaseConnection();
        }

        return result;
    }

    public static String getAssetUrl(boolean includeWebappPrefix,
            VersioningContext context, Reference<POType.ManagedAsset> assetRef)
            throws AlraNoException {
        // Only the snapshot of the context is used; any other state of the context is dropped.
        return getAssetUrl(includeWebappPrefix, context.getSnapshotId(), assetRef);
    }
    
    public static String getAssetUrl(boolean includeWebappPrefix,
            ResolvedID<POType.ManagedAsset> resolvedAssetId) throws AlraNoException {
        // The resolved ID carries its own versioning context, and its ID is wrapped as a local
        // reference before delegating.
        return getAssetUrl(includeWebappPrefix, resolvedAssetId.getVersioningContext(),
                Reference.getLocalReference(resolvedAssetId.getId()));
    }
    
    public static String getAssetUrl(boolean includeWebappPrefix,
            ID<POType.Snapshot> snapshotId, Reference<POType.ManagedAsset> assetRef)
            throws AlraNoException {

        // The asset is fetched before the local or dependency branch is chosen, because both
        // branches need its name.
        VersioningContext context = VersioningContext.forSnapshot(snapshotId);
        ManagedAsset asset = ManagedAssetFactory.getInstance()
            .findByPrimaryKey(context, assetRef);

        if (Reference.isLocal(assetRef)) {
            return getAssetUrl(includeWebappPrefix, snapshotId, asset.getName());
        } else {
            // A path of two or more dependencies is rejected; only a reference exactly one
            // dependency down can be turned into a URL.
            if (assetRef.getDependencyPath().length() > 1)
                throw new AlraNoException("Can only reference assets one dependency down");

            StringBuffer url = new StringBuffer();
            if (includeWebappPrefix)
                url.append(TWConfiguration.getInstance().getCommon().getAlranoWebappPrefix());
            url.append("/webasset/");
            url.append(ID.toExternalString(snapshotId));
            url.append("/toolkit/");

            ProjectDependency dep = null;
            // The loop keeps only the last lookup, which after the length check is the single
            // dependency in the path.
            for (ID<POType.ProjectDependency> depId : assetRef.getDependencyPath()) {
                dep = ProjectDependencyFactory.getInstance()
                    .findByPrimaryKey(context, depId);
            }
            // An inactive dependency is an error, not a fallback to a local lookup.
            if (!dep.getIsActive())
                throw new AlraNoException("Invalid state! ProjectDependency '"
                        + dep.getId() + "' is inactive.");

            // The dependency's target is turned into a snapshot context to find which toolkit
            // snapshot, and then which project, it points at.
            ID<POType.Snapshot> depSnapshotId =
                VersioningContext.toSnapshot(dep.getTarget()).getSnapshotId();

            Snapshot snapshot = SnapshotFactory.getInstance()
                .findByPrimaryKey(depSnapshotId);
            if (snapshot == null)
                throw new AlraNoException("Invalid state! ProjectDependency '"
                        + dep.getId() + "' references invalid snapshot '"
                        + depSnapshotId + "'");

            Project toolkit = ProjectFactory.getInstance()
                .findByPrimaryKey(snapshot.getProjectId());
            if (toolkit == null)
                throw new AlraNoException("Invalid state! ProjectDependency '"
                        + dep.getId() + "' references invalid project '"
                        + snapshot.getProjectId() + "'");

            // Example: with prefix off, snapshot S, toolkit short name "tk" and asset "a b.js",
            // the result is "/webasset/S/toolkit/tk/a+b.js"; the snapshot in the URL is the
            // referencing one, not the dependency's.
            url.append(toolkit.getShortName());
            url.append("/");
            url.append(encodeString(asset.getName()));
            return url.toString();
        }
    }
    
    public static String getAssetUrl(boolean includeWebappPrefix,
            VersioningContext context, String assetName) throws AlraNoException {
        return getAssetUrl(includeWebappPrefix, context.getSnapshotId(), assetName);
    }

    /**
     * Example: snapshot external string S and name "my file.js" give "/webasset/S/my+file.js",
     * since URLEncoder turns a space into "+".
     */
    public static String getAssetUrl(boolean includeWebappPrefix,
            ID<POType.Snapshot> snapshotId, String assetName) throws AlraNoException {
        StringBuffer url = new StringBuffer();
        if (includeWebappPrefix)
            url.append(TWConfiguration.getInstance().getCommon().getAlranoWebappPrefix());
        url.append("/webasset/");
        url.append(ID.toExternalString(snapshotId));
        url.append("/");
        url.append(encodeString(assetName));
        return url.toString();
    }

    /**
     * Java requires every platform to support UTF-8, so the catch only satisfies the checked
     * exception of URLEncoder.encode.
     */
    private static String encodeString(String string) throws AlraNoException {
        try {
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AlraNoException("Unable to encode URL: " + string, e);
        }
    }

    public static File getAssetData(ManagedAsset asset,
            VersioningContext context, String targetPath) throws AlraNoException {
        // A null asset yields null instead of an exception, so callers must check the returned
        // File.
        if (asset != null)
            return getAssetData(Reference.getLocalReference(asset.getId()),
                    context, targetPath);
        else
            return null;
    }
    
    public static File getAssetData(ResolvedID<POType.ManagedAsset> resolvedAssetId,
            String targetPath) throws AlraNoException {
        // Same null handling as the ManagedAsset overload, using the context carried by the
        // resolved ID.
        if (resolvedAssetId != null)
            return getAssetData(Reference.getLocalReference(resolvedAssetId.getId()),
                    resolvedAssetId.getVersioningContext(), targetPath);
        else
            return null;
    }

    // Downloads the asset data into targetPath (the temp directory if null)
    // while holding a lock on the written file.
    public static File getAssetData(Reference<POType.ManagedAsset> assetRef,
            VersioningContext context, String targetPath)
            throws AlraNoException {

        // The webapp prefix is included because this URL is fetched directly over HTTP.
        String url = getAssetUrl(true, context.getSnapshotId(), assetRef);

        // Downloads use a separate client logged in with the default user and password, not the
        // repository-authenticated client used for uploads.
        TWHttpClient twClient = new TWHttpClient(url, ServiceLocator
                .getDefaultUser(), ServiceLocator.getDefaultPassword());
        twClient.login();

        HttpClient client = twClient.getHttpClient();
        GetMethod get = new GetMethod(url);
        InputStream stream = null;
        FileOutputStream output = null;
        File target = null;
        FileLock lock = null;
        try {
            int status = client.executeMethod(get);
            if (status != HttpStatus.SC_OK) {
                logger.error("Received bad status " + status +
                        " on server request to retrieve managed asset with reference: " +
                        assetRef);
                throw new AlraNoException("Received bad status " + status +
                        " on server request to retrieve managed asset with reference: " +
                        assetRef);
            }
            // With no target given, the file lands in the JVM's temporary directory, named from
            // the response headers.
            if (targetPath == null)
                targetPath = System.getProperty("java.io.tmpdir");
            target = new File(targetPath);
            // This code will discover the filename we are downloading from the
            // response headers, and will set the targetPath accordingly. We only
            // do this if the specified path is a directory.
            if (target.isDirectory()) {
                // Each Content-Disposition header is scanned for a filename parameter, and the
                // first one found in a header decides the name.
                for (Header disposition : get.getResponseHeaders("Content-Disposition")) {
                    HeaderElement[] elements = disposition.getElements();
                    boolean found = false;
                    for (HeaderElement element : elements) {
                        // found only ends the scan of the current header's elements; it does not
                        // stop the outer loop over headers.
                        if (found)
                            break;
                        NameValuePair pair = element.getParameterByName("filename");
                        if (pair == null)
                            continue;
                        String filename = pair.getValue();
                        // Keep only the last name component of the suggested filename.
                        filename = filename.substring(Math.max(filename.lastIndexOf('/'),
                                filename.lastIndexOf('\\')) + 1);
                        // Example: "report.pdf" in snapshot S becomes "reportS.pdf"; a name with
                        // no dot such as "README" gets the ID appended, giving "READMES".
                        int i = filename.lastIndexOf('.');
                        if (i == -1)
                            i = filename.length();
                        // Insert the snapshot id before the file extension.
                        ID<POType.Snapshot> id = context.getSnapshotId();
                        filename = filename.substring(0, i) + ID.toExternalString(id) + 
                                filename.substring(i,filename.length());
                        target = new File(target, filename);
                        // targetPath is updated so that later error messages name the chosen file,
                        // not the directory.
                        targetPath = target.getAbsolutePath();
                        found = true;
                    }
                }
            }
            // A missing file is created first, and an existing one must be writable; either
            // failure stops before any data is read.
            if (!target.exists()) {
                if (target.createNewFile() == false) {
                    logger.error("Failed to create target file " + targetPath);
                    throw new AlraNoException("Failed to create target file " +
                            targetPath);
                }
            } else {
                if (target.canWrite() == false) {
                    logger.error("Unable to write to target file " + targetPath);
                    throw new AlraNoException("Unable to write to target file " +
                            targetPath);
                }
            }
            stream = get.getResponseBodyAsStream();
            output = new FileOutputStream(target);
            // FileChannel.lock blocks until an exclusive lock on the whole file is granted, and
            // the lock is held while the data is written.
            lock = output.getChannel().lock();
            if (lock == null) {
                AlraNoException e = new AlraNoException(
                        "Could not get lock on managed asset file; targetPath = " +
                        targetPath);
                logger.error(e);
                throw e;
            }
            // Copies in 1 KB chunks until read returns -1 at the end of the body.
            byte[] buff = new byte[1024];
            int count = stream.read(buff);
            while (count != -1) {
                output.write(buff, 0, count);
                count = stream.read(buff);
            }
        } catch (HttpException e) {
            logger.error("Caught exception trying to contact server", e);
            throw new AlraNoException("Caught exception trying to contact server", e);
        } catch (IOException e) {
            logger.error("Caught exception trying to read server response", e);
            throw new AlraNoException("Caught exception trying to read server response", e);
        } finally {
            // Cleanup errors are swallowed so they cannot hide the exception that left the try
            // block.
            get.releaseConnection();
            if (stream != null)
                try {
                    stream.close();
                } catch (Exception e) {}
            if (output != null)
                try {
                    output.close();
                } catch (Exception e) {}
            if (lock != null)
                try {
                    lock.release();
                } catch (Exception e) {}
        }

        // The returned file may differ from targetPath when a directory was given and a filename
        // came from the headers.
        return target;
    }
    
    /**
     * Uploads go to the authoring environment's repository prefix, while download URLs use the
     * webapp prefix instead.
     */
    private static String getAssetServletURL() {
        return TWConfiguration.getInstance().getAuthoringEnvironment()
                .getRepositoryPrefix() + "/repository/assetServlet";
    }
}
