package com.alvilin.expimp;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.XMLUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Reads and writes the export zip. On read, the four named text entries are required and other
 * entries are skipped; on write, ProcessDefinitions.xml always comes first, followed by the three
 * text entries, the web files, then any subclass entries.
 */
public class ExportImportZipFile
{
    private static final Logger log = Logger.getLogger(ExportImportZipFile.class);

    public static final String PROCESS_DEFINITIONS_FILE_NAME = "ProcessDefinitions.xml";
    public static final String DESCRIPTION_FILE_NAME = "Description.txt";
    public static final String WARNINGS_FILE_NAME = "Warnings.txt";
    public static final String META_INF_FILE_NAME = "META-INF/AlraNoMetaInf.xml";

    public static final String WEB_FILE_FOLDER = "files";

    /**
     * Callback that streams the process definitions XML straight into the open zip entry. It must
     * not close the stream, or the entries that follow cannot be written.
     */
    public interface XmlDumper
    {
        public void dumpXml(OutputStream xmlOut) throws IOException, ExportImportException;
    }

    /**
     * The contents of the principal ProcessDefinitions.xml file.
     */
    protected String processDefinitionsXML;

    /**
     * Used by {@link #createZip()} as the source of ProcessDefinitions.xml when
     * {@link #processDefinitionsXML} is not set.
     */
    private Element processDefinitionsElement;

    /**
     * The contents from Description.txt.
     */
    protected String description;

    /**
     * The contents from Warnings.txt.
     */
    protected String warning;

    /**
     * The contents from META-INF/AlraNoMetaInf.xml.
     */
    protected String metaInf;

    /**
     * Created lazily by addFile, so it stays null when no web files are added; createZip checks
     * for null.
     */
    private List<FileDescriptor> files;

    // These fields are "transient" and are used during the period that the zip file
    // is being assembled.
    private transient ByteArrayOutputStream bytesOut = null;
    /**
     * Non-null only between populateProcessDefinitionsXml and createZip. createZip uses it to tell
     * whether the first entry has already been written.
     */
    private transient ZipOutputStream zipOut = null;

    /**
     * The default, no argument constructor. This can be used if
     * {@link #populateProcessDefinitionsXml(com.alvilin.expimp.ExportImportZipFile.XmlDumper)}
     * will be called. Otherwise, clients need to set the processDefinitionsXML (or
     * processDefinitionsElement) field via a constructor or setter before calling createZip().
     */
    public ExportImportZipFile() {}

    public ExportImportZipFile(Element processDefinitionsElement)
    {
        this.processDefinitionsElement = processDefinitionsElement;
    }

    /**
     * Constructor that sets the processDefinitionsXML field.
     * @see #processDefinitionsXML
     */
    public ExportImportZipFile(String processDefinitionsXML)
    {
        this.processDefinitionsXML = processDefinitionsXML;
    }

    /**
     * Constructor that reads the contents of the ZipFile and sets all the fields
     * in this instance.
     * @param zipBytes
     *     the bytes from the .twx file.
     */
    public ExportImportZipFile(byte[] zipBytes)
            throws IOException, AlraNoException
    {
        readZipContents(zipBytes);
    }

    public static BufferedReader getProcessDefinitionsXmlReader(byte[] zipFileContents)
            throws IOException
    {
        InputStream in = new ByteArrayInputStream(zipFileContents);
        return getProcessDefinitionsXmlReader(in);
    }

    public static BufferedReader getProcessDefinitionsXmlReader(File f)
            throws IOException
    {
        InputStream in = new FileInputStream(f);
        return getProcessDefinitionsXmlReader(in);
    }

