package com.alvilin.servlet.util;

import com.alvilin.servlet.exceptions.LswServletException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Reads a multipart/form-data request body (a form with file uploads). Plain fields become
 * parameters (text in UTF-8); each uploaded file is written to a temporary file that keeps the
 * uploaded file's name and is deleted when the JVM exits.
 */
public class MultipartRequest
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(MultipartRequest.class.getName());

    /** An uploaded file: the temporary file holding its bytes, its original name and its type. */
    public static class FileData
    {
        private final File file;
        private final String fileName;
        private final String contentType;

        public FileData(File file, String fileName, String contentType)
        {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        public File getFile()
        {
            return file;
        }

        /** The file name the browser sent, without its directories. */
        public String getFileName()
        {
            return fileName;
        }

        public String getContentType()
        {
            return contentType;
        }

        public long getSize()
        {
            return file.length();
        }

        public String toString()
        {
            return "FileData[" + fileName + ", " + contentType + ", " + file + "]";
        }
    }

    private final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();

    private final Map<String, List<FileData>> files = new LinkedHashMap<String, List<FileData>>();

    /**
     * @param in the request body
     * @param contentType the request's content type, which names the boundary
     * @param contentLength the body's length, or -1 when unknown (the body is read to its end)
     */
    public MultipartRequest(InputStream in, String contentType, int contentLength)
        throws IOException, LswServletException
    {
        // Compared ignoring case and by prefix only, since the header carries parameters such as
        // the boundary after ';'.
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data"))
        {
            throw new LswServletException(logCat, "Not a multipart/form-data request: " + contentType);
        }
        String boundary = getBoundary(contentType);
        if (boundary == null)
        {
            throw new LswServletException(logCat, "No boundary in content type " + contentType);
        }
        if (logCat.isDebugEnabled())
        {
            logCat.debug("Reading multipart request, length " + contentLength);
        }
        parse(new BufferedInputStream(in), boundary);
    }

    private static String getBoundary(String contentType)
    {
        for (String part : contentType.split(";"))
        {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary="))
            {
                String value = part.substring("boundary=".length()).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
                    value = value.substring(1, value.length() - 1);
                // An empty boundary, bare or quoted as "", counts as missing.
                return value.length() == 0 ? null : value;
            }
        }
        return null;
    }

    private void parse(InputStream in, String boundary) throws IOException, LswServletException
    {
        // The first boundary may open the body, so it is matched without a leading CRLF. Every
        // later delimiter includes the CRLF before it, which belongs to the delimiter and not to
        // the preceding part. For boundary "xyz" these are "--xyz" and "\r\n--xyz".
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        // The preamble before the first boundary is dropped.
        if (!copyUntil(in, first, null))
        {
            throw new LswServletException(logCat, "Multipart body holds no boundary");
        }
        while (true)
        {
            int c1 = in.read();
            int c2 = in.read();
            // Two dashes right after a boundary mark the closing boundary. Anything else is
            // padding up to the CRLF that ends the boundary line.
            if (c1 == '-' && c2 == '-')
                return; // the closing boundary
            // Skip transport padding up to the end of the boundary line.
            while (!(c1 == '\r' && c2 == '\n'))
            {
                if (c2 == -1)
                    throw new LswServletException(logCat, "Multipart body ends inside a boundary line");
                c1 = c2;
                c2 = in.read();
            }
            readPart(in, delimiter);
        }
    }

    private void readPart(InputStream in, byte[] delimiter) throws IOException, LswServletException
    {
        String name = null;
        String fileName = null;
        String partType = null;
        String line;
        // Headers end at the first empty line. Lines without a colon are ignored, and a later
        // header of the same kind replaces the earlier one.
        while ((line = readLine(in)) != null && line.length() > 0)
        {
            int colon = line.indexOf(':');
            if (colon < 0)
                continue;
            String header = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (header.equals("content-disposition"))
            {
                name = getHeaderParameter(value, "name");
                fileName = getHeaderParameter(value, "filename");
            }
            else if (header.equals("content-type"))
            {
                partType = value;
            }
        }
        if (line == null)
            throw new LswServletException(logCat, "Multipart body ends inside the headers of a part");

        // A part without a filename parameter is a plain field, decoded as UTF-8. A part without a
        // name is read through and dropped.
        if (fileName == null)
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (!copyUntil(in, delimiter, buf))
                throw new LswServletException(logCat, "Multipart body ends inside field " + name);
            if (name != null)
                add(parameters, name, new String(buf.toByteArray(), StandardCharsets.UTF_8));
            return;
        }

        // Keeps only the text after the last '/' or '\', so "C:\docs\a.txt" gives "a.txt".
        String baseName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (baseName.length() == 0)
        {
            // A file field left empty: its (empty) content is skipped.
            if (!copyUntil(in, delimiter, null))
                throw new LswServletException(logCat, "Multipart body ends inside field " + name);
            return;
        }
        // Each upload gets its own temporary directory, so two files with the same name never
        // overwrite each other and each keeps its name.
        File dir = Files.createTempDirectory("upload").toFile();
        dir.deleteOnExit();
        File file = new File(dir, baseName);
        // Registered after its directory; files marked for deletion on exit are removed in reverse
        // order, so the file goes before the directory that must be empty.
        file.deleteOnExit();
        boolean complete;
        OutputStream out = new FileOutputStream(file);
        try
        {
            complete = copyUntil(in, delimiter, out);
        }
        finally
        {
            // Closed even when reading fails; the partly written file then stays until the JVM
            // exits.
            out.close();
        }
        if (!complete)
            throw new LswServletException(logCat, "Multipart body ends inside file " + fileName);
        if (name != null)
            add(files, name, new FileData(file, baseName, partType == null ? "application/octet-stream" : partType));
    }

    private static <V> void add(Map<String, List<V>> map, String name, V value)
    {
        List<V> values = map.get(name);
        if (values == null)
        {
            values = new ArrayList<V>();
            map.put(name, values);
        }
        values.add(value);
    }

    /** The value of a parameter such as name="x" of a header, unquoted; null when absent. */
    private static String getHeaderParameter(String header, String parameter)
    {
        for (String part : header.split(";"))
        {
            part = part.trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(parameter))
            {
                String value = part.substring(eq + 1).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
                    value = value.substring(1, value.length() - 1);
                return value;
            }
        }
        return null;
    }

    /** A header line (UTF-8) without its CRLF; null at the end of the body. */
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1)
        {
            if (c == '\n')
            {
                byte[] bytes = buf.toByteArray();
                int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, len, StandardCharsets.UTF_8);
            }
            buf.write(c);
        }
        return null;
    }

    /**
     * Copies bytes to out (when not null) until the delimiter has been read, which is consumed
     * and not copied. Returns false when the body ended first.
     */
    private static boolean copyUntil(InputStream in, byte[] delimiter, OutputStream out) throws IOException
    {
        // failure[i] is the length of the longest proper prefix of the delimiter that is also a
        // suffix of delimiter[0..i]. For "aab" this gives {0, 1, 0}.
        int[] failure = new int[delimiter.length];
        for (int i = 1, k = 0; i < delimiter.length; i++)
        {
            while (k > 0 && delimiter[i] != delimiter[k])
                k = failure[k - 1];
            if (delimiter[i] == delimiter[k])
                k++;
            failure[i] = k;
        }
        int matched = 0;
        int c;
        // Bytes are streamed one at a time. Only those that could still begin the delimiter are
        // held back, never more than its length.
        while ((c = in.read()) != -1)
        {
            byte b = (byte) c;
            int before = matched;
            while (matched > 0 && delimiter[matched] != b)
                matched = failure[matched - 1];
            if (delimiter[matched] == b)
                matched++;
            // The pending bytes were delimiter[0..before) plus b; all but the last 'matched' of
            // them can no longer be part of the delimiter.
            int emit = before + 1 - matched;
            if (out != null && emit > 0)
            {
                for (int i = 0; i < emit; i++)
                    out.write(i < before ? delimiter[i] : b);
            }
            if (matched == delimiter.length)
                return true;
        }
        // When the body ends, the held-back partial match is written out too, so out receives
        // every byte read.
        if (out != null && matched > 0)
            out.write(delimiter, 0, matched);
        return false;
    }

    /** The plain fields, each name mapped to the List of its values. */
    public Map getParameterMap()
    {
        // Read-only view whose values are Lists of Strings in the order the fields arrived.
        return Collections.unmodifiableMap(parameters);
    }

    public Enumeration getParameterNames()
    {
        return Collections.enumeration(parameters.keySet());
    }

    public String getParameter(String name)
    {
        List<String> values = parameters.get(name);
        // The first value of a repeated field; null when the field was not sent.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String[] getParameterValues(String name)
    {
        List<String> values = parameters.get(name);
        // Null, not an empty array, when the field was not sent.
        return values == null ? null : values.toArray(new String[values.size()]);
    }

    public FileData getFileData(String name)
    {
        List<FileData> values = files.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public FileData[] getFileDataValues(String name)
    {
        List<FileData> values = files.get(name);
        return values == null ? null : values.toArray(new FileData[values.size()]);
    }
}
