/*
 * Converts between the one-letter asset type codes stored on a persisted asset and the AssetType
 * enum, using two static lookup maps that the static initializers fill before any instance is
 * used. getAssetType and setAssetType work on the inherited type-code field through these maps,
 * and the static helpers do the same for callers that only hold a code or a type. It also supplies
 * UTF-8 as the fallback character encoding and wraps an asset's raw bytes, together with the
 * asset, in AssetData.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ManagedAssetAutoGen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ManagedAsset extends ManagedAssetAutoGen
{

  /**
   * Display names are not unique: LIB, JAR and JAVASCRIPT all report "Server File", so getName
   * cannot be used to tell those three apart.
   */
  public enum AssetType
  {
    WEB("Web File"),
    LIB("Server File"),
    JAR("Server File"),
    JAVASCRIPT("Server File");

    private String name;

    private AssetType(String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }
  }

  public static final String WEB_ASSET_CODE = "W";
  public static final String LIB_ASSET_CODE = "L";
  public static final String JAR_ASSET_CODE = "J";
  public static final String JAVASCRIPT_ASSET_CODE = "S";
  
  /**
   * Code-to-type table behind getAssetType and getAssetTypeForString; a code that is not one of
   * the four constants, or null, looks up as null.
   */
  protected final static Map<String, AssetType> assetCodeMap = new HashMap<String, AssetType>();

  public static final String DEFAULT_CHAR_ENCODING = "UTF-8";

  static
  {
    assetCodeMap.put(WEB_ASSET_CODE, AssetType.WEB);
    assetCodeMap.put(LIB_ASSET_CODE, AssetType.LIB);
    assetCodeMap.put(JAR_ASSET_CODE, AssetType.JAR);
    assetCodeMap.put(JAVASCRIPT_ASSET_CODE, AssetType.JAVASCRIPT);
  }
  
  /**
   * Reverse of assetCodeMap, keyed by enum, used by setAssetType and getStringForAssetType; both
   * maps must be kept in step when a type is added.
   */
  protected final static Map<AssetType, String> assetTypeMap = new EnumMap<AssetType, String>(AssetType.class);
  
  static
  {
    assetTypeMap.put(AssetType.WEB, WEB_ASSET_CODE);
    assetTypeMap.put(AssetType.LIB, LIB_ASSET_CODE);
    assetTypeMap.put(AssetType.JAR, JAR_ASSET_CODE);
    assetTypeMap.put(AssetType.JAVASCRIPT, JAVASCRIPT_ASSET_CODE);
  }
  

  /**
   * Falls back to UTF-8 only when no encoding is stored on the asset.
   */
  public String getCurrentOrDefaultEncoding()
  {
    return getCharEncoding() != null ? getCharEncoding() : DEFAULT_CHAR_ENCODING;
  }

  public static class AssetData
  {
    private ManagedAsset asset;
    private byte[] data;
    private ByteArrayInputStream stream;

    public AssetData(byte[] bytes, ManagedAsset asset)
    {
      this.data = bytes;
      this.asset = asset;
    }

    /**
     * The stream is built on first call and the same instance is returned afterwards, so a later
     * caller gets it at whatever position the previous reader left it.
     */
    public InputStream getStream()
    {
      if (stream == null)
      {
        stream = new ByteArrayInputStream(data);
      }
      return stream;
    }

    public long getLength()
    {
      return data.length;
    }

    public byte[] getData()
    {
      return data;
    }

    public ManagedAsset getAsset()
    {
      return asset;
    }
  }

  /**
   * Returns null when the stored code has no entry in assetCodeMap.
   */
  public AssetType getAssetType()
  {
    return assetCodeMap.get(getAssetTypeCode());
  }
  
  public void setAssetType(AssetType type)
  {
    super.setAssetTypeCode(assetTypeMap.get(type));
  }
  
  public static AssetType getAssetTypeForString(String type) {
    return assetCodeMap.get(type);
  }
  
  public static String getStringForAssetType(AssetType type) {
    return assetTypeMap.get(type);
  }

}
