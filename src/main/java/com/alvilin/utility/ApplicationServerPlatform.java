package com.alvilin.utility;

/**
 * The application server the program runs on, as named by the system property
 * {@value #PLATFORM_PROPERTY}. Without the property the program runs on its plain servlet host
 * ({@link #GENERIC}).
 */
public enum ApplicationServerPlatform
{
    WEBSPHERE61,
    JBOSS405,
    GENERIC;

    /** The platform's name as the system property gives it. */
    public String getName()
    {
        // Returns the constant's exact upper-case spelling, even when the property used another
        // case.
        return name();
    }

    public static final String PLATFORM_PROPERTY = "com.alvilin.appserver.platform";

    /** The platform named by the system property; unknown or missing names give GENERIC. */
    public static ApplicationServerPlatform valueOfFromProperty()
    {
        String name = System.getProperty(PLATFORM_PROPERTY);
        if (name != null)
        {
            // Matching ignores case and surrounding spaces, so " jboss405 " selects JBOSS405. An
            // empty value matches nothing.
            for (ApplicationServerPlatform p : values())
                if (p.name().equalsIgnoreCase(name.trim()))
                    return p;
        }
        return GENERIC;
    }
}
