/*
 * Picks the locale for a portal request and keeps the user's choice in a cookie. chooseLocale
 * works through the installed locales: a single installed locale wins outright; otherwise a cookie
 * written by saveLocaleToCookies comes first, then the browser's preferences through
 * chooseLocaleFromPrefferd, then the application default. parseLocale turns the cookie text back
 * into a Locale, and createOptionsForSelect builds label/value pairs for a locale picker. The
 * portal configuration is read once, when the class loads.
 */
package com.alvilin.portal.utils;

import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.portal.struts.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.LabelValueBean;

public class LocaleUtil {
    public final static PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();
    
    public final static String CAN_USER_CHOOSE_LOCALE_STR = portalConfig.getCanUserChooseLocale();
    
    /**
     * Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
     * gives false.
     */
    public final static boolean CAN_USER_CHOOSE_LOCALE = Boolean.valueOf(CAN_USER_CHOOSE_LOCALE_STR).booleanValue();
     
    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(LocaleUtil.class);
    
    public static Locale chooseLocale(HttpServletRequest request, List installedLocales) {
        // A null or empty list yields DEFAULT_LOCALE without reading the request at all.
        if (installedLocales == null || installedLocales.size() == 0) {
            return Constants.Application.DEFAULT_LOCALE;
        } else if (installedLocales.size() == 1) {
            return (Locale)installedLocales.get(0);
        } else {
            Locale l = getLocaleFromCookies(request);
            //return installed locale if stored in cookies
            if (logger.isDebugEnabled()) logger.debug("   locale finded in cookies ["+l+"]");
            if (l != null)
                return l;
            else {
                //choose preffered locales from users browser
                l = chooseLocaleFromPrefferd(request, installedLocales);
                if (logger.isDebugEnabled()) logger.debug("   locale chosed from preffered ["+l+"]");
                if (l != null) {
                    return l;
                } else {
                    if (logger.isDebugEnabled()) logger.debug("returning no existing locale for defaul locale ["+Constants.Application.DEFAULT_LOCALE+"]");
                    return (Constants.Application.DEFAULT_LOCALE);
                }
            }
        }
    }
    
    /**
     * Returns the first cookie with the name saveLocaleToCookies writes, parsed by parseLocale, or
     * null when there are no cookies or none with that name.
     */
    public static Locale getLocaleFromCookies(HttpServletRequest request) {
        Cookie [] cookies = request.getCookies();
        Locale result = null;
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                String name = cookies[i].getName();
                if ("lombardi.portal.locale.name".equals(name)) {
                    result = parseLocale(cookies[i].getValue());
                    return result;
                }
            }
        }
        return result;
    }
    
    /**
     * Preferences are tried in the browser's order, and for each one an exact match comes before
     * its language-only form, so fr_CA preferred with [en, fr] installed gives fr. With no
     * Accept-Language header, the servlet container supplies its default locale as the only
     * preference. Returns null when nothing matches.
     */
    public static Locale chooseLocaleFromPrefferd(HttpServletRequest request, List installedLocales) {
        if (logger.isDebugEnabled()) logger.debug("   installed locales :"+installedLocales);
        Enumeration prefferedLocales = request.getLocales();
        Locale installedLocalesArr[] = (Locale[]) installedLocales.toArray(new Locale[0]);
        logger.debug("   preffed locales :"+Collections.list(request.getLocales()));
        while ( prefferedLocales.hasMoreElements() ) {
            Locale locale = (Locale)prefferedLocales.nextElement();
            if (installedLocales.contains(locale)) {
                return locale;
            } else {
                locale = new Locale(locale.getLanguage());
                if (installedLocales.contains(locale)) {
                    return locale;
                } else {                
                    for (int i = 0; i < installedLocalesArr.length; i++) {
                        if (installedLocalesArr[i].getLanguage() == locale.getLanguage()) {
                            return installedLocalesArr[i];
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Stores userLocale.toString(), e.g. "en_US", under the name getLocaleFromCookies looks for,
     * scoped to this application's context path.
     */
    public static void saveLocaleToCookies(Locale userLocale, HttpServletRequest request, HttpServletResponse response) {
        if (logger.isDebugEnabled()) logger.debug("saving to coockies locale [" + userLocale + "] in path ["+ request.getContextPath() + "/]");        
        Cookie cookie = new Cookie("lombardi.portal.locale.name", userLocale.toString());
        cookie.setPath(request.getContextPath()+"/");
        // A maximum age of Integer.MAX_VALUE seconds makes this a persistent cookie rather than
        // one that ends with the browser session.
        cookie.setMaxAge(Integer.MAX_VALUE);
        response.addCookie(cookie);
    }
    
    public static Locale parseLocale(String name) {
        // Null and one-character values yield the empty Locale instead of failing.
        if (name == null || name.length() < 2) return new Locale("","","");
        
        // Splits on underscores, the form Locale.toString writes: "en_US" gives language en,
        // country US and an empty variant, and "de" gives only the language.
        StringTokenizer tz = new StringTokenizer(name, "_");
        String country = "";
        String language = "";
        String version = "";
        
        language = tz.nextToken();
        if (tz.hasMoreTokens()) {
            country = tz.nextToken();
            if (tz.hasMoreTokens()) {
                version = tz.nextToken();
            }
        }

        return new Locale(language, country, version);
    }
    
    /**
     * Every entry must be a Locale. The default bundle locale is left out, each label is the
     * locale's name in its own language (German shows as "Deutsch"), and toString supplies the
     * value.
     */
    public static List createOptionsForSelect(List list) {
        List result = new ArrayList(list.size());
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Locale l = (Locale)iter.next();
            if (!l.equals(TWResourceBundleGroupFactory.DEFAULT_LOCALE)) {
                result.add(new LabelValueBean(l.getDisplayName(l),l.toString()));
            }
        }
        return result;
    }
}
