/*
 * Implements the user and role lookups of AppServerUserRegistryInterface on top of the WebSphere
 * UserRegistry bound in JNDI under "UserRegistry", leaving only getIdFromPrincipalName to
 * subclasses. Each lookup opens its own InitialContext and maps an incoming principal or role name
 * to a registry security name by taking the first match of a pattern search. It then queries the
 * registry and maps the returned security names back through a WSSecurityNameTransformer, closing
 * the context in a finally block. Registry failures are logged and become empty arrays, false, or
 * a fallback description rather than being thrown. The transformer, config service, LDAP helper
 * and registry-type flags are built on first use and cached in instance fields, with no
 * synchronization.
 */
package com.alvilin.userorg;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.gartaro.langutil.StringUtilities;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.LdapOptionConfig;
import com.alvilin.core.config.common.LdapOptionsConfig;

import java.math.BigDecimal;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.EJBContext;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class WSAbstractUserRegistryModule implements
		AppServerUserRegistryInterface {
	private static final Category logCat = Logger
			.getLogger(WSAbstractUserRegistryModule.class.getName());
	/**
	 * Built by the first call of getNameTransformer and reused for every later name mapping of
	 * this instance.
	 */
	private WSSecurityNameTransformer nameTransformer = null;
	/**
	 * Created once by getLDAPHelper from the LDAP registry settings; it is only consulted for
	 * descriptions when the active registry is LDAP.
	 */
	private LDAPHelper ldapHelper = null;
	/**
	 * Null until isLDAPUserRegistry first reads the security configuration, then holds the cached
	 * answer, so a later change of active registry is not seen by this instance.
	 */
	private Boolean isLDAPUserRegistry = null;
	/**
	 * Same caching scheme as isLDAPUserRegistry: null means not yet read.
	 */
	private Boolean isTWUserRegistry = null;
	/**
	 * Found or created once by getConfigService and shared by the registry-type checks and
	 * getLDAPHelper.
	 */
	private ConfigService configService = null;

	/**
	 * Left to subclasses; none of the registry lookups in this class call it.
	 */
	@Override
	public abstract java.math.BigDecimal getIdFromPrincipalName(
			String principalName);

	/**
	 * Returns the EJB caller principal name unless it is null or the literal UNAUTHENTICATED. In
	 * that case it uses the name of the first principal of the current WebSphere subject, with
	 * everything up to and including its last slash removed, so "realm/jdoe" becomes "jdoe".
	 */
	@Override
	public String getCurrentUsername(EJBContext context) {
		String username = context.getCallerPrincipal().getName();

		// fall back to the first principal of the current WebSphere subject
		if (username == null || "UNAUTHENTICATED".equals(username)) {
			// If getting the subject fails, the error is logged and the caller principal's name,
			// possibly null, is returned unchanged.
			try {
				Subject currentSubject = WebsphereDelegateHelper
						.getCurrentSubject();
				Set principals = currentSubject.getPrincipals();
				if (principals != null && !principals.isEmpty()) {
					for (Iterator it = principals.iterator(); it.hasNext();) {
						Principal pr = (Principal) it.next();
						username = pr.getName();
						// With no slash, lastIndexOf gives -1, so the substring step is skipped
						// and the whole name is kept.
						int slash = username.lastIndexOf('/');
						if (slash >= 0) {
							username = username.substring(slash + 1);
						}
						// log a warning; this is not an error
						logCat
								.warn("Couldn't get current username from CallerPrincipal; using WS current subject, username = "
										+ username);
						// Only the first principal the iterator yields is used; a Set has no
						// defined order, so with several principals which one wins is not fixed.
						break;
					}
				}
			} catch (BusinessDelegateException e) {
				logCat.error("Exception getting current subject", e);
			}
		}

		return username;
	}

	/**
	 * Resolves the principal to a security name, asks the registry for that user's groups and maps
	 * each group through transformGroupname. An unknown user or any registry failure yields an
	 * empty array.
	 */
	@Override
	public String[] getUserMemberOf(String principalName) {
		InitialContext ctx = null;
		if (logCat.isDebugEnabled()) {
			logCat.debug("getUserMemberOf(): Username=" + principalName);
		}

		// Starts empty so that the not-found and exception paths both return a zero-length array.
		List tmp = new ArrayList(0);
		try {
			ctx = new InitialContext();
			UserRegistry userRegistry = (UserRegistry) ctx
					.lookup("UserRegistry");
			// turn the principal name into a security name
			String securityName = principalName2SecurityName(userRegistry,
					principalName);
			// A user not found by the pattern search skips the group query entirely.
			if (securityName != null) {
				List result = userRegistry.getGroupsForUser(securityName);
				// turn the security names back to role names
				tmp = securityNames2RoleNames(userRegistry, result);
			}
			if (logCat.isDebugEnabled()) {
				logCat.debug("getUserMemberOf(): members=" + tmp);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		} finally {
			// Each lookup opens a fresh InitialContext; closing it in finally releases it whether
			// the lookup succeeded or failed, and a close failure is only printed.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					ne.printStackTrace();
				}
			}
		}
		// toArray fills the presized array, so the result has exactly the list's length.
		String[] ret = new String[tmp.size()];
		return (String[]) tmp.toArray(ret);
	}

	@Override
	public String[] getAllUsers() {
		// Uses % as the match-everything pattern, which getUsersWithFilter rewrites to *. A limit
		// of 0 is passed to the registry unchanged.
		return getUsersWithFilter("%", 0);
	}

	/**
	 * Lists registry users matching the filter, passing limit through, and maps each through
	 * transformUsername, dropping blank results. For example, filter "ad%" is sent as "ad*". Any
	 * failure yields an empty array.
	 */
	@Override
	public String[] getUsersWithFilter(String filter, int limit) {
		InitialContext ctx = null;
		if (logCat.isDebugEnabled()) {
			logCat.debug("getAllUsers(): limit=" + limit);
		}
		List tmp = new ArrayList();

		// the filter uses percent (%) as wild card; the UserRegistry expects
		// the asterisk (*)
		if (filter != null) {
			// replace swaps every occurrence, so "%a%" becomes "*a*"; a null filter reaches the
			// registry as null.
			filter = filter.replace("%", "*");
		}

		try {
			ctx = new InitialContext();
			UserRegistry userRegistry = (UserRegistry) ctx
					.lookup("UserRegistry");
			Result result = userRegistry.getUsers(filter, limit);
			tmp = securityNames2PrincipalNames(userRegistry, result.getList());
			if (logCat.isDebugEnabled()) {
				logCat.debug("getAllUsers(): users=" + tmp);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					ne.printStackTrace();
				}
			}
		}
		String[] ret = new String[tmp.size()];
		return (String[]) tmp.toArray(ret);
	}

	/**
	 * A user exists only if the pattern search finds a security name and isValidUser then accepts
	 * that name; every failure reports false.
	 */
	@Override
	public boolean userExists(String principalName) {
		InitialContext ctx = null;
		boolean isExist = false;
		if (logCat.isDebugEnabled()) {
			logCat.debug("userExists(): Username=" + principalName);
		}
		try {
			ctx = new InitialContext();
			UserRegistry userRegistry = (UserRegistry) ctx
					.lookup("UserRegistry");
			// turn the username into a security name
			String securityName = principalName2SecurityName(userRegistry,
					principalName);
			if (securityName != null)
				isExist = userRegistry.isValidUser(securityName);
		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					ne.printStackTrace();
				}
			}
		}
		if (logCat.isDebugEnabled()) {
			logCat.debug("userExists(): Username=" + principalName + " Exists="
					+ isExist);
		}
		return isExist;
	}

	/**
	 * For an LDAP registry the description is the LDAP helper's full name for the principal name;
	 * otherwise it is the registry display name of the security name. When neither gives a value,
	 * the user is unknown, or anything throws, the principal name itself is returned.
	 */
	@Override
	public String getPrincipalDescription(String principalName) {
		InitialContext ctx = null;
		String descr = null;

		if (logCat.isDebugEnabled()) {
			logCat.debug("getPrincipalDescription(): Username=" + principalName);
		}
		try {
			ctx = new InitialContext();
			UserRegistry userRegistry = (UserRegistry) ctx
					.lookup("UserRegistry");
			// turn the username into a security name
			String securityName = principalName2SecurityName(userRegistry,
					principalName);
			if (securityName != null) {
				// Only reached once the user was found, so the LDAP helper is not built for
				// unknown names. The LDAP lookup is keyed by the principal name, not the security
				// name.
				if (isLDAPUserRegistry()) {
					descr = getLDAPHelper().getUserFullname(principalName);
				} else {
					descr = userRegistry.getUserDisplayName(securityName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					ne.printStackTrace();
				}
			}
		}

		// if we didn't find a description then the description is no more than
		// the principal name
		if (descr == null) {
			descr = principalName;
		}

		if (logCat.isDebugEnabled()) {
			logCat.debug("getPrincipalDescription(): Username=" + principalName
					+ " Description=" + descr);
		}
		return descr;
	}

	/**
	 * Maps the role to a group security name, lists that group's users and maps them through
	 * transformUsername, giving the same name form that getUsersWithFilter returns. An unknown
	 * role or a failure gives an empty array.
	 */
	@Override
	public String[] getRoleMembers(String roleName) {
		InitialContext ctx = null;
		if (logCat.isDebugEnabled()) {
			logCat.debug("getRoleMembers(): Groupname=" + roleName);
		}

		List tmp = new ArrayList(0);
		try {
			ctx = new InitialContext();
			UserRegistry userRegistry = (UserRegistry) ctx
					.lookup("UserRegistry");
			// turn the rolename into the security group name
			String securityName = roleName2SecurityName(userRegistry, roleName);
			// get the security user names who are members of this group
			if (securityName != null) {
				Result result = userRegistry.getUsersForGroup(securityName, 0);
				tmp = securityNames2PrincipalNames(userRegistry, result
						.getList());
			}
			if (logCat.isDebugEnabled()) {
				logCat.debug("getRoleMembers(): members=" + tmp);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					ne.printStackTrace();
				}
			}
		}
		String[] ret = new String[tmp.size()];
		return (String[]) tmp.toArray(ret);
	}

	/**
	 * Lists every group matching * and maps each through transformGroupname, dropping blank names;
	 * failures give an empty array.
	 */
	@Override
	public String[] getAllRoles() {
		InitialContext ctx = null;
		if (logCat.isDebugEnabled()) {
			logCat.debug("getAllRoles()");
		}

		List tmp = new ArrayList(0);
		try {
			ctx = new InitialContext();
			UserRegistry userRegistry = (UserRegistry) ctx
					.lookup("UserRegistry");
			// get the security names of all groups
			Result result = userRegistry.getGroups("*", 0);
			// turn the security names back to role names
			tmp = securityNames2RoleNames(userRegistry, result.getList());
			if (logCat.isDebugEnabled()) {
				logCat.debug("getAllRoles(): groups=" + tmp);
			}

		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					ne.printStackTrace();
				}
			}
		}
		String[] ret = new String[tmp.size()];
		return (String[]) tmp.toArray(ret);
	}

	/**
	 * A role exists only if a group security name is found for it and isValidGroup accepts that
	 * name; failures give false.
	 */
	@Override
	public boolean roleExists(String roleName) {
		InitialContext ctx = null;
		boolean isExist = false;
		if (logCat.isDebugEnabled()) {
			logCat.debug("roleExists(): Groupname=" + roleName);
		}
		try {
			ctx = new InitialContext();
			UserRegistry userRegistry = (UserRegistry) ctx
					.lookup("UserRegistry");
			// turn the rolename into the security group name
			String securityName = roleName2SecurityName(userRegistry, roleName);
			if (securityName != null)
				isExist = userRegistry.isValidGroup(securityName);
		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					ne.printStackTrace();
				}
			}
		}
		if (logCat.isDebugEnabled()) {
			logCat.debug("roleExists(): Groupname=" + roleName + " Exists="
					+ isExist);
		}
		return isExist;
	}

	/**
	 * Mirrors getPrincipalDescription for groups: the LDAP group description by role name, or the
	 * registry group display name, falling back to the role name itself.
	 */
	@Override
	public String getRoleDescription(String roleName) {
		InitialContext ctx = null;
		String descr = null;

		if (logCat.isDebugEnabled()) {
			logCat.debug("getRoleDescription(): Groupname=" + roleName);
		}
		try {
			ctx = new InitialContext();
			UserRegistry userRegistry = (UserRegistry) ctx
					.lookup("UserRegistry");
			// turn the rolename into the security group name
			String securityName = roleName2SecurityName(userRegistry, roleName);
			if (securityName != null) {
				if (isLDAPUserRegistry()) {
					descr = getLDAPHelper().getGroupDescription(roleName);
				} else {
					descr = userRegistry.getGroupDisplayName(securityName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					ne.printStackTrace();
				}
			}
		}

		// if we didn't find a description then the description is no more than
		// the role name
		if (descr == null)
			descr = roleName;

		if (logCat.isDebugEnabled()) {
			logCat.debug("getRoleDescription(...): Groupname=" + roleName
					+ " Description=" + descr);
		}

		return descr;
	}

	/**
	 * Searches the registry with the principal name as the pattern and takes the first match as
	 * the security name. Returns null when the result or its list is null or empty, or when the
	 * search throws. A name containing * can match several users, and the first one listed is
	 * used.
	 */
	private String principalName2SecurityName(UserRegistry userRegistry,
			String principalName) {
		String returnValue = null;
		if (logCat.isDebugEnabled()) {
			logCat.debug("principalName2SecurityName(...): principalName="
					+ principalName);
		}
		try {
			Result result = userRegistry.getUsers(principalName, 0);
			if (result != null) {
				List list = result.getList();
				if (list != null && !list.isEmpty()) {
					if (logCat.isDebugEnabled()) {
						logCat.debug("principalName2SecurityName(...): list="
								+ list);
					}
					// Only the first entry is used; any further matches are just logged at debug
					// level.
					returnValue = (String) list.get(0);
				} else {
					if (logCat.isDebugEnabled()) {
						logCat.debug("principalName2SecurityName(...): list is null/empty");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		}
		if (logCat.isDebugEnabled()) {
			logCat.debug("principalName2SecurityName(...): returnValue="
					+ returnValue);
		}
		return returnValue;
	}

	/**
	 * Group counterpart of principalName2SecurityName: searches getGroups with the role name as
	 * the pattern and returns the first match or null.
	 */
	private String roleName2SecurityName(UserRegistry userRegistry,
			String roleName) {
		String returnValue = null;
		if (logCat.isDebugEnabled()) {
			logCat.debug("roleName2SecurityName(...): roleName=" + roleName);
		}
		try {
			Result result = userRegistry.getGroups(roleName, 0);
			if (result != null) {
				List list = result.getList();
				if (list != null && !list.isEmpty()) {
					if (logCat.isDebugEnabled()) {
						logCat.debug("roleName2SecurityName(...): list=" + list);
					}
					returnValue = (String) list.get(0);
				} else {
					if (logCat.isDebugEnabled()) {
						logCat.debug("roleName2SecurityName(...): list is null/empty");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logCat.error(e);
		}
		if (logCat.isDebugEnabled()) {
			logCat.debug("roleName2SecurityName(...): returnValue="
					+ returnValue);
		}
		return returnValue;
	}

	/**
	 * Maps each security name through the user transformer in input order, skipping names that
	 * come back blank. An exception for one name is logged and only that name is dropped. If the
	 * configured transformer class cannot be loaded, every name fails this way and the list is
	 * empty.
	 */
	private List<String> securityNames2PrincipalNames(
			UserRegistry userRegistry, List<String> securityNames) {
		List<String> result = CollectionsFactory.newArrayList();
		for (String securityName : securityNames) {
			try {
				String transformedName = getNameTransformer()
						.transformUsername(userRegistry, securityName);
				if (!StringUtilities.isBlank(transformedName)) {
					result.add(transformedName);
				}
			} catch (Exception e) {
				logCat
						.error("securityNames2PrincipalNames(...) Error getting principal name for security name \""
								+ securityName + "\": " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Group counterpart of securityNames2PrincipalNames, using transformGroupname with the same
	 * skip and drop rules.
	 */
	private List<String> securityNames2RoleNames(UserRegistry userRegistry,
			List<String> securityNames) {
		List<String> result = CollectionsFactory.newArrayList();
		for (String securityName : securityNames) {
			try {
				String transformedName = getNameTransformer()
						.transformGroupname(userRegistry, securityName);
				if (!StringUtilities.isBlank(transformedName)) {
					result.add(transformedName);
				}
			} catch (Exception e) {
				logCat
						.error("securityNames2RoleNames(...) Error getting role name for security name \""
								+ securityName + "\": " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Gets the class that transforms a user name or group name to a
	 * user/group principal name.
	 * <p>
	 * If the security configuration names a security name transformer class
	 * then that class will be used. Otherwise a transformer that returns the
	 * names unchanged will be used.
	 */
	private WSSecurityNameTransformer getNameTransformer() {
		if (nameTransformer == null) {
			String klass = TWConfiguration.getInstance().getCommon()
					.getSecurity().getSecurityNameTransformer();
			if (logCat.isDebugEnabled()) {
				logCat.debug("getNameTransformer(...): klass=" + klass);
			}

			if (klass == null) {
				boolean isTWUserRegistry = false;
				try {
					isTWUserRegistry = isTWUserRegistry();
				} catch (Exception ex) {
					isTWUserRegistry = false;
				}
				nameTransformer = new SecurityNameTransformerDefaultImpl();
			} else {
				try {
					// The configured class is loaded by name and needs an accessible no-argument
					// constructor. A load or cast failure throws SecurityNameTransformException
					// and leaves the field null, so the next call tries again.
					nameTransformer = (WSSecurityNameTransformer) Class
							.forName(klass).newInstance();
				} catch (Exception ex) {
					throw new SecurityNameTransformException(ex);
				}
			}
			if (logCat.isDebugEnabled()) {
				logCat.debug("getNameTransformer(...): nameTransformer="
						+ nameTransformer.getClass().getName());
			}
		}
		return nameTransformer;
	}

	/**
	 * Pass-through transformer: both methods return their input unchanged and only log it at debug
	 * level.
	 */
	private class SecurityNameTransformerDefaultImpl implements
			WSSecurityNameTransformer {
		@Override
		public String transformUsername(UserRegistry userRegistry,
				String securityUsername) throws SecurityNameTransformException {
			String returnValue = securityUsername;
			try {
				if (logCat.isDebugEnabled()) {
					logCat.debug("transformUsername(...): securityUsername="
							+ securityUsername + " transformUsername="
							+ returnValue);
				}
			} catch (Exception e) {
				throw new SecurityNameTransformException(e);
			}
			return returnValue;
		}

		@Override
		public String transformGroupname(UserRegistry userRegistry,
				String securityGroupname) throws SecurityNameTransformException {
			String returnValue = securityGroupname;
			try {
				if (logCat.isDebugEnabled()) {
					logCat.debug("transformUsername(...): securityGroupname="
							+ securityGroupname + " transformUsername="
							+ returnValue);
				}
			} catch (Exception e) {
				throw new SecurityNameTransformException(e);
			}
			return returnValue;
		}
	}

	@Override
	public String getModuleID() {
		// Uses the runtime class name, so each concrete subclass reports its own id.
		return this.getClass().getName();
	}

	/**
	 * No options are read; settings come lazily from the WebSphere config service and
	 * TWConfiguration.
	 */
	@Override
	public void initUserRegistryModule(Map options) {
	}

	/**
	 * Reuses the config service ConfigServiceFactory already holds in the process, otherwise
	 * creates one with location=local; either way the result is cached in the field.
	 */
	private ConfigService getConfigService() throws Exception {
		if (configService == null) {
			configService = ConfigServiceFactory.getConfigService();
			if (configService == null) {
				Properties p = new Properties();
				p.setProperty("location", "local");
				configService = ConfigServiceFactory.createConfigService(true,
						p);
			}
		}
		return configService;
	}

	/**
	 * Reads the activeUserRegistry reference of the first Security config object and treats the
	 * registry as LDAP only when its config data type key equals LDAPUserRegistry. The answer is
	 * cached after a successful read; an exception leaves the field null, so the next call reads
	 * again.
	 */
	private boolean isLDAPUserRegistry() throws Exception {
		if (isLDAPUserRegistry == null) {
			ConfigService configService = getConfigService();

			Session session = new Session();
			ObjectName pattern = ConfigServiceHelper.createObjectName(null,
					"Security");
			ObjectName[] objs = configService.queryConfigObjects(session, null,
					pattern, null);
			ObjectName objName = (ObjectName) configService.getAttribute(
					session, objs[0], "activeUserRegistry");
			String activeUserRegistry = objName
					.getKeyProperty("_Websphere_Config_Data_Type");
			// Releases the config session once the registry type has been read.
			configService.discard(session);

			isLDAPUserRegistry = new Boolean("LDAPUserRegistry"
					.equals(activeUserRegistry));
			if (logCat.isDebugEnabled()) {
				logCat.debug("isLDAPUserRegistry(...): activeUserRegistry="
						+ activeUserRegistry + " isLDAPUserRegistry="
						+ isLDAPUserRegistry);
			}
		}
		return isLDAPUserRegistry.booleanValue();
	}

	/**
	 * True only for a custom registry whose configured class name ends with
	 * TWInternalProviderImpl; any other registry type, or a null class name, gives false. It is
	 * cached the same way as isLDAPUserRegistry.
	 */
	private boolean isTWUserRegistry() throws Exception {
		if (isTWUserRegistry == null) {
			ConfigService configService = getConfigService();

			Session session = new Session();
			ObjectName pattern = ConfigServiceHelper.createObjectName(null,
					"Security");
			ObjectName[] objs = configService.queryConfigObjects(session, null,
					pattern, null);

			ObjectName objName = (ObjectName) configService.getAttribute(
					session, objs[0], "activeUserRegistry");
			String activeUserRegistry = objName
					.getKeyProperty("_Websphere_Config_Data_Type");
			boolean value = false;
			if ("CustomUserRegistry".equals(activeUserRegistry)) {
				String className = (String) configService.getAttribute(
						session, objName, "customRegistryClassName");
				value = className != null
						&& className.endsWith("TWInternalProviderImpl");
			}
			isTWUserRegistry = new Boolean(value);
			configService.discard(session);

			if (logCat.isDebugEnabled()) {
				logCat.debug("isTWUserUserRegistry(...): activeUserRegistry="
						+ activeUserRegistry + " isTWUserRegistry="
						+ isTWUserRegistry);
			}
		}
		return isTWUserRegistry.booleanValue();
	}

	/**
	 * Builds a JNDI LDAP environment from the first LDAPUserRegistry config object and its first
	 * host, then overlays any LDAP options from TWConfiguration and caches the resulting
	 * LDAPHelper.
	 */
	private LDAPHelper getLDAPHelper() throws Exception {
		if (ldapHelper == null) {

			java.util.Properties env = new java.util.Properties();

			// client code to get webspheres properties for creating a context
			ConfigService configService = getConfigService();

			Session session = new Session();
			ObjectName pattern = ConfigServiceHelper.createObjectName(null,
					"LDAPUserRegistry");
			ObjectName[] objs = configService.queryConfigObjects(session, null,
					pattern, null);
			// Only the first LDAP registry object returned by the query is read.
			ObjectName ldapUR = objs[0];

			String bindDN = (String) configService.getAttribute(session, ldapUR,
					"bindDN");
			String bindPassword = (String) configService.getAttribute(session,
					ldapUR, "bindPassword");
			Boolean isSSLEnabled = (Boolean) configService.getAttribute(
					session, ldapUR, "sslEnabled");
			String baseDN = (String) configService.getAttribute(session, ldapUR,
					"baseDN");
			// hosts is a list as far as config service is concerned
			ArrayList list = (ArrayList) configService.getAttribute(session,
					ldapUR, "hosts");
			// use the first configured host
			AttributeList attrList = (AttributeList) list.get(0);
			String host = (String) ConfigServiceHelper.getAttributeValue(
					attrList, "host");
			Integer port = (Integer) ConfigServiceHelper.getAttributeValue(
					attrList, "port");
			configService.discard(session);

			final String url = (isSSLEnabled.booleanValue() ? "ldaps://"
					: "ldap://")
					+ host
					+ ":" + port.toString();

			// LDAP context environment
			env.setProperty("java.naming.provider.url", url);
			env.setProperty("java.naming.factory.initial",
					"com.sun.jndi.ldap.LdapCtxFactory");
			env.setProperty("java.naming.security.authentication", "simple");
			env.setProperty("java.naming.security.principal", bindDN);
			env.setProperty("java.naming.security.credentials", bindPassword);
			// Users and groups share the same base DN and are both named by the cn attribute.
			env.setProperty("twUserBaseDN", baseDN);
			env.setProperty("twUserNameAttribute", "cn");
			env.setProperty("twGroupBaseDN", baseDN);
			env.setProperty("twGroupNameAttribute", "cn");

			// Options are applied after the defaults, so an option with the same name replaces a
			// value set above; for example, twUserNameAttribute with value uid replaces cn.
			LdapOptionsConfig ldapOptions = TWConfiguration.getInstance()
					.getCommon().getSecurity().getLdapOptions();
			if (ldapOptions != null) {
				LdapOptionConfig[] ldapOption = ldapOptions.getLdapOption();
				if (ldapOption != null) {
					for (int i = 0; i < ldapOption.length; i++) {
						env.setProperty(ldapOption[i].getName(), ldapOption[i]
								.getValue());
						if (logCat.isDebugEnabled()) {
							logCat.debug("Adding TWs LDAP option name="
									+ ldapOption[i].getName() + " value="
									+ ldapOption[i].getValue());
						}
					}
				}
			}

			// Stored only after every step above succeeded; a failure anywhere leaves ldapHelper
			// null, and the whole build is retried on the next description lookup.
			ldapHelper = new LDAPHelper(env);
		}

		return ldapHelper;
	}
}
