package com.alvilin.server.eai.soap;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.JBossSecurityHandler;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.WebServicesServerConfig;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.TWClassValidator;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.eai.soap.array.WSArrayWrapper;
import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.CipherHelper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This is a collection of utilities that static imports can be used on.
 */
public class WebServiceHelper {

    private static final Category logger = Logger.getLogger(WebServiceHelper.class);

    /**
     * Don't let anybody construct this object.
     */
    private WebServiceHelper() {
    }

    /**
     * This will validate an object against the TWClass on the reference.  This
     * function has the ability to detect if the object passed in should be an array
     * based on the parameter passed in.  If the object is an array then each element
     * will be validated.
     *
     * @param vContext
     * @param value
     * @param classRef
     * @param isArray
     * @throws AlraNoException
     */
    public static void validate(VersioningContext vContext, Object value, Reference<POType.TWClass> classRef, boolean isArray) throws AlraNoException {
        if (value == null) {
            return;
        }

        // When isArray is set, the value must be a TWObject that reports isArray(). Its elements
        // are validated one by one with isArray false, so nested arrays are not descended into,
        // and a null element is skipped by the first check.
        if (isArray) {
            if (value instanceof TWObject && ((TWObject) value).isArray()) {
                TWObject twObject = (TWObject) value;
                for (int i = 0; i < twObject.getArraySize(); i++) {
                    validate(vContext, twObject.getArrayData(i), classRef, false);
                }
            } else {
                throw new AlraNoException(MessageCache.getInstance().getMessage("server.eai.soap.WebServiceHelper.must_be_array", new Object[]{value}));
            }
        } else {
            TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(vContext, classRef);
            TWClassValidator.validateObject(twClass, value);
        }
    }

    /**
     *  This interface is used in implementing an anonymous inner class that is passed into the runAsWebserviceUser call.
     */
    public interface WebServiceExecutor {
        public void run(UserInfo userInfo) throws Exception;
    }

    /**
     * This will get the webservice guest user and run the executor as that user.  On
     * WebSphere 6.1 this runs inside a new subject.  On all other application servers
     * the user is logged in through a JNDI initial context.
     *
     * @throws Exception
     */
    public static void runAsWebserviceUser(final WebServiceExecutor wse) throws Exception {
        WebServicesServerConfig wsConfig = TWConfiguration.getInstance().getServer().getWebservices();
        String username = wsConfig.getGuestUser();
        String password = wsConfig.getGuestUserPassword();
        // The configured guest password may be stored encrypted, and it is decrypted before it is
        // used to log in.
        if(wsConfig.isGuestPasswordEncrypted()) {
            password = CipherHelper.getAlranoInstance().decrypt(password);
        }
        runAsWebserviceUser(username, password, wse);
    }

    public static void runAsWebserviceUser(String username, String password, final WebServiceExecutor wse) throws Exception {
        final UserInfo userInfo = UserCore.getOrCreateUserInfoObject(username);

        // On WebSphere 6.1 the work runs inside WebsphereDelegateHelper.doAs under the given
        // credentials. All other platforms log in through a JNDI InitialContext built from the
        // same credentials.
        if (ApplicationServerPlatform.valueOfFromProperty() == ApplicationServerPlatform.WEBSPHERE61) {
            WebsphereDelegateHelper.doAs(username, password, new PrivilegedExceptionAction<Void>() {
                public Void run() throws Exception {
                    wse.run(userInfo);
                    return null;
                }
            });
        } else {
            //  use JAAS initial context to login user

            Properties props = new Properties();
            props.put(Context.SECURITY_PRINCIPAL, username);
            props.put(Context.SECURITY_CREDENTIALS, password);
            InitialContext initialContext = new InitialContext(props);
            try {
                // On JBoss 4.0.5 the JBoss login context is also initialised before the executor
                // runs.
                if (ApplicationServerPlatform.JBOSS405.equals(
                        ApplicationServerPlatform.valueOfFromProperty())) {
                    JBossSecurityHandler.initLoginContext(username, password);
                }

                // run the caller's work as the logged-in user
                wse.run(userInfo);
            } finally {
                // The context is closed even when the executor throws, and the executor's
                // exception still propagates.
                initialContext.close();
            }
        }

    }

    /**
     * @return The logged in user information for the webservice guest user.
     */
    public static UserInfo login() throws Exception {
        String password = TWConfiguration.getInstance().getServer().getWebservices().getGuestUserPassword();
        if(TWConfiguration.getInstance().getServer().getWebservices().isGuestPasswordEncrypted()) {
            password = CipherHelper.getAlranoInstance().decrypt(password);
        }
        return login(TWConfiguration.getInstance().getServer().getWebservices().getGuestUser(), password);
    }

