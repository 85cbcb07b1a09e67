/*
 * Extends the generated managed-asset data access class with two overrides. One builds the version
 * summary as XML that records only the asset type code. The other turns a
 * FindByManagedAssetTypeFilter into column equality conditions for find, and passes any other
 * filter to the superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByManagedAssetTypeFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.ManagedAssetDAOAutoGen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ManagedAssetDAO extends ManagedAssetDAOAutoGen
{
  public ManagedAssetDAO()
  {
    super();
  }

  public ManagedAssetDAO(SimpleJdbcTemplate jdbc)
  {
    super(jdbc);
  }

  /**
   * Builds an asset element and adds assetTypeCode only when the code is non-null, so a null code
   * yields an element with no attributes.
   */
  protected String getXMLStringForPOVersionSummary(ManagedAsset po)
  {
    Element xml = new Element("asset");
    if(po.getAssetTypeCode() != null)
    {
      xml.setAttribute("assetTypeCode", po.getAssetTypeCode());
    }
    return XMLUtilities.getXMLAsString(xml, false, false, true);
  }

  public List<ManagedAsset> findByFilter(Filter filter)
      throws AlraNoException
  {
    if (filter instanceof FindByManagedAssetTypeFilter)
    {
      FindByManagedAssetTypeFilter assetFilter = (FindByManagedAssetTypeFilter) filter;
      // Keys are column names. The asset type is always put, even when null, while mime type and
      // name narrow the query only when set; for example, a filter with type and name but no mime
      // type gives two conditions.
      Map<String, Object> wheres = new HashMap<String, Object>();

      wheres.put("ASSET_TYPE_CODE", assetFilter.getAssetType());

      if (assetFilter.getMimeType() != null)
      {
        wheres.put("MIME_TYPE", assetFilter.getMimeType());
      }

      if (assetFilter.getName() != null)
      {
        wheres.put("NAME", assetFilter.getName());
      }

      return find(wheres);
    }

    return super.findByFilter(filter);
  }
}
