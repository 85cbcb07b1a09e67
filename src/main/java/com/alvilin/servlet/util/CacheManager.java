/*
 * Keeps a process-wide registry of named caches and routes cache control through a CacheMessenger.
 * GET or POST turns zAction and zName into a message string, and the static helpers resetCache and
 * requestUpdate send "reset:name" and "update" the same way. The doReset, doResetAll, turnOn,
 * turnOff, updateRequest and addRemoteInfo methods act on the registry and skip RemoteCache
 * entries, which addRemoteInfo stores under "server@name" keys. The caches map doubles as the lock
 * for the registry, the messenger and the update timestamp.
 */
package com.alvilin.servlet.util;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.JBossSecurityHandler;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.cache.Cache;
import com.alvilin.core.cache.CacheManagerInterface;
import com.alvilin.core.cache.CacheMessenger;
import com.alvilin.core.cache.RemoteCache;
import com.alvilin.servlet.LswServlet;
import com.alvilin.utility.ApplicationServerPlatform;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A servlet that manages caches in AlraNo.
 * <DL>
 * <DT>Request parameters:</DT>
 * <DD>zAction - action to perform (required)</DD>
 * <DD>zName - cache to run the action against</DD>
 * </DL>
 */

public final class CacheManager extends LswServlet implements CacheManagerInterface {
    private static final Logger log = Logger.getLogger(CacheManager.class);

    /**
     * Registry keyed by cache name; every access to it runs inside synchronized (caches), and the
     * same monitor also guards messenger, lastUpdate and each send.
     */
    private static final Map<String, Cache> caches = CollectionsFactory.newHashMap();

    /**
     * Set by init, so getCacheServletContext returns null until the container has initialised the
     * servlet.
     */
    private static ServletContext context = null;

    private static CacheMessenger messenger = null;

    /**
     * Minimum gap in milliseconds between two broadcasts of local cache data in updateRequest.
     */
    private static long MIN_TIME_BETWEEN_UPDATES = 60000L; // One minute
    private static final CacheManager instance = new CacheManager();
    static {
        // Static initialisers run in text order, so instance is already assigned here and a
        // messenger exists before any servlet init runs.
        instance.resetMessenger();
    }

    public static CacheManager getInstance() {
        return instance;
    } 

    /**
     * @return false when the message could not be sent
     */
    public static boolean sendCacheMessage(String msg) {
        // Holding the registry lock makes a send and a messenger swap in resetMessenger run one at
        // a time.
        synchronized (caches) {
            return messenger.sendCacheMessage(msg);
        }
    }
    
    public static ServletContext getCacheServletContext() {
        return context;
    }
    
