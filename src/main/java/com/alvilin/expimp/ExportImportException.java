package com.alvilin.expimp;

import com.alvilin.core.AlraNoException;

/**
 * Thrown when an export or an import fails.
 */
public class ExportImportException extends AlraNoException {

    private static final long serialVersionUID = 1L;

    public ExportImportException(String message) {
        super(message);
    }

    public ExportImportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExportImportException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns t itself when it already is an ExportImportException (or wraps one as its cause in a
     * runtime exception), else a new ExportImportException caused by t.
     */
    public static ExportImportException asExportImportException(Throwable t) {
        if (t instanceof ExportImportException) {
            return (ExportImportException) t;
        }
        // Only one level of wrapping is undone. A runtime exception whose direct cause is an
        // ExportImportException yields that cause; anything nested deeper gets a new wrapper.
        if (t instanceof RuntimeException && t.getCause() instanceof ExportImportException) {
            return (ExportImportException) t.getCause();
        }
        // Checked exceptions and unrelated runtime exceptions end up as the cause of the new
        // exception.
        return new ExportImportException(t);
    }
}