    /**
     * Logins the user with the passed in username and password.
     *
     * @param userName
     * @param password
     * @return a UserInfo object for accessing user information
     */
    public static UserInfo login(String userName, String password) throws Exception {

        // The password is masked so it never appears in the debug log.
        if (logger.isDebugEnabled()) logger.debug("login(" + userName + ", ****)");

        if (ApplicationServerPlatform.JBOSS405.equals(ApplicationServerPlatform.valueOfFromProperty())) {
            JBossSecurityHandler.initLoginContext(userName, password);
        }

        // If no user exists under this name, one is created before user information is fetched.
        BigDecimal userId = UserCore.getOrCreateUserId(userName);

        return SecurityDelegateFactory.getInstance().newInstance().getUserInformation(
                ID.get(POType.User, userId), null);
    }

    /**
     *  Create a new complex object of the referenced class.
     *
     * @param origVersioningContext
     * @param twClassRef
     * @return the new TWObject
     */
    public static TWObject createComplexObject(VersioningContext origVersioningContext, Reference<POType.TWClass> twClassRef) {
        return TWObject.newObject(origVersioningContext, twClassRef);
    }

    /**
     *  create the WebServiceHelperContext which is used to track already converted objects
     * @return WebServiceHelperContext ... see above
     */
    public static WebServiceHelperContext createContext() {
        return new WebServiceHelperContext();
    }

    /**
     *  Convert a java value to its scriptable form
     * @param origVersioningContext
     * @param object the java value
     * @param twClassRef the class of the value
     * @param context
     */
    public static Object toScriptableObjectValue(VersioningContext origVersioningContext, Object object, Reference<POType.TWClass> twClassRef, WebServiceHelperContext context) {
        Object result;
        if (object == null) {
            return null;
        }

        VersioningContext vContext = Reference.resolve(origVersioningContext, twClassRef.getDependencyPath());
        ID<POType.TWClass> twClassId = Reference.getTargetId(twClassRef);

        // The context is checked before any conversion, so an object reached twice, including
        // through a cycle in nested complex types or arrays, resolves to the result already built
        // for it rather than being converted again.
        if (context.isRegistered(object)) {
            return context.getMapping(object);
        }

        if (object instanceof String) {
            result = object;
        } else if (object instanceof Boolean) {
            result = object.toString();
        } else if (object instanceof WebServiceComplexType) {
            result = ((WebServiceComplexType) object).toSTObjectScriptable(origVersioningContext, context);
        } else if (object instanceof Calendar) {
            if (logger.isDebugEnabled()) logger.debug("toScriptableObjectValue(), Calendar object found. before setTimeZone(), Calendar = " + (Calendar) object);
            Calendar calendar = (Calendar) object;
            // This changes the zone on the caller's Calendar instance itself, not on a copy, and
            // the same instance becomes the result.
            calendar.setTimeZone(TimeZone.getDefault());
            if (logger.isDebugEnabled()) logger.debug("toScriptableObjectValue(), Calendar object found. after setTimeZoe(), Calendar = " + (Calendar) object);
            result = calendar;
        } else if (object instanceof Date) {
            if (logger.isDebugEnabled()) logger.debug("toScriptableObjectValue(), Date object found. before create Calendar, date = " + (Date) object);
            Calendar calendar = UtilityAllCore.GMT2local((Date) object);
            if (logger.isDebugEnabled()) logger.debug("toScriptableObjectValue(), after GMT2local(...) calendar = " + calendar);
            result = calendar;
        } else if (object.getClass().isArray()) {
            TWObject scriptableArray = TWObject.newTypedArray(vContext, twClassId);
            Object[] array = (Object[]) object;
            for (int i = 0; i < array.length; i++) {
                // Each element is converted with a local reference to the element class in the
                // already resolved versioning context, so the dependency path is not applied a
                // second time.
                scriptableArray.addArrayData(toScriptableObjectValue(vContext, array[i], Reference.getLocalReference(twClassId), context));
            }
            result = scriptableArray;
        }
        else if(object instanceof WSArrayWrapper) {
          // The wrapped array goes through the same element-by-element conversion as a plain Java
          // array.
          Object[] array = ((WSArrayWrapper)object).retrieveArray();
            TWObject scriptableArray = TWObject.newTypedArray(vContext, twClassId);
            for (int i = 0; i < array.length; i++) {
                scriptableArray.addArrayData(toScriptableObjectValue(vContext, array[i], Reference.getLocalReference(twClassId), context));
            }
            result = scriptableArray;
 
        } else if (object instanceof Integer) {
            result = object;
        } else if (object instanceof Double) {
            result = object;
        } else {
            // Any other type, for example Long or BigDecimal, is passed on as its toString() text.
            result = object.toString();
        }

        // The mapping is registered only after the value is fully converted. A complex type that
        // reaches itself again while toSTObjectScriptable is still running is therefore not yet
        // registered at that point.
        context.registerMapping(object, result);

        return result;
    }