    public void resetMessenger() {
        synchronized (caches) {
            // Each call builds a new messenger bound to this object; the static block binds it to
            // instance, and init rebinds it to the servlet the container created.
            messenger = new CacheMessenger(this);
        }
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        if (log.isDebugEnabled()) {
            log.debug("init(" + config + ")");
        }

        context = config.getServletContext();

        resetMessenger();
        
        // initialize caches
        try {
            // Pre-init caches
            if (ApplicationServerPlatform.JBOSS405.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                // A login context is set up before groups are loaded only when the platform read
                // from the property is JBOSS405.
                JBossSecurityHandler.initLoginContext();
            }
            // Loads every group to warm the group cache; any failure here is only logged, so init
            // still completes and the servlet stays in service.
            GroupCache.getGroups();
        } catch (Exception e) {
            // Don't toss the exception.
            log.error("Initializing caches failed : " + e, e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (log.isDebugEnabled()) {
            log.debug("destroy()");
        }
    }

    public static void registerCache(Cache cache) {
        // A nameless cache is rejected before the map is touched; a second cache with an existing
        // name replaces the first.
        if (cache.getName() == null) {
            throw new AlraNoRuntimeException("CACHE_NAME_NOT_SET_IN_CACHE", new String[] { cache.toString() });
        }
        synchronized (caches) {
            caches.put(cache.getName(), cache);
        }
    }

    public static Cache getCache(String name) {
        synchronized (caches) {
            // Returns null for an unknown name.
            return caches.get(name);
        }
    }

    public static Collection<Cache> getCaches() {
        synchronized (caches) {
            // Returns a copy taken under the lock, so callers can iterate while other threads
            // register caches.
            return CollectionsFactory.newArrayList(caches.values());
        }
    }

    /**
     * Joins zero-padded two-digit parts with no separator, leaving out leading zero parts; for
     * example 3725000 ms gives 3725 s, 1 hour, 2 minutes, 5 seconds, so "010205", while 5000 ms
     * gives "05".
     */
    public String msToString(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;
        String ret = "";
        if (hours > 0) {
            ret += (hours >= 10 ? "" : "0") + hours;
        }
        if (hours > 0 || minutes > 0) {
            ret += (minutes >= 10 ? "" : "0") + minutes;
        }
        ret += (seconds >= 10 ? "" : "0") + seconds;
        return ret;
    }

    public static void resetCache(String cache) {
        if (log.isDebugEnabled()) {
            log.debug("resetCache(" + cache + ")");
        }
        // Does not reset locally; it only broadcasts "reset:<name>" through the messenger.
        sendCacheMessage("reset:" + cache);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        // POST is handled exactly like GET.
        doGet(request, response);
    }

    @Override
    public void doReset(String cache) {
        if (log.isDebugEnabled()) {
            log.debug("doReset(" + cache + ")");
        }
        // Unknown names are only logged, RemoteCache entries are left alone, and a failing reset
        // is logged as a warning rather than rethrown.
        Cache c = getCache(cache);
        if (c != null) {
            if (!(c instanceof RemoteCache)) {
                try {
                    c.resetCache();
                } catch (Exception e) {
                    log.warn("Cannot reset cache (" + c.getName() + ") reason : " + e);
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Cache " + c.getName() + " is remote");
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("No cache found for key " + cache);
            }
        }
    }

    @Override
    public void doResetAll() {
        if (log.isDebugEnabled()) {
            log.debug("doResetAll()");
        }
        // Iterates over a snapshot from getCaches; one failing cache is logged and the rest are
        // still reset.
        for (Cache cache : getCaches()) {
            if (!(cache instanceof RemoteCache)) {
                try {
                    cache.resetCache();
                } catch (Exception e) {
                    log.warn("Cannot reset cache (" + cache.getName() + ") reason : " + e);
                }
            }
        }
    }

    @Override
    public void turnOn(String cache) {
        Cache c = getCache(cache);
        // Unknown names and RemoteCache entries are ignored without any message.
        if (c != null && !(c instanceof RemoteCache)) c.setCacheOn(true);
    }

    @Override
    public void turnOff(String cache) {
        Cache c = getCache(cache);
        if (c != null && !(c instanceof RemoteCache)) c.setCacheOn(false);
    }

    /**
     * Time of the last broadcast in milliseconds; 0 means none yet, so the first call always
     * passes the interval test.
     */
    private long lastUpdate = 0L;

    @Override
    public void updateRequest() {
        if (log.isDebugEnabled()) {
            log.debug("updateRequest()");
        }
        long currentLastUpdate;
        synchronized (caches) {
            currentLastUpdate = lastUpdate;
        }
        long currentSystemTime = System.currentTimeMillis();
        // For example, a broadcast at 1,000,000 ms and a call at 1,050,000 ms gives 50,000, not
        // above 60,000, so the call is ignored.
        if (currentSystemTime - currentLastUpdate > MIN_TIME_BETWEEN_UPDATES) {
            synchronized (caches) {
                lastUpdate = currentSystemTime;
                if (log.isDebugEnabled()) {
                    log.debug("updateRequest() doing");
                }
                for (Cache cache : getCaches()) {
                    if (!(cache instanceof RemoteCache)) {
                        // Each local cache is wrapped with server marker "S"; addRemoteInfo drops
                        // records carrying that marker.
                        messenger.sendUpdateData(new RemoteCache("S", cache));
                    }
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("updateRequest() interval too short, ignoring");
            }
        }
    }

    @Override
    public void addRemoteInfo(RemoteCache info) {
        // Don't do updates to your own info ...
        if (!"S".equals(info.getServer())) {
            // Records are keyed "server@name", so the same cache reported by several servers gets
            // separate entries.
            synchronized (caches) {
                ((Map) caches).put(info.getServer() + "@" + info.getName(), info);
            }
        }
    }

    public static void requestUpdate() {
        if (log.isDebugEnabled()) {
            log.debug("requestUpdate()");
        }
        sendCacheMessage("update");
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        String action = request.getParameter("zAction");
        String name = request.getParameter("zName");
        StringBuffer res = new StringBuffer("<BODY BGCOLOR='white'><PRE>");
        long startTime = System.currentTimeMillis();

        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");

        if (log.isDebugEnabled()) {
            log.debug("action=" + action + ", name=" + name);
        }

        // Without zAction nothing is sent and the body stays empty; the no-cache headers are
        // already set.
        if (action == null) return;

        // Builds "action:name", or just "action" when zName is absent; zAction=reset with
        // zName=GroupCache gives "reset:GroupCache".
        boolean sent = sendCacheMessage(action + (name != null ? ":" + name : ""));
        res.append(sent ? "Cache Management Message Sent\n" : "Cache Management Message Not Sent: see the server log\n");
        if (!sent) {
            // Marks the failed send with HTTP 500 while still writing the page.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        res.append("\n\nFinished ... Total execution time: ");
        // The reported time covers only the send.
        res.append(msToString(System.currentTimeMillis() - startTime));
        if (log.isDebugEnabled()) {
            log.debug("TET: " + msToString(System.currentTimeMillis() - startTime));
        }
        // The script refreshes the window that opened this page and then closes this one.
        res.append("</PRE>\n<script language='JavaScript'>\n opener.refresh();\n  self.close();\n</script>");
        try {
            PrintWriter out = response.getWriter();
            out.print(res.toString());
        } catch (IOException e) {
            // A failed write is only logged.
            log.error(e);
        }

    }

}
