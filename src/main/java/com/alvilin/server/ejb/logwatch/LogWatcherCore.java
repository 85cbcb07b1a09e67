package com.alvilin.server.ejb.logwatch;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.LogWatcherDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.LogWatcherLogConfig;
import com.alvilin.server.CoreBean;
import com.alvilin.utility.spring.TransactionType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * Links this core to LogWatcherBean, which forwards every remote call here.
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.logwatch.LogWatcherBean")
public class LogWatcherCore implements LogWatcherDelegate {
  private static final Category logCat =
         Logger.getLogger(LogWatcherCore.class.getName());
  /**
   * Both fields stay null until the first request, which fills them from the server configuration.
   * After that the configuration is not read again.
   */
  private Map<String,String> possibleLogs = null;
  private List<String> logNames = null;

  public LogWatcherCore() {}

  /**
   * Builds the log-name to file-name map and the ordered name list from configuration. A null
   * config array leaves both empty, so every later getLogTail call throws. A repeated name keeps
   * the last file name in the map but appears twice in logNames.
   */
  private void initLogWatcher() {
    final LogWatcherLogConfig[] logConfig =
            TWConfiguration.getInstance().getServer().getLogWatcher().getLog();
    possibleLogs = CollectionsFactory.newHashMap();
    logNames = new Vector<String>();
    if (logConfig != null) {
      for (int i = 0; i < logConfig.length; i++) {
        possibleLogs.put(logConfig[i].getName(), logConfig[i].getFileName());
        logNames.add(logConfig[i].getName());
      }
    }
  }

  /**
   * Returns the specified tail of a log file.
   */
  @TransactionType(propagation=Propagation.NOT_SUPPORTED)
  public String[] getLogTail(final String logName, final String searchFor, final int lines)
         throws AlraNoException {

    // set up initial list the first time we make a request
    if (possibleLogs==null) { initLogWatcher(); }

    // look up filename corresponding to the specified name
    if (possibleLogs.get(logName) == null) {
      // Only names listed in the configuration can be read. Callers cannot pass an arbitrary path.
      throw new AlraNoException("Illegal log name "+logName);
    }
    final String logFile = possibleLogs.get(logName);
    if(logCat.isDebugEnabled()){
      logCat.debug("File: "+logFile);
    }

    final File fd = new File(logFile);
    return getTail(fd,searchFor,lines);
  }

  /**
   * Returns all log names.
   */
  @TransactionType(propagation=Propagation.NOT_SUPPORTED)
  public String[] getAllLogs() throws AlraNoException {

    // set up initial list the first time we make a request
    if (possibleLogs==null) { initLogWatcher(); }

    // Returns names in configuration order. If no logs are configured, the result is an empty
    // array.
    return logNames.toArray(new String[0]);
  }

  /**
   * General logic for reading and filtering a log file.
   */
  private String[] getTail(final File fd, final String searchFor, final int lines) {
    // Returned when nothing non-empty matched, or when reading failed. The message includes the
    // file path.
    String[] emptyRet = new String[]{"Empty logfile or result ("+fd+")"};
    boolean foundSomething = false;
    String[] ret = emptyRet;
    try {
      final BufferedReader in = new BufferedReader(new FileReader(fd));
      try {
        // A ring buffer of the last `lines` entries. `cur` is the next slot to write and wraps to
        // 0 once it reaches `lines`.
        final String[] buffer = new String[lines];
        String line = null;
        int cur = 0;
        if (searchFor == null) {
          // to make things faster, go back a goodly amount down the file
          int min = lines > 10 ? (lines * 512) : 8192;
          if (fd.length() > min) { in.skip(fd.length() - min); }
        }
        while ((line = in.readLine()) != null) {
          // With a filter, the whole file is scanned and only lines containing searchFor are kept.
          if (searchFor != null && line.indexOf(searchFor) < 0) continue;
          buffer[cur++] = line;
          if (!line.equals("")) {
            foundSomething = true;
          }
          if (cur >= lines) {
            cur = 0;
          }
        }
        // must adjust index for looping after last increment inside while()
        // below
        cur--;
        // make the ordering of output lines correct 
        ret = new String[lines];
        int retCur = cur;
        int i = 0;
        // Copies backwards from the newest entry, so ret[0] is the most recent line. Slots never
        // filled stay null when fewer than `lines` matched.
        while (i<lines) {
	        // assure we stay within buffer bounds
	        if (retCur < 0) retCur = lines-1;
          ret[i++] = buffer[retCur--];
        }
      } finally { in.close(); }
    } catch (Exception e) {
      // Any read error is logged and swallowed. The caller then gets emptyRet, unless lines were
      // found before the failure.
      logCat.error("Exception in getTail", e);
    }
    // only non-empty lines count as a result
    if (foundSomething) {
      return ret;
    } else {
      return emptyRet;
    }
  }
}
