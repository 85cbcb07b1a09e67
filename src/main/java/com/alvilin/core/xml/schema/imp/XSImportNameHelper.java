package com.alvilin.core.xml.schema.imp;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of imported types and properties are used as identifiers in scripts (tw.local.a.b), so
 * they must be identifiers: a letter, '_' or '$' first, then letters, digits, '_' or '$'. XML names
 * may also hold '-' and '.', which this helper replaces.
 */
public class XSImportNameHelper
{
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private XSImportNameHelper()
    {
    }

    /**
     * @return a message for each rule the name breaks; empty when it is a valid identifier
     */
    public static List<String> validateName(String name)
    {
        // All problems are collected, so a name can yield two messages: one for its first
        // character and one for the rest.
        List<String> errors = new ArrayList<String>();
        if (name == null || name.length() == 0)
        {
            errors.add("The name is empty.");
            return errors;
        }
        // Validity follows Java identifier rules, so '$' and letters outside ASCII are accepted as
        // well.
        if (!Character.isJavaIdentifierStart(name.charAt(0)))
        {
            errors.add("The name '" + name + "' must start with a letter or underscore (_).");
        }
        for (int i = 1; i < name.length(); i++)
        {
            if (!Character.isJavaIdentifierPart(name.charAt(i)))
            {
                errors.add("The name '" + name + "' may hold only letters, digits and underscores (_).");
                // Only the first bad character is reported; later ones add no further messages.
                break;
            }
        }
        return errors;
    }

    /**
     * The name with every character an identifier cannot hold replaced by '_', and '_' put in
     * front when it cannot start an identifier; "my-type.v2" gives "my_type_v2", "2nd" gives "_2nd".
     */
    public static String normalizeName(String name)
    {
        if (name == null || name.length() == 0)
        {
            // A null or empty name still gives a usable identifier instead of an error.
            return "_";
        }
        // The extra slot holds the '_' that may be put in front.
        StringBuilder sb = new StringBuilder(name.length() + 1);
        if (!Character.isJavaIdentifierStart(name.charAt(0)))
        {
            sb.append('_');
        }
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // Characters Java ignores inside identifiers are replaced too, and the first character
            // is either an identifier start or follows the added '_', so the result always passes
            // validateName.
            sb.append(Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c) ? c : '_');
        }
        return sb.toString();
    }
}
