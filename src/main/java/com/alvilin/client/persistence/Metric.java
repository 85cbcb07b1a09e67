/*
 * Persisted metric that adds a per-item-type configuration map, keyed by integer item type, to the
 * generated fields. export writes the superclass fields and then an xmlData element holding one
 * itemTypeConfig child per map entry; overlay reads the superclass fields back and then rebuilds
 * the map from xmlData, or empties it when xmlData is absent. clonePO copies the generated fields
 * through the superclass and then adds a clone of each configuration to the copy.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.MetricAutoGen;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.metric.MetricItemTypeConfiguration;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Metric extends MetricAutoGen
{
  public static final String TAG_ITEM_TYPE_CONFIGURATION = "itemTypeConfig";
  public static final String TAG_ITEM_TYPE = "itemType";
  public static final String TAG_XML_DATA = "xmlData";

  /**
   * loadXML and the no-xmlData branch of overlay replace this map entirely rather than merging
   * into it.
   */
  private Map<Integer, MetricItemTypeConfiguration> itemTypeConfigurations = CollectionsFactory.newHashMap();



  public Metric()
  {
    // The default unit is then assigned straight to the inherited field, not through setUnit.
    super();
    //set default metric unit type.
    unit = 4;
  }


  /**
   * {@link com.alvilin.client.persistence.common.PersistentObjectSupport#getPropertyValue(String)}
   */
  @Override
  public Object  getPropertyValue(String columnName)
  {
    // Adds no behaviour; the result is exactly the superclass value.
    return super.getPropertyValue(columnName);
  }


  /**
   * Returns null for an item type with no configuration; MetricFactory.getItemTypeConfig relies on
   * this to decide when to create one.
   */
  public MetricItemTypeConfiguration getItemTypeConfiguration(int itemType)
  {
    return itemTypeConfigurations.get(itemType);
  }


  public void setItemTypeConfiguration(int itemType, MetricItemTypeConfiguration settings)
  {
    itemTypeConfigurations.put(itemType, settings);
  }


  /**
   * Each entry becomes an itemTypeConfig element whose itemType attribute is the key in decimal,
   * e.g. 4 becomes "4"; element order follows HashMap iteration, not key order.
   */
  public void saveXML(Element parent)
  {
    for (Map.Entry<Integer, MetricItemTypeConfiguration> config : itemTypeConfigurations.entrySet())
    {
      Element configElement = new Element(TAG_ITEM_TYPE_CONFIGURATION);
      configElement.setAttribute(TAG_ITEM_TYPE, config.getKey().toString());
      config.getValue().toXML(configElement);
      parent.addContent(configElement);
    }
  }

  /**
   * A missing or non-numeric itemType attribute makes Integer.parseInt throw
   * NumberFormatException, and a repeated item type keeps the last element read.
   */
  public void loadXML(Element element)
  {
    List configElements = element.getChildren(TAG_ITEM_TYPE_CONFIGURATION);
    itemTypeConfigurations = CollectionsFactory.newHashMapToFit(configElements.size());
        
    Iterator it = configElements.iterator();
    while (it.hasNext())
    {
      Element configElement = (Element)it.next();
      int itemType = Integer.parseInt(configElement.getAttributeValue(TAG_ITEM_TYPE));
      setItemTypeConfiguration(itemType, MetricItemTypeConfiguration.fromXML(configElement));
    }
  }

  /**
   * Without xmlData the map is reset to empty, so configurations already on this metric are never
   * kept across an overlay.
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    super.overlay(element, exportImportContext);
    Element xmlData = element.getChild(TAG_XML_DATA);
    if (xmlData != null)
    {
      loadXML(xmlData);
    }
    else
    {
      itemTypeConfigurations = CollectionsFactory.newHashMap();
    }
  }

  /**
   * The xmlData element is written even when there are no configurations, so a round trip through
   * overlay always goes through loadXML.
   */
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
  {
    super.export(element, exportImportContext);
    Element xmlData = new Element(TAG_XML_DATA);
    saveXML(xmlData);
    element.addContent(xmlData);
  }

  /**
   * Entries are put into the copy's map after super.clonePO returns; a configuration that refuses
   * cloning surfaces as an AlraNoException.
   */
  public Metric clonePO() throws AlraNoException
  {
    Metric metric = (Metric) super.clonePO();

    try
    {
      Iterator it = itemTypeConfigurations.entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry entry = (Map.Entry) it.next();
        metric.itemTypeConfigurations.put((Integer)entry.getKey(), ((MetricItemTypeConfiguration)entry.getValue()).clone());
      }
    }
    catch (CloneNotSupportedException cnse)
    {
      throw AlraNoException.asAlraNoException(cnse);
    }

    return metric;
  }

        
}
