/*
 * Streams a stored asset to the client as a download, addressed by the request path. AssetArgs
 * splits the path info into an externalized snapshot id, an optional toolkit/shortName segment and
 * a URL-decoded asset name. doGet builds a versioning context for the snapshot, switches to the
 * matching dependency's target when a toolkit is named, fetches the asset data through
 * ManagedAssetHelper and copies its stream into the response with download headers. Bad paths,
 * failed lookups and missing or empty assets all end as ServletException.
 */
package com.alvilin.servlet;

import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.ManagedAssetHelper;
import com.alvilin.utility.io.IoUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ManagedAssetDownloadServlet extends HttpServlet
{
  private static final Logger logger = Logger.getLogger(ManagedAssetDownloadServlet.class);
  /**
   * Fetched from the Registry when the class is initialized, so the registry must already hold
   * this object by the time the servlet class loads.
   */
  private static final ContextDependenciesLookup contextDependenciesLookup =
      Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Path info such as /abc123/toolkit/core/images%2Flogo.png yields snapshot abc123, toolkit
    // core and asset images/logo.png; without the toolkit/ segment, everything after the first
    // slash is the asset name.
    AssetArgs args = new AssetArgs(request.getPathInfo());
    ID<POType.Snapshot> snapshotId = ID.fromExternalString(args.externalizedSnapshotId);
    VersioningContext context = VersioningContext.forSnapshot(snapshotId);

    if(args.isInToolkit)
    {
      ProjectDependency dep = null;
      try
      {
        // The toolkit is searched among the dependencies of the snapshot's context; a lookup error
        // and an unknown short name both end as ServletException.
        dep = lookupToolkitByShortName(context, args.tkShortName);
      }
      catch (AlraNoException e)
      {
        throw new ServletException("Unable to find toolkit", e);
      }

      if(dep == null)
        throw new ServletException("Unrecognized toolkit '" + args.tkShortName + "'");

      // From here the asset is looked up in the dependency's target rather than in the requested
      // snapshot.
      context = dep.getTarget();
    }

    ManagedAsset.AssetData data = null;
    try
    {
      data = ManagedAssetHelper.getAssetData(context, args.assetName);
    }
    catch (AlraNoException e)
    {
      logger.error("Received an exception trying to retrieve the data for a managed asset  "
          + args.assetName, e);
      throw new ServletException("Received an exception trying to retrieve the data for a managed asset", e);
    }

    // A zero-length asset is refused the same way as a missing one.
    if ((data == null) || (data.getLength() == 0))
    {
      logger.error("Couldn't retrieve the requested asset: "
                    + args.assetName + " in snapshot "
                    + args.externalizedSnapshotId);
      throw new ServletException("Couldn't retrieve the requested asset: " + args.assetName);
    }

    String mimeType = data.getAsset().getMimeType();
    if (mimeType != null)
      response.setContentType(mimeType);
    response.setContentLength((int) data.getLength());
    // The attachment disposition asks the browser to save rather than display; the file name comes
    // from the stored asset, not from the URL.
    response.setHeader("Content-Disposition", "attachment; filename=\"" + data.getAsset().getName() + "\"");
    response.setHeader("Pragma", "private");
    // Responses may be cached only privately and must be revalidated before reuse.
    response.setHeader("Cache-Control", "private, must-revalidate");
    ServletOutputStream output = response.getOutputStream();
    try
    {
      IoUtils.copy(data.getStream(), output);
    }
    finally
    {
      // Closes the asset stream and flushes the output even when the copy throws; the response
      // output stream itself is not closed here.
      if (data.getStream() != null)
        data.getStream().close();

      output.flush();
    }
  }

  /**
   * Returns the first dependency whose target snapshot belongs to a project with exactly this
   * short name, or null when none matches. A dependency pointing at a missing snapshot or project
   * throws at once instead of being skipped, so one broken entry fails the lookup even if a later
   * entry would match.
   */
  private ProjectDependency lookupToolkitByShortName(VersioningContext context,
                                                     String shortName)
      throws AlraNoException
  {
    List<ProjectDependency> dependencies = contextDependenciesLookup.lookup(context);
    for(ProjectDependency dep : dependencies)
    {
      ID<POType.Snapshot> snapshotId = VersioningContext.toSnapshot(dep.getTarget()).getSnapshotId();
      Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
      if(snapshot == null)
      {
        throw new AlraNoException("Invalid state! ProjectDependency '"
                                     + dep.getId()
                                     + "' references invalid snapshot '"
                                     + snapshotId + "'");
      }

      Project project = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
      if(project == null)
      {
        throw new AlraNoException("Invalid state! ProjectDependency '"
                                     + dep.getId()
                                     + "' references invalid project '"
                                     + snapshot.getProjectId() + "'");
      }

      if(project.getShortName().equals(shortName))
        return dep;
    }

    return null;
  }

  /**
   * Parses the path once in its constructor; the public fields hold the result and isInToolkit
   * tells whether tkShortName is set.
   */
  private class AssetArgs
  {
    private static final String TOOLKIT_PREFIX = "toolkit/";

    public String externalizedSnapshotId = null;
    public String assetName = null;
    public boolean isInToolkit = false;
    public String tkShortName = null;

    public AssetArgs(String path) throws ServletException
    {
      if(path == null)
        throw new ServletException("Empty URL path");

      // Request URI should always start with a '/', but tolerate a path without one
      String subpath = path;
      if(path.startsWith("/"))
        subpath = path.substring(1);

      if(subpath.equals(""))
        throw new ServletException("Empty URL path");

      int slashIndex = subpath.indexOf('/');
      if(slashIndex == -1)
        throw new ServletException("Expected at least two path elements. Only got one. Path: " + path);

      externalizedSnapshotId = subpath.substring(0, slashIndex);
      // Rejects a snapshot id with nothing after its slash, e.g. abc123/ where the slash at index
      // 6 is the last character.
      if((subpath.length()-1) <= slashIndex)
        throw new ServletException("Expected at least two path elements. Only got one. Path: " + path);
      subpath = subpath.substring(slashIndex+1);

      if(subpath.startsWith(TOOLKIT_PREFIX))
      {
        isInToolkit = true;
        subpath = subpath.substring(TOOLKIT_PREFIX.length());
        slashIndex = subpath.indexOf('/');
        // In the toolkit form, toolkit/ must be followed by a non-empty short name, a slash and a
        // non-empty asset name, so toolkit/core, toolkit//x and toolkit/core/ are all rejected.
        if(slashIndex == -1 || slashIndex == 0)
          throw new ServletException("Missing toolkit Acronym in path: " + path);
        tkShortName = subpath.substring(0, slashIndex);

        if(slashIndex == (subpath.length()-1))
          throw new ServletException("Missing asset name in path: " + path);

        subpath = subpath.substring(slashIndex+1);
      }

      assetName = decodeString(subpath);
    }
  }

  /**
   * Decodes percent escapes as UTF-8 and turns + into a space, e.g. my+file%20v2.txt becomes my
   * file v2.txt. UTF-8 is a charset every Java platform must support, so the catch is not expected
   * to run.
   */
  private static String decodeString(String string) throws ServletException
  {
    try
    {
      return URLDecoder.decode(string, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new ServletException("Unable to encode URL: " + string, e);
    }

  }

}
