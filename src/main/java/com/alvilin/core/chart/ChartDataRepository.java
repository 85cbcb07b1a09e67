package com.alvilin.core.chart;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ChartDataRepository
{
	/**
	 * Two minutes in milliseconds: 2 * 60 * 1000 = 120000. Entries older than this are dropped on
	 * the next retrieveData call.
	 */
	private static long DATA_TIMEOUT = 2 * 60 * 1000;
	
	private static long _chartIdCounter = 0;
	
	private static Map<BigDecimal, ChartRepositoryStore> _chartDataStore = CollectionsFactory.newHashMap();
	
	private static final Category logCat = Logger.getLogger(ChartDataRepository.class.getName());
	
	/**
	 * Generate a new unique chart data ID.
	 */
	public static synchronized long getNextChartDataId()
	{
		return _chartIdCounter++;
	}
	
	/**
	 * Store the specified chart data under the specified ID.
	 */
	public static synchronized long storeData(long id, ChartDisplayData data)
	{
		// Keys are BigDecimal built from the long, so lookups must also wrap the id the same way.
		// Storing under an existing id replaces the earlier data and restarts its clock.
		_chartDataStore.put(new BigDecimal(id), new ChartRepositoryStore(data));
		
		return id;
	}

	/**
	 * Retrieve the specified chart data by id, and
	 * remove the stored data from the repository.
	 */
	public static synchronized ChartDisplayData retrieveData(long id)
	{
		ChartRepositoryStore crs = _chartDataStore.get(new BigDecimal(id));
		ChartDisplayData ret = null;
		if (crs != null)
		{
			_chartDataStore.remove(new BigDecimal(id));
			ret = crs.chartData;
		}

		//-- remove expired entries
		
		Iterator<ChartRepositoryStore> i = _chartDataStore.values().iterator();
		while (i.hasNext())
		{
			ChartRepositoryStore entry = i.next();
			
			if (entry == null)
				continue;
			
			if (entry.shouldRemove())
			{
				logCat.warn("Chart data (" + entry.chartData + ") was not displayed, though the chart containing it called chart.display(). "
						+ "If this happens often, it is likely that a process is misusing chart objects and this might cause memory problems.");
				
				// Removing through the iterator is required; removing from the map directly during
				// the loop would throw ConcurrentModificationException.
				i.remove();
			}
		}  //-- end loop for expired entries
		
		return ret;
	}  //-- end method retrieveData

	public static class ChartRepositoryStore
	{
		ChartDisplayData chartData; 
		long timeStamp;
		
		public ChartRepositoryStore(ChartDisplayData chartData)
		{
			this.chartData = chartData;
			this.timeStamp = System.currentTimeMillis();
		} 
		
		public boolean shouldRemove()
		{
			// Strictly greater, so an entry exactly DATA_TIMEOUT old is kept.
			return System.currentTimeMillis() - timeStamp > DATA_TIMEOUT;
		}
	}  //-- end class ChartRepositoryStore
}  //-- end class ChartDataRepository
