/*
 * Keeps a String-to-String map that is written as a flat list of entry elements, each holding a
 * key child and a value child. propertiesFromXML replaces the whole map, copy builds a separate
 * map holding the same key and value strings, and the package-private accessors read and change
 * single entries.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDFromXML;
import com.alvilin.bpd.model.runtime.BPDToXML;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class BPDMetaData 
implements BPDToXML, BPDFromXML, Serializable
{
	private static final long serialVersionUID = -8507242785027384566L;
	
	private final Map data = new HashMap();
	
	/**
	 * Create an XML element with the given name.
	 */
   public Element createElement( String elementName )
   {
      return new Element(elementName);
   }
   
	public void propertiesToXML(Element element) 
	{
		//for each entry in the meta data then there will be
		//<entry>
		//  <key>abc</key>
		//  <value>def</value>
		//</entry>
		Iterator it = data.entrySet().iterator();
		// Entries are written in HashMap iteration order, which does not follow insertion order;
		// keys and values are cast to String.
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			Element ent = new Element("entry");
			element.addContent(ent);
			Element key = new Element("key");
			ent.addContent(key);
			key.addContent((String)entry.getKey());
			Element val = new Element("value");
			ent.addContent(val);
			val.addContent((String)entry.getValue());
		}
	}

	public Element toXML() throws BpmnException 
	{
		Element el = createElement ("metadata");
		propertiesToXML(el);
		return el;
	}

	public void propertiesFromXML(Element element) throws BpmnException 
	{
		//for each entry in the meta data then there will be
		//<entry>
		//  <key>abc</key>
		//  <value>def</value>
		//</entry>
		data.clear();
		// The map was cleared just before, so it ends up holding only the entries of this element;
		// a repeated key keeps the last value read.
		List elements = element.getChildren("entry");
		Iterator it = elements.iterator();
		while(it.hasNext())
		{
			Element el = (Element)it.next();
			Element key = el.getChild("key");
			Element value = el.getChild("value");
			// An entry without a key or value child makes getChild return null, and getText then
			// throws NullPointerException.
			data.put(key.getText(), value.getText());
		}
	}

	BPDMetaData copy()
	{
		BPDMetaData copy = new BPDMetaData();
		Iterator it = data.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			copy.data.put(entry.getKey(), entry.getValue());
		}
		return copy;
	}
	
	void setValue(String key, String value)
	{
		data.put(key, value);
	}
	
	String getValue(String key)
	{
		return (String)data.get(key);
	}

	String removeValue(String key)
	{
		return (String)data.remove(key);
	}

	boolean isEmpty()
	{
		return data.isEmpty();
	}
}
