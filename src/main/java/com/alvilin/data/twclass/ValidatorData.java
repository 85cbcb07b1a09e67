/*
 * Holds a class's validator settings: a class name, an error message, a web widget class name and
 * a ValidatorConfigData, plus the owning TWClassDefinitionData as parent. On export, the config
 * data is turned into a Validator through ValidatorFactory, named after the parent's class, and
 * its XML is written under a configData element. overlay reads that XML back, or the text of a
 * configData331 element when one exists, through SchemaReader and converts it into config data.
 * toXSDTypeDefinition builds the same XML as export and returns its schema's simpleType element.
 */
package com.alvilin.data.twclass;

import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.validation.SchemaReader;
import com.alvilin.core.validation.Validator;
import com.alvilin.core.validation.ValidatorException;
import com.alvilin.core.validation.ValidatorFactory;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Collection;

import org.jdom.Element;

public class ValidatorData extends TWModelObjectImpl implements Serializable, Cloneable
{
	private static final String TAG_CLASS_NAME = "className";

	private static final String TAG_ERROR_MESSAGE = "errorMessage";

	private static final String TAG_WEB_WIDGET_JAVA_CLASS = "webWidgetJavaClass";

	private static final String TAG_CONFIG_DATA = "configData";

	private String className;

	private String errorMessage;

	private String webWidgetJavaClass;

	private ValidatorConfigData configData;

	/**
	 * Needed by export and toXSDTypeDefinition, which name the validator after the parent's class.
	 */
	private TWClassDefinitionData parent;

	public ValidatorData(TWClassDefinitionData parent)
	{
		this.parent = parent;
	}

	@Override
	public Collection<String> getPropertyNames()
	{
		Collection<String> l = super.getPropertyNames();
		l.add(TAG_CLASS_NAME);
		l.add(TAG_CONFIG_DATA);
		l.add(TAG_WEB_WIDGET_JAVA_CLASS);
		l.add(TAG_ERROR_MESSAGE);
		return l;
	}

	@Override
	public Object getPropertyValue(String propertyName)
	{
		if (TAG_CLASS_NAME.equals(propertyName))
		{
			return getClassName();
		}
		else if (TAG_CONFIG_DATA.equals(propertyName))
		{
			return getConfigData();
		}
		else if (TAG_WEB_WIDGET_JAVA_CLASS.equals(propertyName))
		{
			return getWebWidgetJavaClass();
		}
		else if (TAG_ERROR_MESSAGE.equals(propertyName))
		{
			return getErrorMessage();
		}
		return super.getPropertyValue(propertyName);
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		Object old = this.className;
		this.className = className;
		firePropertyChange(TAG_CLASS_NAME, old, className);
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		Object old = this.errorMessage;
		this.errorMessage = errorMessage;
		firePropertyChange(TAG_ERROR_MESSAGE, old, errorMessage);
	}

	public String getWebWidgetJavaClass()
	{
		return webWidgetJavaClass;
	}

	public void setWebWidgetJavaClass(String webWidgetJavaClass)
	{
		Object old = this.webWidgetJavaClass;
		this.webWidgetJavaClass = webWidgetJavaClass;
		firePropertyChange(TAG_WEB_WIDGET_JAVA_CLASS, old, webWidgetJavaClass);
	}

	/**
	 * Lazily creates config data built with -1; export and toXSDTypeDefinition read the field
	 * directly, not through this getter.
	 */
	public ValidatorConfigData getConfigData()
	{
		if (configData == null)
		{
			configData = new ValidatorConfigData(-1);
		}
		return configData;
	}

	public void setConfigData(ValidatorConfigData configData)
	{
		// Unlike the other setters, this fires no property change.
		this.configData = configData;
	}

	public void export(Element root) throws ExportImportException
	{
		try
		{
			root.addContent(ExportImportUtil.exportToElement(TAG_CLASS_NAME, className));
			root.addContent(ExportImportUtil.exportToElement(TAG_ERROR_MESSAGE, errorMessage));
			root.addContent(ExportImportUtil.exportToElement(TAG_WEB_WIDGET_JAVA_CLASS, webWidgetJavaClass));
			Validator validator = ValidatorFactory.getInstance().getValidator(configData);
			// The parent must be set and must return a class, or this step throws, which the catch
			// below wraps.
			validator.setName(parent.getTWClass().getName());
			Element configDataElement = new Element(TAG_CONFIG_DATA);
			configDataElement.addContent(validator.toXML());
			root.addContent(configDataElement);
		}
		catch(Exception e)
		{
			// Any failure, including factory or XML errors, surfaces as an ExportImportException.
			throw ExportImportException.asExportImportException(e);
		}
	}

	public void overlay(Element root) throws ExportImportException
	{
		try
		{
			// A configData331 child takes precedence; its text is used as the XML string, while
			// otherwise the configData element itself is serialized to a string.
			Element configData331 = root.getChild(TAG_CONFIG_DATA + "331");
			String configDataString;
			if(configData331==null)
			{
				Element configData = ExportImportUtil.getChildElement(root, TAG_CONFIG_DATA);
				configDataString = XMLUtilities.getXMLAsString(configData, true, true, false);
			}
			else
			{
				configDataString = configData331.getText();
			}
			SchemaReader schemaReader = new SchemaReader();
			Validator validator = schemaReader.getValidator(new StringReader(configDataString));
			// Uses the error message held before this overlay, since the message is read from root
			// only at the setErrorMessage call further down.
			validator.setErrorMessage(getErrorMessage());
			setConfigData(validator.toConfigData());
			// Class name, error message and widget class are required children here, read after
			// the config data is set.
			setClassName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_CLASS_NAME)));
			setErrorMessage(ExportImportUtil.getString(ExportImportUtil.getChildElement(root,
				TAG_ERROR_MESSAGE)));
			setWebWidgetJavaClass(ExportImportUtil.getString(ExportImportUtil.getChildElement(root,
				TAG_WEB_WIDGET_JAVA_CLASS)));
		}
		catch(Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	public Element toXSDTypeDefinition() throws ValidatorException
	{
		// Unlike export, errors are not wrapped; a ValidatorException or runtime failure reaches
		// the caller.
		Validator validator = ValidatorFactory.getInstance().getValidator(configData);
		validator.setName(parent.getTWClass().getName());
		Element configDataElement = new Element(TAG_CONFIG_DATA);
		configDataElement.addContent(validator.toXML());
		// schema -> simpleType
		return (configDataElement.getChild("schema")).getChild("simpleType");
	}

	/* package access methods */

	void setParent(TWClassDefinitionData parent)
	{
		// clone keeps the same parent, so a copy placed under another definition must be
		// re-parented through this.
		this.parent = parent;
	}

	/* Cloneable */
	public Object clone()
	{
		try
		{
			ValidatorData cloning = (ValidatorData) super.clone();
			if (this.configData != null)
			{
				// Config data is copied so the clone's validator settings can change
				// independently; the parent and the string fields are shared.
				cloning.configData = (ValidatorConfigData) this.configData.clone();
			}
			return cloning;
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException("Clone not supported. e=" + e.toString());
		}
	}

}
