package com.alvilin.core;

import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.WebServicesConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for the web services the server exposes.
 */
public final class WSHelper
{
    private WSHelper()
    {
    }

    /**
     * Builds the address of the WSDL of an exposed web service, in the form the web service
     * servlet serves: base URL / process app short name / snapshot name / service name and
     * extension, with the query "WSDL".
     */
    public static String getWSDLURI(VersioningContext context, String webServiceName)
    {
        WebServicesConfig config = TWConfiguration.getInstance().getCommon().getWebservices();
        Snapshot snapshot;
        Project project;
        try
        {
            // The snapshot is read first because the project id comes from it.
            snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());
            project = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
        }
        catch (AlraNoException e)
        {
            // called while rows are read: the failure comes out unchecked
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        StringBuilder uri = new StringBuilder(config.getBaseUrl());
        uri.append('/').append(project.getShortName());
        // A snapshot without a name drops that path segment, so the address has one segment fewer.
        if (snapshot.getName() != null)
        {
            // Only the snapshot name is URL-encoded; the project short name and service name are
            // appended as they are. URLEncoder uses form encoding, so a space becomes '+'.
            uri.append('/').append(encode(snapshot.getName()));
        }
        uri.append('/').append(webServiceName).append(config.getExtention()).append("?WSDL");
        return uri.toString();
    }

    private static String encode(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every JVM must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