    /**
     * Returns a reader positioned inside the ProcessDefinitions.xml entry, or null if no such
     * entry exists. On success the stream is left open and the caller must close the reader. On
     * any other path, including exceptions, the stream is closed here.
     */
    private static BufferedReader getProcessDefinitionsXmlReader(InputStream in)
            throws IOException
    {
        boolean needClose = true;
        try
        {
            ZipInputStream zipInput = new ZipInputStream(in);
            ZipEntry entry = null;
            while ((entry = zipInput.getNextEntry()) != null)
            {
                if (PROCESS_DEFINITIONS_FILE_NAME.equals(entry.getName()))
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zipInput, "UTF-8"));
                    // The reader reads through this stream, so skip the finally-close when handing
                    // it out.
                    needClose = false;
                    return reader;
                }
            }

            return null;
        }
        finally
        {
            if (needClose)
            {
                in.close();
            }
        }
    }

    /**
     * Later entries with the same name overwrite earlier ones. Fields that are already set are not
     * cleared first, so reusing an instance can pass validation using old values.
     */
    public void readZipContents(byte[] zipBytes)
            throws IOException, AlraNoException
    {
        ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(zipBytes));
        ZipEntry zipEntry;
        while ((zipEntry = zipInput.getNextEntry()) != null)
        {
            if (zipEntry.getName().equals(PROCESS_DEFINITIONS_FILE_NAME))
            {
                processDefinitionsXML = loadTextFile(zipInput);
            }
            else if (zipEntry.getName().equals(DESCRIPTION_FILE_NAME))
            {
                description = loadTextFile(zipInput);
            }
            else if (zipEntry.getName().equals(WARNINGS_FILE_NAME))
            {
                warning = loadTextFile(zipInput);
            }
            else if (zipEntry.getName().equals(META_INF_FILE_NAME))
            {
                metaInf = loadTextFile(zipInput);
            }
        }
        // All four entries must be present. An empty entry still counts because it loads as "".
        if (processDefinitionsXML == null || description == null || warning == null || metaInf == null)
        {
            throw new AlraNoException("The file you are trying to import is not a valid Alrano export file.");
        }
    }

    /**
     * Reads only the current entry, because ZipInputStream signals end-of-stream at the entry
     * boundary. The content is decoded as UTF-8.
     */
    protected static String loadTextFile(ZipInputStream zipInput) throws IOException
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        UtilityAllCore.copyStream(zipInput, byteStream);
        return new String(byteStream.toByteArray(), "UTF-8");
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getProcessDefinitionsXML()
    {
        return processDefinitionsXML;
    }

    public void setProcessDefinitionsXML(String processDefinitionsXML)
    {
        this.processDefinitionsXML = processDefinitionsXML;
    }

    public Reader getProcessDefinitionsXmlReader()
            throws IOException
    {
        return new StringReader(processDefinitionsXML);
    }

    /**
     * Only the stream is stored, not its bytes. It is read once when createZip runs, so it must
     * stay open until then. The url is normalized immediately.
     */
    public void addFile(String url, InputStream in)
            throws IOException
    {
        if (files == null)
        {
            files = new ArrayList<FileDescriptor>();
        }
        files.add(new FileDescriptor(url, in));
    }

    public void setWarning(String warning)
    {
        this.warning = warning;
    }

    public String getWarning()
    {
        return warning;
    }

    public String getMetaInf()
    {
        return metaInf;
    }

    public void setMetaInf(String metaInf)
    {
        this.metaInf = metaInf;
    }

    /**
     * Clients can call this method if they want to dump the processDefinitionsXML contents directly
     * into the zip without having to put it in memory using {@link #setProcessDefinitionsXML(String)}.
     * This starts the zip with the ProcessDefinitions.xml entry; {@link #createZip()} then
     * adds the remaining entries and finishes the zip.
     * @param dumper
     *     the callback that writes the xml code that will go into the
     *     ProcessDefinitions.xml file.
     */
    public void populateProcessDefinitionsXml(XmlDumper dumper)
            throws IOException, ExportImportException
    {
        bytesOut = new ByteArrayOutputStream(1024 * 128);
        zipOut = new ZipOutputStream(bytesOut);
        ZipEntry processDefinitionsEntry = new ZipEntry(PROCESS_DEFINITIONS_FILE_NAME);
        zipOut.putNextEntry(processDefinitionsEntry);
        // An XML declaration is written ahead of the dumper output, so the dumper must not write
        // its own.
        zipOut.write("<?xml version=\"1.0\"?>\n".getBytes("UTF-8"));
        dumper.dumpXml(zipOut);
    }

    public byte[] createZip() throws IOException
    {
        ByteArrayOutputStream byteArray;
        ZipOutputStream zip;
        if (bytesOut == null)
        {
            byteArray = new ByteArrayOutputStream();
            zip = new ZipOutputStream(byteArray);
            ZipEntry processDefinitionsEntry = new ZipEntry(PROCESS_DEFINITIONS_FILE_NAME);
            zip.putNextEntry(processDefinitionsEntry);

            // The string takes priority over the element when both are set.
            if (processDefinitionsXML != null)
            {
                zip.write(processDefinitionsXML.getBytes("UTF-8"));
            }
            else
            {
                // Without populateProcessDefinitionsXml, a string or an element is required.
                if (processDefinitionsElement == null)
                {
                    throw new IllegalStateException("Can't createZip() with no process definitions content.");
                }
                zip.write("<?xml version=\"1.0\"?>\n".getBytes("UTF-8"));
                Writer writer = new OutputStreamWriter(zip, "UTF-8");
                try
                {
                    XMLUtilities.writeXML(processDefinitionsElement, writer, true, true, false,
                            System.getProperty("line.separator"));
                }
                finally
                {
                    // flush only; closing the writer would close the zip before the other entries
                    writer.flush();
                }
            }
        }
        else
        {
            // Reuses the zip from populateProcessDefinitionsXml. putNextEntry below closes the
            // ProcessDefinitions entry.
            byteArray = bytesOut;
            zip = zipOut;
        }

        writeTextFile(zip, DESCRIPTION_FILE_NAME, description);
        writeTextFile(zip, WARNINGS_FILE_NAME, warning);
        writeTextFile(zip, META_INF_FILE_NAME, metaInf);

        if (files != null)
        {
            for (FileDescriptor fileDescriptor : files)
            {
                // Stored under files/, for example "C:\sub\a.html" becomes "files/sub/a.html".
                // Duplicate urls make ZipOutputStream throw.
                ZipEntry webFileEntry = new ZipEntry(WEB_FILE_FOLDER + "/" + fileDescriptor.url);
                zip.putNextEntry(webFileEntry);
                // The source stream is read to the end, but it is not closed here.
                UtilityAllCore.copyStream(fileDescriptor.getInputStream(), zip);
            }
        }

        // Hook where subclasses add entries before the zip is closed.
        writeOtherFiles(zip);

        zip.flush();
        zip.close();
        // Reset so the next createZip starts a fresh zip. The same holds when populate is called
        // again.
        bytesOut = null;
        zipOut = null;

        // Called after close so the central directory is included in the bytes.
        return byteArray.toByteArray();
    }

    protected void writeOtherFiles(ZipOutputStream zip) throws IOException
    {
    }

    /**
     * Null text produces an empty entry. The entry is always written, so readZipContents accepts
     * the result.
     */
    private static void writeTextFile(ZipOutputStream zip, String fileName, String text)
            throws IOException
    {
        ZipEntry descriptionEntry = new ZipEntry(normalizePath(fileName));
        zip.putNextEntry(descriptionEntry);
        if (text != null)
        {
            zip.write(text.getBytes("UTF-8"));
        }
        else
        {
            zip.write("".getBytes("UTF-8"));
        }
    }

    private static class FileDescriptor
    {
        private String url;
        private InputStream in;

        FileDescriptor(String url, InputStream in) throws IOException
        {
            this.url = normalizePath(url);
            this.in = in;
        }

        public String getUrl()
        {
            return url;
        }

        public InputStream getInputStream()
        {
            return in;
        }
    }

    /**
     * Convert the path from these possibilities
     * <ul>
     * <li><tt>C:/sub/index.html</tt></li>
     * <li><tt>C:\sub\index.html</tt></li>
     * <li><tt>\sub\index.html</tt></li>
     * <li><tt>/sub/index.html</tt></li>
     * </ul>
     * to the relative path <tt>sub/index.html</tt>
     */
    public static String normalizePath(String path)
    {
        // A drive letter is removed only at the start. For example, "C:\sub\x" becomes "\sub\x",
        // then "sub\x", then "sub/x".
        path = path.replaceAll("^[a-zA-Z]:", ""); // eliminate C: or D:
        path = path.replaceAll("^[/\\\\]+", ""); // eliminate /, //, \ or \\ from start of string
        return path.replaceAll("[\\\\]+", "/"); // replace all \ and \\ with /
    }
}
