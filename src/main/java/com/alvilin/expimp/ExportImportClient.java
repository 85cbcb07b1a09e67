/*
 * Client side of import and export over an HTTP streaming connection. The constructor builds the
 * streaming client from the target and credentials, and a ProgressReceiver that reports back to
 * this object. doImport and doExport call the remote methods "doImport" and "doExport" by name.
 * Each call passes the versioning context, a stream sender or receiver wrapping the local file,
 * and the shared progress receiver, and casts the returned object to its result type. The progress
 * callbacks only write debug log lines.
 */
package com.alvilin.expimp;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.streaming.StreamingClient;
import com.alvilin.streaming.handlers.InputStreamSender;
import com.alvilin.streaming.handlers.OutputStreamReceiver;
import com.alvilin.streaming.handlers.ProgressReceiver;
import com.alvilin.streaming.http.HttpStreamingClient;
import com.alvilin.utility.progress.ProgressEvent;
import com.alvilin.utility.progress.ProgressListener;

import java.io.File;

import org.apache.log4j.Logger;

public class ExportImportClient implements ProgressListener {

  private static final Logger log = Logger.getLogger(ExportImportClient.class);

  private StreamingClient client;
  private ProgressReceiver progressReceiver;

  public ExportImportClient(String target, String username, String password) {
    client = new HttpStreamingClient(target, username, password);
    progressReceiver = new ProgressReceiver(this);
  }

  /**
   * The remote method is chosen by name, and the arguments go in an Object array. Their order is
   * context, an InputStreamSender over the file, then the progress receiver. importInfo is not
   * part of that array.
   */
  public ImportResult doImport(VersioningContext context, TWImportInfo importInfo, File file)
      throws AlraNoException
  {
    try {
      return (ImportResult)client.invoke("doImport",
          new Object[] {
            context,
            InputStreamSender.create(file),
            progressReceiver
          });
    }
    catch (Exception ex) {
      // Every failure, including a bad cast of the result, reaches the caller as a
      // AlraNoException.
      throw AlraNoException.asAlraNoException(ex);
    }
  }

  /**
   * Sends the context, the export settings, an OutputStreamReceiver that writes into the given
   * file, and the progress receiver, in that order. Failures are wrapped the same way as in
   * doImport.
   */
  public ExportResult doExport(VersioningContext context, ExportInfo exportInfo, File file)
      throws AlraNoException
  {
    try {
      return (ExportResult)client.invoke("doExport",
          new Object[] {
            context,
            exportInfo,
            OutputStreamReceiver.create(file),
            progressReceiver
          });
    }
    catch (Exception ex) {
      throw AlraNoException.asAlraNoException(ex);
    }
  }

  public void progressStarted(ProgressEvent event) {
    // Checking the debug level first avoids building the message string when debug logging is off.
    // The same applies to the other two callbacks.
    if (log.isDebugEnabled()) {
      log.debug("progressStarted(event=" + event + ")");
    }
  }

  public void progressUpdated(ProgressEvent event) {
    if (log.isDebugEnabled()) {
      log.debug("progressUpdated(event=" + event + ")");
    }
  }

  public void progressFinished(ProgressEvent event) {
    if (log.isDebugEnabled()) {
      log.debug("progressFinished(event=" + event + ")");
    }
  }
}