    /**
     * Convert a scriptable array to the given java class
     * @param scriptableArray object
     * @param javaClass class
     * @param context
     */
    public static Object scriptableArrayToJavaArrayWrapperValue(Object scriptableArray, Class javaClass, WebServiceHelperContext context) {

        // Unlike scriptableValueToJava, this neither consults nor records the context mapping for
        // the top-level value. Only the elements, converted through scriptableValueToJava, are
        // tracked.
        return doConvertScriptableToJavaClass(javaClass, scriptableArray, context);

    }



    /**
     * Convert a scriptable value to the given java class
     * @param scriptableValue object
     * @param javaClass class
     * @param context
     */
    public static Object scriptableValueToJava(Object scriptableValue, Class javaClass, WebServiceHelperContext context) {
        if (scriptableValue == null) {
            return null;
        }

        // Results are cached by identity, so a repeated scriptable object yields the same Java
        // object, which keeps shared or cyclic structures intact.
        if (context.isRegistered(scriptableValue)) {
            return context.getMapping(scriptableValue);
        }

        Object result = doConvertScriptableToJavaClass(javaClass, scriptableValue, context);

        context.registerMapping(scriptableValue, result);

        return result;
    }

    private static Object doConvertScriptableToJavaClass(Class javaClass, Object scriptableValue, WebServiceHelperContext context) {
        Object result;
        if (javaClass == String.class) {
            if (scriptableValue instanceof Element || scriptableValue instanceof Document) {
                //  convert the xml to a String
                String xmlString = XMLUtilities.getXMLAsString(scriptableValue, true, true, false);
                result = xmlString;
            } else {
                result = scriptableValue.toString();
            }
        } else if (javaClass == Boolean.class) {
            // scriptableValueToJava has already returned on null, so this null branch is only
            // reached when the method is called directly through
            // scriptableArrayToJavaArrayWrapperValue.
            if (scriptableValue != null) {
                result = Boolean.valueOf(scriptableValue.toString());
            } else {
                result = Boolean.FALSE;
            }
        } else if (javaClass == Integer.class) {
            // A Double is truncated toward zero, so 3.9 becomes 3. Other values are parsed from
            // their text, which throws NumberFormatException for a string like "3.9".
            if (scriptableValue instanceof Double) {
                result = new Integer(((Double) scriptableValue).intValue());
            } else {
                result = new Integer(scriptableValue.toString());
            }
        } else if (javaClass == Double.class) {
            result = new Double(scriptableValue.toString());
        } else if (javaClass == Calendar.class) {
            result = (Calendar) scriptableValue;
        } else if (javaClass == Date.class) {
            // The scriptable form must already be a Calendar. Any other type fails with a
            // ClassCastException.
            result = ((Calendar) scriptableValue).getTime();
        } else if (WebServiceComplexType.class.isAssignableFrom(javaClass)) {
            Method valueOfMethod;
            try {
                // Each complex type must declare a public static valueOf(TWObject,
                // WebServiceHelperContext). Without it this call throws NoSuchMethodException,
                // rethrown as a RuntimeException.
                valueOfMethod = javaClass.getMethod("valueOf", new Class[]{TWObject.class, WebServiceHelperContext.class});
                result = valueOfMethod.invoke(null, new Object[]{scriptableValue, context});
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e.toString());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e.toString());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                // The exception thrown inside valueOf is unwrapped, so callers see the original
                // cause instead of the reflection wrapper.
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e.getTargetException());
            }
        } else if (javaClass.isArray()) {
            Class componentClass = javaClass.getComponentType();
            TWObject scriptableArray = (TWObject) scriptableValue;
            // The array is created with the real component type, so a String[] target yields a
            // String[] and not an Object[]. Each element is converted through the cached path.
            Object[] objectArray = (Object[]) Array.newInstance(componentClass, scriptableArray.getArraySize());
            for (int i = 0; i < scriptableArray.getArraySize(); i++) {
                objectArray[i] = scriptableValueToJava(scriptableArray.getArrayData(i), componentClass, context);
            }
            result = objectArray;

        } else {
            throw new RuntimeException("Unsupported WebService java type, javaClass = " + javaClass.getName());
        }
        return result;
    }


}
