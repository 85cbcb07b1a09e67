/*
 * Gathers the event manager's settings from the settings file: JNDI environment entries, JMS
 * factory and queue names, a nested scheduler block, login data and an enable flag. The jndi and
 * scheduler blocks are created eagerly, so their getters return non-null objects until a setter
 * replaces them with null; all strings start null.
 */
package com.alvilin.core.config.eventmanager;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class EventManagerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Eager instance, so by default a reader of getJndi().getEnv() needs only a null check on the
     * env array, which itself starts null.
     */
    private JNDIConfig jndi = new JNDIConfig();
    private String jmsConnectionFactory;
    private String eventQueue;
    /**
     * Same eager pattern as jndi; the numeric fields inside the new SchedulerConfig start at 0.
     */
    private SchedulerConfig scheduler = new SchedulerConfig();
    private String loginName;
    private String eventErrorQueue;
    private String notifyError;
    /**
     * Stored and returned unchanged; this class applies no encoding to it.
     */
    private String passwordAsClearText;
    /**
     * False when the settings never set it.
     */
    private boolean enable;

    public JNDIConfig getJndi()
    {
        return jndi;
    }

    public void setJndi(JNDIConfig jndi)
    {
        this.jndi = jndi;
    }

    public String getJmsConnectionFactory()
    {
        return jmsConnectionFactory;
    }

    public void setJmsConnectionFactory(String jmsConnectionFactory)
    {
        this.jmsConnectionFactory = jmsConnectionFactory;
    }

    public String getEventQueue()
    {
        return eventQueue;
    }

    public void setEventQueue(String eventQueue)
    {
        this.eventQueue = eventQueue;
    }

    public SchedulerConfig getScheduler()
    {
        return scheduler;
    }

    public void setScheduler(SchedulerConfig scheduler)
    {
        this.scheduler = scheduler;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getEventErrorQueue()
    {
        return eventErrorQueue;
    }

    public void setEventErrorQueue(String eventErrorQueue)
    {
        this.eventErrorQueue = eventErrorQueue;
    }

    public String getNotifyError()
    {
        return notifyError;
    }

    public void setNotifyError(String notifyError)
    {
        this.notifyError = notifyError;
    }

    public String getPasswordAsClearText()
    {
        return passwordAsClearText;
    }

    public void setPasswordAsClearText(String passwordAsClearText)
    {
        this.passwordAsClearText = passwordAsClearText;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }
}
