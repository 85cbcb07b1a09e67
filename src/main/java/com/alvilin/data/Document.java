package com.alvilin.data;

import com.alvilin.core.AlraNoException;
import com.alvilin.utility.io.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

/**
 * Implementation of a Document.
 */

public class Document extends DocumentShell
{
	private static final long  serialVersionUID = 3632073717521385492L;
	private static final Logger logger =
		Logger.getLogger(Document.class);

	private byte[] documentData;

	public byte[] getDocumentData()
	{
		return(documentData);
	}

	public void setDocumentData(final byte[] data)
	{
		documentData = data;
	}

	//-------------------------------------------------------------------------
	/**
	 * Extracts the file data from the disk.  If this document is a reference
	 * to a URL, then this methods just quietly returns
	 *
	 * @exception AlraNoException
	 * Thrown if an error occurs while trying to read the file
	 */
	public void loadFileData() throws AlraNoException
	{
		// Only file-type documents have bytes on disk; URL documents return here with fileName and
		// documentData left as they were.
		if (getFileType() != DocumentHelper.FILE_TYPE_FILE) return;
		final File file = new File(getFileName());

		byte[] bytes = null;
		try
		{
			bytes = IoUtils.fileContentsToByteArray(file);
		}
		catch (Exception e)
		{
			throw new AlraNoException("Received exception trying to load " +
										 "document data from file '" + getFileName() + "'", e);
		}

		// The name is cut to its last path element only after a successful read, so a failed load
		// keeps the full path. For example, "/tmp/in/report.pdf" becomes "report.pdf".
		setFileName(file.getName());
		setDocumentData(bytes);
	}

	/**
	 * Writes documentData to the given path. Does nothing for URL documents. Any failure,
	 * including a null documentData, is rethrown as AlraNoException.
	 */
	public void writeDataToFile(final String filename) throws AlraNoException
	{
		if (getFileType() != DocumentHelper.FILE_TYPE_FILE) return;

		FileOutputStream output = null;
		ByteArrayInputStream input = null;

		try
		{
			output = new FileOutputStream(filename);
			input = new ByteArrayInputStream(documentData);

			IoUtils.copy(input, output);
		}
		catch (Exception e)
		{
			throw new AlraNoException("Caught exception while trying to " +
										 "write data to file '" + filename + "'", e);
		}
		finally
		{
			// Close failures are only logged, so they never replace the exception from the copy or
			// turn a completed write into an error.
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Throwable t)
				{
					logger.warn("Exception while trying to close output stream", t);
				}
			}

			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (Throwable t)
				{
					logger.warn("Exception while trying to close input stream", t);
				}
			}
		}
	}
}
