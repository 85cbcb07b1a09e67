/*
 * Stores and fetches the binary content of managed assets through JDBC, using SQL taken from
 * server configuration. addFile opens a local file and hands it to addStream, which inserts the
 * bytes under the asset's UUID. When no UUID is given, addStream creates one and also sets it and
 * the length on the asset. addFileAndSave then saves the asset through ManagedAssetFactory. The
 * getAssetData overloads find the asset by name or key and read its bytes, serving repeat requests
 * from a static cache of up to 100 entries keyed by asset UUID and filling that cache on each
 * database read.
 */
package com.alvilin.server.core;

import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAsset.AssetData;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.cache.FIFOCache;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.RegistryConstants;
import com.alvilin.utility.db.QueryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ManagedAssetHelper 
{
  private final static Logger logger = Logger.getLogger(ManagedAsset.class);

  private static int MAX_CACHE_SIZE = 100;

  /**
   * This holds raw bytes per asset UUID, and each cache hit wraps them in a new AssetData for the
   * asset passed in.
   */
  private static Map<TWUUID, byte[]> cache =
  	FIFOCache.createFIFOCache(MAX_CACHE_SIZE, true);


  public static TWUUID addFile(ManagedAsset asset, String path)
    throws AlraNoException
  {
    // Passing a null UUID makes addStream allocate a new one and record it on the asset.
    return addFile(asset, null, path);
  }
  
  /**
   * Add a file to a asset object.
   * @param asset
   * @param uuid
   * @param path
   * @return assetUuid for the asset
   * @throws AlraNoException
   */
  public static TWUUID addFile(ManagedAsset asset, TWUUID uuid, String path)
      throws AlraNoException
  {
    if (path==null)
    {
    	logger.error("Tried to add a new file with a null name");
    	throw new AlraNoException("null path is invalid");
    }
	  
    File file = new File(path);
    InputStream input;
    try
    {
      input = new FileInputStream(file);
    }
    catch (FileNotFoundException e)
    {
    	logger.error("Unable to find file to add. Path: " + path, e);
        throw new AlraNoException("Unable to find file to add. Path: " + path, e);
    }
    
    if (input == null) {
      logger.error("Unable to open file to be added. Path: " + path);
      throw new AlraNoException("Unable to open file to be added. Path: " + path);
    }
    
    TWUUID twuuid;
    try 
    {
      // The file length is handed on as the stream length, and addStream casts it to int when
      // binding the stream.
      twuuid = addStream(asset, uuid, input, file.length());
    }
    finally
    {
      // Closing in finally releases the file whether the insert succeeds or fails. A close failure
      // is thrown as AlraNoException, and that replaces any exception already propagating from
      // addStream.
      try 
      {
        input.close();
      }
      catch (Exception e)
      {
        logger.error("Unable to close file. Path: " + path, e);
        throw new AlraNoException("Unable to close file. Path: " + path, e);
      }
    }
    return twuuid;
  }
  
  public static TWUUID addStream(ManagedAsset asset, TWUUID assetUUID, final InputStream input, final long length) 
    throws AlraNoException
  {
    SimpleJdbcTemplate jdbcTemplate = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    final String uuid;
    TWUUID result = assetUUID;
    // With a supplied UUID the asset object is left untouched, so only a data row is inserted
    // under that UUID.
    if (assetUUID == null)
    {
      result = TWUUID.newUUID();
      asset.setAssetUuid(result);
      asset.setLength(length);
      uuid = TWUUID.getDBValue(asset.getAssetUuid());
    }
    else
    {
      uuid = TWUUID.getDBValue(assetUUID);
    }
    String insert = TWConfiguration.getInstance().getServer().getManagedAssetConfig().getInsertManagedAssetDataSql();
    // Parameter 1 is the UUID in database form and parameter 2 is the content stream with its
    // length.
    jdbcTemplate.getJdbcOperations().update(insert, new PreparedStatementSetter() {

      public void setValues(PreparedStatement statement)
        throws SQLException
      {
        statement.setObject(1, uuid);
        try
        {
          QueryUtil.setBinaryStream(2, statement, input, (int)length);
        }
        catch (IOException e)
        {
          // setValues may throw only SQLException, so the IOException is wrapped, and Spring's
          // JDBC template then translates it into a DataAccessException.
          throw new SQLException(e);
        }
      }

    });
    return result;
  }
  
  public static void addFileAndSave(VersioningContext context, ManagedAsset asset, String path)
      throws AlraNoException
  {
    // This must run before save, so the asset carries the newly assigned UUID and length when it
    // is persisted.
    addFile(asset, path);
    ManagedAssetFactory factory = ManagedAssetFactory.getInstance();
    factory.save(context, asset);
  }
  
  public static AssetData getAssetData(VersioningContext context, String assetName) throws AlraNoException
  {
    ManagedAsset asset = ManagedAssetFactory.getInstance().findByName(context, assetName);
    return getAssetData(asset);
  }
  
  public static AssetData getAssetData(VersioningContext context, ID<POType.ManagedAsset> assetId) throws AlraNoException
  {
    ManagedAsset asset = ManagedAssetFactory.getInstance().findByPrimaryKey(context, assetId);
    return getAssetData(asset);
  }
  
  public static AssetData getAssetData(VersioningContext context, Reference<POType.ManagedAsset> assetId) throws AlraNoException
  {
    ManagedAsset asset = ManagedAssetFactory.getInstance().findByPrimaryKey(context, assetId);
    return getAssetData(asset);
  }
  
  public static AssetData getAssetData(final ManagedAsset asset) 
    throws AlraNoException
  {
    // A hit skips the database entirely, and the cached bytes are not checked against the stored
    // row.
    if (cache.containsKey(asset.getAssetUuid()))
    {
    	logger.debug("Reading AssetData from cache: " + asset.getAssetUuid() + ". Cache size is " + cache.size());
    	return new AssetData(cache.get(asset.getAssetUuid()), asset);
    }

    String retrieve = TWConfiguration.getInstance().getServer().getManagedAssetConfig().getRetrieveManagedAssetDataSql();
    SimpleJdbcTemplate jdbcTemplate = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    return (AssetData)jdbcTemplate.getJdbcOperations().query(
      retrieve,
      new Object[] { TWUUID.getDBValue(asset.getAssetUuid()) },
      new ResultSetExtractor()
    {
      public Object extractData(ResultSet rs)
        throws SQLException, DataAccessException
      {
        // With no row the method returns null and caches nothing, so a later call queries again.
        if (!rs.next())
          return null;
        byte[] bytes = rs.getBytes(1);
		logger.debug("Adding AssetData to cache: " + asset.getAssetUuid() + ". Cache size is " + cache.size());
        // Caching here lets later reads of the same UUID skip the query, including the JAR rereads
        // done by ManagedAssetClassLoader.
        cache.put(asset.getAssetUuid(), bytes);
        return new AssetData(bytes, asset);
      }
    });
  }
}
