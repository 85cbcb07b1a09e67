/*
 * Tracking-data LoaderStrategy: startLoad locks the target system with a database query and
 * obtains a DataLoader from the configured DataLoaderFactory singleton. It gives that loader the
 * user id and data, records both in the inherited dataBeingLoaded and loader fields, and runs the
 * inherited doLoad. resumeLoad takes the same lock again from dataBeingLoaded before deferring to
 * the superclass. The lock SQL and loader configuration come from TWConfiguration, the JDBC
 * template from the Registry.
 */
package com.alvilin.server.tracking.dataloader;

import com.alvilin.api.tracking.LoadResult;
import com.alvilin.api.tracking.data.SystemData;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.LoaderConfig;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.tracking.PerformanceServerInstrumentations;
import com.alvilin.server.tracking.loader.LoaderStrategy;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class DataLoaderStrategy extends LoaderStrategy implements Serializable {
  private static final Logger log = Logger.getLogger(DataLoaderStrategy.class);
  private static final ConnectionFactory connectionFactory = new SpringConnectionFactory();

  static final long serialVersionUID = 5693861607224971495L;

  protected boolean getQueueValidate() {
    return false;
  }

  protected boolean getQueueStore() {
    return false;
  }

  public LoadResult startLoad(BigDecimal userid, TrackingData data)
      throws AlraNoException {
    lockSystem(data);

    DataLoader dataLoader = DataLoaderFactory.getInstance().newDataLoader();
    dataLoader.setUserid(userid);
    dataLoader.setData(data);

    // resumeLoad relocks from this field, so it has to hold the data before doLoad runs.
    dataBeingLoaded = data;

    loader = dataLoader;
    return doLoad();
  }

  public LoadResult resumeLoad() throws AlraNoException {
    lockSystem((TrackingData) dataBeingLoaded);

    return super.resumeLoad();
  }

  protected LoaderConfig getLoaderConfig() {
    return TWConfiguration.getInstance().getPerformanceServer()
        .getLoadTrackingData();
  }

  public int getQueueNumber()
  {
    return 0;
  }

  /**
   * Null data skips locking entirely; otherwise only the first system in the data, at index 0, is
   * locked by name.
   */
  private void lockSystem(final TrackingData data) {
    if (data != null) {
      // lock is done on the system name
      final SystemData systemData = data.getSystemData(0);
      lockSystemByName(systemData.getName());
    }
  }

  private static SimpleJdbcTemplate getJdbcTemplate() {
    return Registry.getInstance().getObject(
        RegistryConstants.JDBC_TEMPLATE);
  }

  private void lockSystemByName(String systemName) {
    final int instId = PerformanceServerInstrumentations.lockSystem.begin(systemName);
    try {
      // The configured statement runs with the system name as its only bind value; the returned
      // rows are not used.
      getJdbcTemplate().queryForList(
          TWConfiguration.getInstance().getPerformanceServer().getLockStatements().getSystemDataLock(),
          new Object[] { systemName }
      );
    } finally {
      PerformanceServerInstrumentations.lockSystem.end(instId);
    }
  }
}
