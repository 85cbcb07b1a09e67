package com.alvilin.tools.dbupgrade;

import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Runs upgrade work in one transaction of the server's transaction manager: committed when the
 * work ends normally, rolled back when it throws.
 */
public final class UpgradeTransactions
{
   /** Work to run in a transaction. */
   public interface Work
   {
      public void run() throws Exception;
   }

   private UpgradeTransactions()
   {
   }

   public static void runInTransaction(UpgradeContext ctx, DatabasePointer database, Work work) throws Exception
   {
      PlatformTransactionManager txManager =
            Registry.getInstance().getObject(RegistryConstants.TRANSACTION_MANAGER);
      // The default definition uses propagation REQUIRED, so the work joins a transaction already
      // bound to the thread rather than starting its own.
      TransactionStatus status = txManager.getTransaction(new DefaultTransactionDefinition());
      try
      {
         work.run();
      }
      catch (Exception e)
      {
         txManager.rollback(status);
         throw e;
      }
      catch (Error e)
      {
         txManager.rollback(status);
         throw e;
      }
      // Reached only when run returned normally. Both catch blocks rethrow, so nothing commits
      // after a rollback.
      txManager.commit(status);
   }
}
