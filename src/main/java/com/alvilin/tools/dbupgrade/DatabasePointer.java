package com.alvilin.tools.dbupgrade;

/**
 * Names one of the two databases an upgrade works on. Each has its own row in the schema version
 * table, keyed by {@link #getSchemaKey()}.
 */
public enum DatabasePointer
{
   ProcessServerDatabase("ProcessServer", "Process Server database"),
   PerfServerDatabase("PerformanceServer", "Performance Data Warehouse database");

   /**
    * This value is stored in the SCHEMA_KEY column. If it is renamed, the old row is no longer
    * found and the version reads as null.
    */
   private final String schemaKey;
   private final String displayName;

   private DatabasePointer(String schemaKey, String displayName)
   {
      this.schemaKey = schemaKey;
      this.displayName = displayName;
   }

   /** The key of this database's row in the schema version table. */
   public String getSchemaKey()
   {
      return schemaKey;
   }

   public String toString()
   {
      return displayName;
   }
}
