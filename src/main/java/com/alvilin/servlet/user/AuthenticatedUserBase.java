/*
 * Empty abstract base for AuthenticatedUser implementations; it adds no members or behaviour.
 */
package com.alvilin.servlet.user;

public abstract class AuthenticatedUserBase implements AuthenticatedUser {
}
