package com.alvilin.core.script.js;

/**
 * Creates {@link PreparedScope} instances.
 */
public class ExecutionScopeFactory {

    /**
     * Stateless singleton; the private constructor keeps callers to getInstance.
     */
    private static final ExecutionScopeFactory instance = new ExecutionScopeFactory();

    private ExecutionScopeFactory() {
    }

    public static ExecutionScopeFactory getInstance() {
        return instance;
    }

    /**
     * Returns a {@link PreparedScope} that wraps the given {@link Scope.Type}
     * plus any given optional {@link Scope.Modifier}s.
     */
     public PreparedScope prepareScope(Scope.Type type, Scope.Modifier... modifier) {
        // With no modifiers the varargs array is empty, not null.
        return new PreparedScope(type, modifier);
     }
}
