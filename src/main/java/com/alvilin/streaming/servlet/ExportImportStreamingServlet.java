package com.alvilin.streaming.servlet;

import com.alvilin.client.delegate.ExportImportServiceDelegate;
import com.alvilin.client.delegate.ExportImportServiceDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.AbstractImportInfo;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.streaming.StreamingChannel;
import com.alvilin.streaming.StreamingPacket;
import com.alvilin.streaming.handlers.InputStreamSender;
import com.alvilin.streaming.handlers.OutputStreamReceiver;
import com.alvilin.streaming.handlers.ProgressReceiver;
import com.alvilin.utility.progress.ProgressEvent;

import java.io.File;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The server side of {@link com.alvilin.expimp.ExportImportClient}: runs its import and export
 * operations on this server's export/import service, as the authenticated caller.
 * <ul>
 * <li>"doImport" (VersioningContext, InputStreamSender, ProgressReceiver): imports the sent file
 * (an export XML file or zip) into the context; conflicting items are excluded. Returns the
 * ImportResult.</li>
 * <li>"doExport" (VersioningContext, ExportInfo, OutputStreamReceiver, ProgressReceiver): exports
 * the items of the ExportInfo and streams the export file to the receiver (output channel).
 * Returns an ExportResult with the warnings only.</li>
 * </ul>
 * Progress is reported to the ProgressReceiver when the operation starts and when it finishes. A
 * failure is sent back as the result, which the client throws.
 */
public class ExportImportStreamingServlet extends StreamingServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(ExportImportStreamingServlet.class);

    /** Size of the output packets an export file is sent in. */
    private static final int OUTPUT_PACKET_SIZE = 64 * 1024;

    /**
     * Every failure is logged and returned instead of thrown, including an unknown operation name,
     * a wrong argument count or a wrong argument type. StreamingServlet then sends it as the
     * result packet. The argument order for each operation must match what the client sends.
     */
    protected Object invokeOperation(HttpServletRequest req, HttpServletResponse resp, String operation,
            Object... args) throws Exception {
        try {
            if ("doImport".equals(operation)) {
                return doImport(resp, (VersioningContext) args[0], (InputStreamSender) args[1],
                        (ProgressReceiver) args[2]);
            }
            if ("doExport".equals(operation)) {
                return doExport(resp, (VersioningContext) args[0], (ExportInfo) args[1],
                        (OutputStreamReceiver) args[2], (ProgressReceiver) args[3]);
            }
            throw new AlraNoException("Unknown streaming operation " + operation);
        } catch (Exception ex) {
            log.error("Streaming operation " + operation + " failed", ex);
            return ex;
        }
    }

    private ImportResult doImport(HttpServletResponse resp, VersioningContext context, InputStreamSender source,
            ProgressReceiver progress) throws Exception {
        sendProgress(resp, progress, StreamingChannel.PROGRESS_STARTED_CHANNEL,
                new ProgressEvent(0, 1, "Importing " + source.getName()));

        // As the server's own imports do: exclude conflicting items, and a client id of its own.
        TWImportInfo importInfo = new TWImportInfo(AbstractImportInfo.CONFLICT_ACTION_EXCLUDE, null);
        importInfo.setClientId(GUID.generateGUID());
        String name = source.getName();
        // The temp file keeps the extension of the sent name. For "order.zip" dot is 5 and the
        // suffix is ".zip". A null name, or one without a dot, gives a null suffix, for which
        // createTempFile uses ".tmp".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        File file = File.createTempFile("import", dot < 0 ? null : name.substring(dot));
        // The temp file is deleted on every path, also when copying or loading fails, so loading
        // must finish inside this block.
        try {
            InputStream in = source.getInputStream();
            try {
                FileUtils.copyInputStreamToFile(in, file);
            } finally {
                in.close();
            }
            importInfo.loadProcessDefinitions(file);
        } finally {
            file.delete();
        }

        // This runs only after the import file was loaded and deleted. A load failure throws
        // before anything is imported.
        ImportResult result = ExportImportServiceDelegateFactory.getInstance().newInstance()
                .importModel(context, importInfo);
        // The calendar POs of the import are committed in a transaction of their own.
        if (result.getUncommittedPOList() != null) {
            RepositoryServicesDelegateFactory.getInstance().newInstance()
                    .commitPOListFromImport(result.getUncommittedPOList());
        }

        // The finished event is sent only on success. On failure, the started event is the last
        // progress the client sees.
        sendProgress(resp, progress, StreamingChannel.PROGRESS_FINISHED_CHANNEL,
                new ProgressEvent(1, 1, "Imported " + source.getName()));
        return result;
    }

    private ExportResult doExport(HttpServletResponse resp, VersioningContext context, ExportInfo exportInfo,
            OutputStreamReceiver output, ProgressReceiver progress) throws Exception {
        // The object count is the progress maximum, so the finished event reports total of total.
        long total = exportInfo.getTotalObjectCount();
        sendProgress(resp, progress, StreamingChannel.PROGRESS_STARTED_CHANNEL,
                new ProgressEvent(0, total, "Exporting"));

        ExportImportServiceDelegate service = ExportImportServiceDelegateFactory.getInstance().newInstance();
        ExportResult result = service.export(context, exportInfo);

        byte[] zip = result.getZipFile();
        if (output != null && zip != null) {
            // The export file goes out in slices of at most OUTPUT_PACKET_SIZE bytes. A
            // 150000-byte file is sent as 65536, 65536 and 18928 bytes, and an empty array sends
            // no packet. Without a receiver the export still runs, but its file is not sent.
            for (int offset = 0; offset < zip.length; offset += OUTPUT_PACKET_SIZE) {
                int length = Math.min(OUTPUT_PACKET_SIZE, zip.length - offset);
                // Each packet gets its own array of exactly length bytes, so the last one is
                // shorter.
                byte[] data = new byte[length];
                System.arraycopy(zip, offset, data, 0, length);
                sendPacket(resp, new StreamingPacket(StreamingChannel.OUTPUT_CHANNEL, length, data));
            }
        }

        sendProgress(resp, progress, StreamingChannel.PROGRESS_FINISHED_CHANNEL,
                new ProgressEvent(total, total, "Exported"));
        // The export file went to the receiver; the result carries the outcome only.
        return new ExportResult(null, result.getWarnings());
    }

    /** Sends a progress event, when the caller passed a ProgressReceiver. */
    private void sendProgress(HttpServletResponse resp, ProgressReceiver progress, int channel, ProgressEvent event)
            throws Exception {
        if (progress == null) {
            return;
        }
        byte[] bytes = serialize(event);
        sendPacket(resp, new StreamingPacket(channel, bytes.length, bytes));
        // Flushes so the event reaches the client while the operation is still running, not only
        // together with the result.
        resp.flushBuffer();
    }
}
