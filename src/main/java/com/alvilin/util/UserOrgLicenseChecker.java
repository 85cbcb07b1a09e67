package com.alvilin.util;

/**
 * Checks a licence key for the organization management feature. The key scheme is not part of
 * this code base, so no key can be verified here and every key is refused.
 */
public class UserOrgLicenseChecker
{
    /**
     * Private, since the class holds only the static check.
     */
    private UserOrgLicenseChecker()
    {
    }

    /**
     * Always false: without the key scheme no key is accepted.
     */
    public static boolean isValid(String key)
    {
        // The key is never read, so null and empty keys also give false.
        return false;
    }
}
