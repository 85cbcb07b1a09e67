package com.alvilin.server.ejb.pk;

import com.alvilin.client.delegate.PKGeneratorDelegate;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.CoreBean;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * Provides {@link PKGeneratorDelegate} functionality for the application database
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.pk.PKGeneratorBean")
public class PKGeneratorCore implements PKGeneratorDelegate {

  private static final Logger log = Logger.getLogger(PKGeneratorCore.class);

  /**
   * Maximum number of attempts to get a new block of primary keys
   */
  private static final int MAX_TRIES = 13;

  private static final int START_PK = 1;

  private final SimpleJdbcTemplate jdbc;

  public PKGeneratorCore(SimpleJdbcTemplate jdbc) {
    this.jdbc = jdbc;
  }

  /**
   * Default PK is 1.
   * @param tableName table to get the key for
   * @return the start pk
   */
  private int getStartPK(String tableName) {
    return START_PK;
  }

  /**
   * @see com.alvilin.client.delegate.PKGeneratorDelegate#getNextHigh(String, int)
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public BigDecimal getNextHigh(final String tableId, final int blockSize) throws AlraNoException {
    // Reserves a block of keys for tableId and returns the new high key; the caller owns keys up
    // to that value.
    if (log.isDebugEnabled()) {
      log.debug("getNextHigh(" + tableId + ", " + blockSize + ")");
    }
    BigDecimal pk;
    int numTries = 0;
    // Each attempt runs in its own REQUIRES_NEW transaction, so a failed attempt rolls back alone
    // and the loop can retry, up to MAX_TRIES times.
    while (numTries++ < MAX_TRIES) {
      try {
        pk = ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<BigDecimal, AlraNoException>() {

          public BigDecimal call() throws AlraNoException {
            BigDecimal highKey = null;
            try {
              highKey = jdbc.queryForObject("select high_key from lsw_pri_key where table_id=?",
                  BigDecimal.class, tableId);
            }
            catch (IncorrectResultSizeDataAccessException e) {
              // no row for the table; we're going to use null
            }
            // if we found a value for the table, claim a block of keys and return them
            if (highKey != null) {
              // Example: high_key 1000 and blockSize 50 store and return 1050.
              BigDecimal newHighKey = highKey.add(BigDecimal.valueOf(blockSize));
              int affected = jdbc.update("update lsw_pri_key set high_key = ? where table_id = ? and high_key = ?",
                  newHighKey, tableId, highKey);
              // Any row count other than 1 throws, which rolls back this attempt and leads to
              // another try.
              if (affected == 1)
                return newHighKey;
              throw new IncorrectResultSizeDataAccessException(1, affected);
            }
            else {
              // else, this is the first request ever for this table, so take START_PK as the pk and add blockSize
              BigDecimal newHighKey = BigDecimal.valueOf(getStartPK(tableId) + blockSize);
              // If another caller inserts the same table_id first, this insert fails and the next
              // try reads that row instead.
              int affected = jdbc.update("insert into lsw_pri_key (table_id, high_key) values (?, ?)",
                tableId, newHighKey);
              if (affected == 1)
                return newHighKey;
              throw new IncorrectResultSizeDataAccessException(1, affected);
            }
          }
        });
        if (pk != null) {
          return pk;
        }
      }
      catch (Exception e) {
        // Failures are logged and swallowed so the loop keeps trying; only after all tries does
        // the method throw.
        log.error("Exception in pk loop " + e, e);
      }
    }
    throw new AlraNoRuntimeException("Cannot calculate next primary key");
  }
}
