/*
 * Contract for the one check made before letting a user log in.
 */
package com.alvilin.client.security;

public interface LoginPolicy {
    public void assertLogin();
}
