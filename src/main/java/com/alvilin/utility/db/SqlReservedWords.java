/*
 * Holds a fixed set of upper-case reserved words drawn from several SQL dialects and answers
 * whether a given word is one of them, ignoring case and surrounding whitespace.
 */
package com.alvilin.utility.db;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Words reserved in the SQL dialects the program supports, which cannot be used unquoted as
 * identifiers.
 */
public class SqlReservedWords
{
    /**
     * Every entry is upper case and the set is not changed after class initialization, so a lookup
     * only needs the word normalized the same way.
     */
    private static final Set<String> WORDS = new HashSet<String>(Arrays.asList(
        "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUTHORIZATION", "BACKUP", "BEGIN", "BETWEEN", "BREAK", "BROWSE",
        "BULK", "BY", "CASCADE", "CASE", "CAST", "CHECK", "CHECKPOINT", "CLOSE", "CLUSTERED", "COALESCE", "COLLATE", "COLUMN",
        "COMMIT", "COMPUTE", "CONSTRAINT", "CONTAINS", "CONTINUE", "CONVERT", "CREATE", "CROSS", "CURRENT", "CURRENT_DATE",
        "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER", "CURSOR", "DATABASE", "DATE", "DEALLOCATE", "DECLARE", "DEFAULT",
        "DELETE", "DENY", "DESC", "DISTINCT", "DISTRIBUTED", "DO", "DOUBLE", "DROP", "ELSE", "END", "ESCAPE", "EXCEPT", "EXEC",
        "EXECUTE", "EXISTS", "EXIT", "FALSE", "FETCH", "FILE", "FOR", "FOREIGN", "FREETEXT", "FROM", "FULL", "FUNCTION", "GOTO",
        "GRANT", "GROUP", "HAVING", "IDENTITY", "IF", "IN", "INDEX", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "KEY",
        "KILL", "LEADING", "LEFT", "LEVEL", "LIKE", "LIMIT", "LOCK", "MERGE", "MINUS", "MODE", "NATIONAL", "NOT", "NULL",
        "NULLIF", "NUMBER", "OF", "OFF", "OFFSET", "ON", "ONLY", "OPEN", "OPTION", "OR", "ORDER", "OUTER", "OVER", "PERCENT",
        "PLAN", "PRIMARY", "PRINT", "PRIOR", "PROCEDURE", "PUBLIC", "RAW", "READ", "REFERENCES", "RESTRICT", "RETURN", "RETURNING",
        "REVOKE", "RIGHT", "ROLLBACK", "ROW", "ROWID", "ROWNUM", "ROWS", "RULE", "SAVE", "SCHEMA", "SELECT", "SESSION_USER",
        "SET", "SIZE", "SOME", "START", "SYSDATE", "SYSTEM_USER", "TABLE", "THEN", "TIME", "TIMESTAMP", "TO", "TOP", "TRAILING",
        "TRAN", "TRANSACTION", "TRIGGER", "TRUE", "TRUNCATE", "UID", "UNION", "UNIQUE", "UPDATE", "USER", "USING", "VALUES",
        "VARCHAR", "VIEW", "WHEN", "WHERE", "WHILE", "WINDOW", "WITH"));

    /**
     * Null gives false; otherwise the word is trimmed and upper-cased before lookup, e.g. " Select
     * " matches SELECT, while "selected" does not, since only whole words match.
     */
    public static boolean isReservedWord(String word)
    {
        return word != null && WORDS.contains(word.trim().toUpperCase());
    }
}
