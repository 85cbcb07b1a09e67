/*
 * Lets an object expose and replace its namespace-typed symbol table.
 */
package com.alvilin.core.script.js;

import com.alvilin.server.core.SymbolTableNamespace;

public interface SymbolTableAware<T extends SymbolTableNamespace>
{
    public T getSymbolTable();

    public void setSymbolTable(T symbolTable);
}
