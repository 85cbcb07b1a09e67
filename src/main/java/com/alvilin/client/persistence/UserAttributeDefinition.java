/*
 * Describes one user attribute: where its values are stored, where allowed values come from, and
 * an ordered list of allowed values (UserAttributeDefValue). The int constants are codes that are
 * compared with the BigDecimal storage source and values source fields through intValue(). The
 * value list can be reordered by swapping seq numbers, searched by value or by ID, and written to
 * and read from XML. On export, a userAttributeValues element holding one userAttributeValue child
 * per value follows the superclass content, and overlay reads that same structure back.
 * UserAttributeFactory.save relies on isPredefinedValueList and findValueByValue.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.UserAttributeDefinitionAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class UserAttributeDefinition extends UserAttributeDefinitionAutoGen 
{
    //tagname for xml user attribute value
    public static final String USER_ATTRIBUTE_VALUE_TAG = "userAttributeValue";
    //tagname for xml user attribute values
    public static final String USER_ATTRIBUTE_VALUES_TAG = "userAttributeValues";
	
	//The attribute value is stored by the Alrano People Manager.
	public static final int STORAGE_SOURCE_ALRANO_PEOPLE_MANAGER = 0;
	//Attribute values come from an external attribute provider.
	public static final int STORAGE_SOURCE_EXTERNAL_PROVIDER = 1;
	//Attribute values come from a Alrano service.
	public static final int STORAGE_SOURCE_ALRANO_SERVICE = 2;
	
	//The data source is AlraNo
	public static final int STORAGE_PROVIDER_ALRANO = 0;
	//The data source is the default LDAP server.
	public static final int STORAGE_PROVIDER_DEFAULT_LDAP_SERVER = 1;
	
	/**
	 * Codes for getValuesSource: isPredefinedValueList tests for VALUES_SOURCE_LIST, and
	 * UserAttributeDefinitionFactory starts every new definition at VALUES_SOURCE_ANY_ALLOWED.
	 */
	public static final int VALUES_SOURCE_ANY_ALLOWED = 0;
	public static final int VALUES_SOURCE_ALRANO_SERVICE = 1;
	public static final int VALUES_SOURCE_LIST = 2;
	
	/**
	 * Integer convenience overload that converts to the BigDecimal property, so a null argument
	 * clears the property instead of failing on unboxing.
	 */
	public void setStorageProvider(Integer storageProvider)
	{
		if(storageProvider != null)
		{
			setStorageProvider(BigDecimal.valueOf(storageProvider));
		}
		else
		{
			// The cast selects the BigDecimal overload; a bare null would be ambiguous between the
			// two overloads and would not compile.
			setStorageProvider((BigDecimal)null);
		}
	}
	
	public void setUserAttributeDefValues(List userAttributeDefValues)
	{	
		this.userAttributeDefValues = userAttributeDefValues;
		// The list is replaced as a whole, so removals recorded against the previous list no
		// longer apply.
		removed_userAttributeDefValues = null; //cancel removals
	}
	
	//Returns the value list directly instead of going through the default property lookup
	public Object getPropertyValue(String propertyName)
	{
		if("userAttributeDefValues".equals(propertyName))
		{
			return getUserAttributeDefValues();
		}
		else
		{
			return super.getPropertyValue(propertyName);
		}
	}
	
	/**
	 * Orders values by ascending seq. With it, compare(value, test) > 0 means test sits below
	 * value, so moveUserAttributeDefValueUp looks for the largest seq that is still smaller than
	 * the moved value's seq.
	 */
	private static final Comparator decSequenceComparator = new Comparator()
	{
		public int compare(Object value1, Object value2)
		{
			int seq1 = ((UserAttributeDefValue)value1).getSeq().intValue();
			int seq2 = ((UserAttributeDefValue)value2).getSeq().intValue();
			return seq1 - seq2;
		}
	};
	/**
	 * Reverse of the comparator above: compare(value, test) > 0 means test has a higher seq, and
	 * compare(pair, test) < 0 prefers the smaller of two higher seqs, so the moved value swaps
	 * with its nearest successor.
	 */
	private static final Comparator incSequenceComparator = new Comparator()
	{
		public int compare(Object value1, Object value2)
		{
			int seq1 = ((UserAttributeDefValue)value1).getSeq().intValue();
			int seq2 = ((UserAttributeDefValue)value2).getSeq().intValue();
			return seq2 - seq1;
		}
	};
	
	public void moveUserAttributeDefValueUp(UserAttributeDefValue value)
	{
		changeUserAttributeDefValueSeq(value, decSequenceComparator, decSequenceComparator);
	}
	
	public void moveUserAttributeDefValueDown(UserAttributeDefValue value)
	{
		changeUserAttributeDefValueSeq(value, incSequenceComparator, incSequenceComparator);
	}
	
	/**
	 * Scans every value for the closest neighbour on the chosen side and swaps seq numbers with
	 * it. Example with seqs 1, 3, 5 when moving the value at 5 up: the candidates are 1 and 3, 3
	 * wins, so the moved value gets 3 and the other gets 5. Values with an equal seq, including
	 * the moved value itself, compare as 0 and are never picked.
	 */
	private void changeUserAttributeDefValueSeq(UserAttributeDefValue value, Comparator measureBoundry1, Comparator measureBoundry2)
	{
		UserAttributeDefValue pair = null;
		for(Iterator iter = getUserAttributeDefValues().iterator(); iter.hasNext(); )
		{
			UserAttributeDefValue test = (UserAttributeDefValue)iter.next();
			if(measureBoundry1.compare(value, test) > 0)
			{
				if(pair == null)
				{
					pair = test;
				}
				else
				{
					if(measureBoundry2.compare(pair, test) < 0)
					{
						pair = test;
					}
				}
			}
		}
		// With no neighbour on that side, such as moving the first value up, nothing changes.
		if(pair != null)
		{
			BigDecimal seq = value.getSeq();
			value.setSeq(pair.getSeq());
			pair.setSeq(seq);
		}
	}
	
	/**
	 * True only for attributes stored by the people manager whose values are picked from the
	 * definition's list. In that case save links a user attribute to a value ID instead of keeping
	 * free text.
	 */
	public boolean isPredefinedValueList()
	{
		return getStorageSource().intValue() == STORAGE_SOURCE_ALRANO_PEOPLE_MANAGER && getValuesSource().intValue() == VALUES_SOURCE_LIST;
	}
	
	/**
	 * Linear scan comparing value strings; returns the first match, or null when none matches.
	 */
	public UserAttributeDefValue findValueByValue(UserAttributeDefValue filter)
	{
		for(UserAttributeDefValue value : getUserAttributeDefValues())
		{
			if(value.getValue().equals(filter.getValue()))
			{
				return value;
			}
		}
		return null;
	}
	
	/**
	 * Linear scan by ID; returns the first match, or null.
	 */
	public UserAttributeDefValue findValueById(ID<POType.UserAttributeDefinitionValue> id)
	{
		for(UserAttributeDefValue value : getUserAttributeDefValues())
		{
			if(value.getId().equals(id))
			{
				return value;
			}
		}
		return null;
	}
	
	//To be used in exporting UserAttributeDefValue
	public void export(Element elem, ExportImportContext exportImportContext)
		throws ExportImportException
	{
		// The superclass properties are written first, then one userAttributeValues element is
		// appended; it is empty when there are no values.
		super.export(elem, exportImportContext);
		try
		{
			List<UserAttributeDefValue> values = getUserAttributeDefValues();
			Element attributeValues = new Element(UserAttributeDefinition.USER_ATTRIBUTE_VALUES_TAG);
			elem.addContent(attributeValues);
			for(UserAttributeDefValue value : values)
			{
				Element attributeValue = new Element(UserAttributeDefinition.USER_ATTRIBUTE_VALUE_TAG);
				value.export(attributeValue, exportImportContext);
				attributeValues.addContent(attributeValue);
			}
			
		}
		catch(Exception bde)
		{
			// Any failure, including one from a value's own export, reaches the caller as an
			// ExportImportException.
			throw ExportImportException.asExportImportException(bde);
		}
	}
	
	
	//To do overlay for userAttributeDefValues
	public void overlay(Element elem, ExportImportContext exportImportContext)
		throws ExportImportException
	{
		// Each userAttributeValue child gets a fresh object from addUserAttributeDefValue that is
		// then overlaid from the element. No existing value is looked up or matched.
		super.overlay(elem, exportImportContext);
		// A definition element without a values element only gets the superclass overlay.
		if(elem.getChild(UserAttributeDefinition.USER_ATTRIBUTE_VALUES_TAG) != null)
		{
			Element valuesElement = ExportImportUtil.getChildElement(elem, UserAttributeDefinition.USER_ATTRIBUTE_VALUES_TAG);
			List values = valuesElement.getChildren(UserAttributeDefinition.USER_ATTRIBUTE_VALUE_TAG);
			if(values != null)
			{
				for (int i = 0; i < values.size(); i++) 
				{
					UserAttributeDefValue value = addUserAttributeDefValue();
					value.overlay((Element)values.get(i), exportImportContext);
				}
			}
		}
		
	}
}
