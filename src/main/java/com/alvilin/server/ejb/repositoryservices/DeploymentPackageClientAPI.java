/*
 * Client-side helpers that talk to the server's servlets over HTTP: one downloads a deployment
 * package into a local file, the other uploads a package ZIP as a multipart POST for import. Each
 * public method first logs in through TWHttpClient and then sends its request with that client's
 * HttpClient. Servlet URLs share one prefix, which is either an explicit http host and port or the
 * configured webapp prefix. Failures from login, HTTP status, file creation or stream I/O reach
 * the caller as AlraNoException.
 */
package com.alvilin.server.ejb.repositoryservices;

import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.core.TWHttpClient;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.expimp.pack.InstallationPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileLock;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.FilePartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class DeploymentPackageClientAPI {

	private final static Logger logger = Logger
			.getLogger(DeploymentPackageClientAPI.class);

	/**
	 * Client API for retrieving a deployment package
	 * 
	 * @param targetPathIn
	 *            -- if targetPathIn is the path of a directory, then we will
	 *            write in targetPathIn the file named by the Content-Disposition
	 *            header of the server's response; otherwise, we will write to
	 *            the filename given by targetPathIn
	 * @throws AlraNoException
	 */
	public static File retrievePackage(String repositoryUrl,
			String repositoryAssetName, String snapshotName,
			String serverAssetName, String targetPathIn, String alranoServer,
			String alranoServerPort, String alranoServerUsername,
			String alranoServerPassword) throws AlraNoException {
		// Any null among the values placed in the query string makes URLEncoder throw a
		// NullPointerException, which this method does not catch.
		String url = getDeploymentPackageDownloadServletUrl(repositoryUrl,
				serverAssetName, snapshotName, repositoryAssetName,
				alranoServer, alranoServerPort);
		TWHttpClient twClient = new TWHttpClient(url, alranoServerUsername,
				alranoServerPassword);
		// The GET below is sent through the HttpClient obtained from this logged-in TWHttpClient.
		if (!twClient.login()) {
			throw new AlraNoException("User name or password is incorrect");
		}
		HttpClient client = twClient.getHttpClient();

		GetMethod get = new GetMethod(url);
		InputStream body = null;
		FileOutputStream output = null;
		int status = 0;
		File targetPath = null;
		// Used only in log and exception messages; it becomes the absolute path once a file name
		// from the response header is resolved.
		String targetPathWritten = targetPathIn;
		FileLock fl = null;

		try {
			status = client.executeMethod(get);
			// Only exactly 200 is accepted, so other success codes such as 204 are reported as bad
			// status.
			if (status != 200) {
				logger
						.error("Received bad status "
								+ status
								+ " on server request to retrieve deployment package for snapshot "
								+ snapshotName + " on server " + repositoryUrl);
				throw new AlraNoException(
						"Received bad status "
								+ status
								+ " on server request to retrieve deployment package for snapshot "
								+ snapshotName + " on server " + repositoryUrl);
			}

			// A null or empty target means the current working directory, so the file name must
			// then come from the response header.
			if (targetPathIn == null || targetPathIn.equals("")) {
				targetPathWritten = ".";
				targetPath = new File(".");
			} else {
				targetPath = new File(targetPathIn);

			}

			if (targetPath.isDirectory()) {

				Header[] headers = get.getResponseHeaders("Content-Disposition");
				for (Header header : headers) {
					HeaderElement[] els = header.getElements();
					for (HeaderElement el : els) {
						NameValuePair nvp = el.getParameterByName("filename");
						if (nvp != null) {
							String filenameWrittenToServerHeader = nvp
									.getValue();
							File targetDir = targetPath;
							targetPath = new File(targetDir,
									filenameWrittenToServerHeader);
							// Rejects header names that escape targetDir: with dir /pkgs and
							// filename ../etc/app.zip the canonical path is /etc/app.zip, which
							// does not start with /pkgs/.
							if (!isWithinDirectory(targetDir, targetPath)) {
								logger.error("Invalid file name in server response: "
										+ filenameWrittenToServerHeader);
								throw new AlraNoException(
										"Invalid file name in server response: "
												+ filenameWrittenToServerHeader);
							}
							targetPathWritten = targetPath.getAbsolutePath();
							break;
						}
					}
				}
			}

			// A missing file is created first so a creation failure gets its own message, and an
			// existing file must be writable. If no header supplied a filename, targetPath is
			// still the directory, and opening the output stream below then fails with an
			// IOException.
			if (!targetPath.exists()) {
				if (!targetPath.createNewFile()) {
					logger.error("Failed to create target file "
							+ targetPathWritten);
					throw new AlraNoException("Failed to create target file "
							+ targetPathWritten);
				}
			} else if (!targetPath.canWrite()) {
				logger.error("Unable to write to target file "
						+ targetPathWritten);
				throw new AlraNoException("Unable to write to target file "
						+ targetPathWritten);
			}

			body = get.getResponseBodyAsStream();
			output = new FileOutputStream(targetPath);
			// FileChannel.lock blocks until it holds an exclusive lock on the whole file, so other
			// processes that lock the same file wait while the body is copied.
			fl = output.getChannel().lock();
			if (fl == null) {
				AlraNoException e = new AlraNoException(
						"Could not get lock on package file; targetPath = "
								+ targetPathWritten);
				logger.error(e);
				throw e;
			}
			// Copies the response in 1 KB chunks until read returns -1 at end of stream, writing
			// only the numRead bytes filled in each pass.
			byte[] buff = new byte[1024];

			int numRead = 0;
			while ((numRead = body.read(buff)) != -1) {
				output.write(buff, 0, numRead);
			}
		} catch (HttpException e) {
			// HttpException extends IOException, so it has to be caught before the IOException
			// handler to get its own message.
			logger.error("Caught exception trying to contact server", e);
			throw new AlraNoException(
					"Caught exception trying to contact server", e);
		} catch (IOException e) {
			logger.error("Caught exception trying to read server response", e);
			throw new AlraNoException(
					"Caught exception trying to read server response", e);
		} finally {
			// Errors during cleanup are swallowed so they cannot replace an exception already
			// leaving the try block.
			get.releaseConnection();
			if (body != null) {
				try {
					body.close();
				} catch (Exception e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			if (fl != null) {
				try {
					fl.release();
				} catch (Exception e) {
				}
			}
		}
		// The file actually written, which differs from targetPathIn whenever a directory was
		// given.
		return targetPath;
	}

	/**
	 * Upload ZIP file to deployment server and request import.
	 * 
	 * @param packageFile
	 * @param desiredState
	 * @throws AlraNoException
	 */
	public static void importProcessAppPackage(File packageFile,
			String serverToImportFileTo, String serverPort, String username,
			String password, String desiredState) throws AlraNoException {
		// Any failure, including bad credentials, a non-200 status, or an invalid desiredState, is
		// rethrown as a AlraNoException.
		String url = getImportProcessAppPackageServletUrl(serverToImportFileTo,
				serverPort);
		try {
			// The client is built for the import URL itself, and login has to succeed before the
			// POST is assembled.
			TWHttpClient twc = new TWHttpClient(url, username, password);
			if (!twc.login()) {
				throw new AlraNoException(
						"User name or password is incorrect");
			}
			HttpClient client = twc.getHttpClient();

			PostMethod post = new PostMethod(url);
			// Three parts: the status code of the InstallationStatus named by desiredState, as a
			// string; the snapshot id read from the package; and the package file sent under the
			// name import.zip.
			Part[] parts = {
					new StringPart("desired_installation_state",
							InstallationStatus.valueOf(desiredState)
									.getStatusCode()
									+ ""),
					new StringPart("snapshot_id", getSnapshotId(packageFile)),
					new FilePart("import.zip", new FilePartSource("import.zip",
							packageFile)) };
			post
					.setRequestEntity(new MultipartRequestEntity(parts, post
							.getParams()));
			// On any status other than 200 the server's response body becomes the exception
			// message, so its error text reaches the caller.
			int sc = client.executeMethod(post);
			if (sc != 200) {
				throw new AlraNoException(post.getResponseBodyAsString());
			}
		} catch (Exception e) {
			// Checked and unchecked failures alike, including the AlraNoExceptions thrown above,
			// pass through this conversion.
			throw AlraNoException.asAlraNoException(e);
		}
	}

	/**
	 * Reads the snapshot id from the descriptor of the installation package
	 * 
	 * @param packageFile
	 * @throws AlraNoException
	 */
	private static String getSnapshotId(File packageFile)
			throws AlraNoException {
		// Reads the package in two layers: the installation package yields an inner export/import
		// package, and that package's descriptor target holds the snapshot id sent with the
		// upload.
		InstallationPackage instlPkg = new InstallationPackage(packageFile);
		ExportImportPackage pkg = instlPkg.createReader()
				.getExportImportPackage();

		ExportImportPackageReader reader = pkg.createReader();
		return reader.getDescriptor().getTarget().getSnapshot().getId();
	}

	private static String getImportProcessAppPackageServletUrl(
			String serverToImportFileTo, String serverPort)
			throws AlraNoException {
		StringBuffer url = new StringBuffer();
		url.append(getServletPrefix(serverToImportFileTo, serverPort));
		url.append("/importsnapshot/default");
		return url.toString();
	}

	private static String getServletPrefix(String serverToImportFileTo,
			String serverPort) {
		StringBuffer url = new StringBuffer();
		if (serverToImportFileTo == null || "".equals(serverToImportFileTo)
				|| serverPort == null || "".equals(serverPort)) {
			url.append(TWConfiguration.getInstance().getCommon()
					.getAlranoWebappPrefix());
		} else {
			url.append("http://");
			url.append(serverToImportFileTo);
			url.append(":");
			url.append(serverPort);
			url.append("/alrano");
		}
		return url.toString();
	}

	/**
	 * Utility routine which builds the URL for retrieving the deployment package
	 * 
	 * @param serverUrl
	 * @param branchName
	 * @param snapshotName
	 * @param serverAssetName
	 * @param serverToImportFileTo
	 * @param serverPort
	 */
	private static String getDeploymentPackageDownloadServletUrl(String serverUrl,
			String branchName, String snapshotName, String serverAssetName,
			String serverToImportFileTo, String serverPort)
			throws AlraNoException {
		StringBuffer url = new StringBuffer();
		url.append(getServletPrefix(serverToImportFileTo, serverPort));
		url.append("/deploymentPackageDownload?");
		url.append("server=").append(encode(serverUrl)).append("&");
		url.append("processapp=").append(encode(serverAssetName)).append("&");
		url.append("branch=").append(encode(branchName)).append("&");
		url.append("snapshot=").append(encode(snapshotName));
		return url.toString();
	}

	private static boolean isWithinDirectory(File dir, File file)
			throws IOException {
		// Canonical paths resolve .. segments and symbolic links, and the trailing separator keeps
		// a sibling such as /pkgs2 from matching the directory /pkgs.
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	private static String encode(String val) throws AlraNoException {
		try {
			// Form encoding in UTF-8 turns spaces into +, so a snapshot named v 1 is sent as v+1;
			// UTF-8 is a standard charset, so the catch below is not expected to run.
			return URLEncoder.encode(val, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw AlraNoException.asAlraNoException(e);
		}
	}

}
