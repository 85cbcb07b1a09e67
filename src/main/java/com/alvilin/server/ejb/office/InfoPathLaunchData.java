package com.alvilin.server.ejb.office;

import com.alvilin.client.persistence.InfoPathForm;

import java.io.Serializable;

/**
 * What InfoPath needs to open a task's form: the form template and the task's data as XML (null
 * when the task has no data yet). It crosses the wire by value.
 */
public class InfoPathLaunchData implements Serializable
{
    /**
     * Client and server must hold the same value here, or deserializing an instance across the
     * wire fails.
     */
    private static final long serialVersionUID = 1L;

    private InfoPathForm formTemplate;
    private String xmlData;

    public InfoPathForm getFormTemplate()
    {
        return formTemplate;
    }

    public void setFormTemplate(InfoPathForm formTemplate)
    {
        this.formTemplate = formTemplate;
    }

    public String getXmlData()
    {
        return xmlData;
    }

    public void setXmlData(String xmlData)
    {
        this.xmlData = xmlData;
    }
}
