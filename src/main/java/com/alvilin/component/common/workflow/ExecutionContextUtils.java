package com.alvilin.component.common.workflow;

import java.util.Locale;

/**
 * Static helpers for the execution context.
 */
public class ExecutionContextUtils
{
  // This class is for statics only. It can't be instantiated.
  private ExecutionContextUtils() {}

  /**
   * Turns the text of a user's "Locale" attribute into a Locale. The text is written as
   * Locale.toString() writes it: language, then optionally country and variant, separated by '_'
   * (e.g. "en", "de_DE", "en_US_POSIX"); '-' is accepted as separator too. A user without the
   * attribute (null or blank text) gets English, as UserCore.getUserLocale gives.
   */
  public static Locale parseLocale(String locale)
  {
    if (locale == null || locale.trim().length() == 0)
      return Locale.ENGLISH;
    // With a limit of 3, anything after the second separator stays in the variant. For example
    // "en_US_POSIX_x" gives language "en", country "US" and variant "POSIX_x".
    String[] parts = locale.trim().split("[_-]", 3);
    String language = parts[0];
    String country = parts.length > 1 ? parts[1] : "";
    String variant = parts.length > 2 ? parts[2] : "";
    // The Locale constructor lower-cases the language and upper-cases the country, so "DE_de"
    // gives de_DE.
    return new Locale(language, country, variant);
  }
}
