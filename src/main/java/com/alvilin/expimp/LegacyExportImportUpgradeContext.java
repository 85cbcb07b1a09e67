package com.alvilin.expimp;

import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.core.AlraNoException;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The state of one import of a legacy (XML or zipped XML) export file while upgrade
 * transformations run on it: the parsed process definitions, the warnings for the user and the
 * objects the transformations created that still have to be saved.
 */
public class LegacyExportImportUpgradeContext
{
    private final TWImportInfo importInfo;
    private Element rootElement;
    /**
     * Both lists are created once and handed out live. Callers add to them directly, and nothing
     * here clears them.
     */
    private final List<String> warningList = new ArrayList<String>();
    private final List<AbstractRootPO> uncommittedPOList = new ArrayList<AbstractRootPO>();

    public LegacyExportImportUpgradeContext(TWImportInfo importInfo)
    {
        this.importInfo = importInfo;
    }

    public TWImportInfo getImportInfo()
    {
        return importInfo;
    }

    /**
     * Parses the process definitions of the import file on first use: the XML text when the file
     * was an XML export, else the process definitions entry of the zip. Later calls return the
     * same (possibly transformed) element.
     */
    public synchronized Element getRootElement() throws AlraNoException
    {
        // The method is synchronized, so concurrent first calls parse only once and all receive
        // the same element.
        if (rootElement == null)
        {
            try
            {
                rootElement = parseRootElement();
            }
            catch (Exception ex)
            {
                // A failed parse leaves rootElement null, so the next call parses again.
                throw AlraNoException.asAlraNoException(ex);
            }
        }
        return rootElement;
    }

    private Element parseRootElement() throws Exception
    {
        Reader reader;
        // The plain XML text takes precedence over the zip when both are present.
        String xml = importInfo.getPreMaxwell_processDefinitionXML();
        if (xml != null)
        {
            reader = new StringReader(xml);
        }
        else if (importInfo.getProcessDefinitionsZip() != null)
        {
            reader = ExportImportZipFile.getProcessDefinitionsXmlReader(importInfo.getProcessDefinitionsZip());
        }
        else
        {
            throw new ExportImportException("The import file holds no process definitions.");
        }
        try
        {
            Document document = new SAXBuilder().build(reader);
            return document.getRootElement();
        }
        finally
        {
            // The reader is closed whether parsing succeeds or fails. The built document does not
            // need it afterwards.
            reader.close();
        }
    }

    /** @return the live list of warnings for the user */
    public List<String> getWarningList()
    {
        return warningList;
    }

    public void addWarning(String warning)
    {
        warningList.add(warning);
    }

    /** @return the live list of objects created by transformations and not saved yet */
    public List<AbstractRootPO> getUncommittedPOList()
    {
        return uncommittedPOList;
    }
}
