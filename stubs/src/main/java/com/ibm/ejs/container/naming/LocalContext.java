/*
 * Stand-in for the application server's naming service (the host server can't be had): a
 * context on the in-memory name space of this process.
 */
package com.ibm.ejs.container.naming;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;

/**
 * A context of the name space: the names below its prefix.
 */
class LocalContext implements Context {

    private static final NameParser PARSER = new NameParser() {
        public Name parse(String name) throws NamingException {
            return new CompositeName(name);
        }
    };

    private final LocalNameSpace nameSpace;
    /** Full name of this context ("" for the root). */
    private final String prefix;
    private final Hashtable<Object, Object> environment;
    /** Whether this (initial) context logged the thread in (LocalInitialContextFactory). */
    boolean login;

    LocalContext(LocalNameSpace nameSpace, String prefix, Hashtable<?, ?> environment) {
        this.nameSpace = nameSpace;
        this.prefix = prefix;
        this.environment = environment != null ? new Hashtable<Object, Object>(environment) : new Hashtable<Object, Object>();
    }

    private String full(String name) {
        String n = LocalNameSpace.normalize(name);
        if (prefix.length() == 0) {
            return n;
        }
        return n.length() == 0 ? prefix : prefix + "/" + n;
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    /**
     * The bound object (a bound Reference is resolved to its object), or the sub-context of that
     * name.
     */
    public Object lookup(String name) throws NamingException {
        String full = full(name);
        if (nameSpace.isBound(full)) {
            Object value = nameSpace.get(full);
            if (value instanceof Reference || value instanceof Referenceable) {
                try {
                    return NamingManager.getObjectInstance(value, new CompositeName(full), null, environment);
                } catch (NamingException e) {
                    throw e;
                } catch (Exception e) {
                    NamingException ne = new NamingException("Cannot resolve the reference bound under " + full);
                    ne.setRootCause(e);
                    throw ne;
                }
            }
            return value;
        }
        if (nameSpace.isContext(full)) {
            return new LocalContext(nameSpace, full, environment);
        }
        throw new NameNotFoundException("Name " + full + " is not bound");
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void bind(String name, Object obj) throws NamingException {
        String full = full(name);
        synchronized (nameSpace) {
            if (nameSpace.isBound(full)) {
                throw new NameAlreadyBoundException("Name " + full + " is already bound");
            }
            nameSpace.put(full, obj);
        }
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        nameSpace.put(full(name), obj);
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public void unbind(String name) throws NamingException {
        nameSpace.remove(full(name));
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public void rename(String oldName, String newName) throws NamingException {
        String from = full(oldName);
        String to = full(newName);
        synchronized (nameSpace) {
            if (!nameSpace.isBound(from)) {
                throw new NameNotFoundException("Name " + from + " is not bound");
            }
            if (nameSpace.isBound(to)) {
                throw new NameAlreadyBoundException("Name " + to + " is already bound");
            }
            nameSpace.put(to, nameSpace.remove(from));
        }
    }

    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        return list(name.toString());
    }

    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        final Map<String, Object> children = children(name);
        final Iterator<Map.Entry<String, Object>> it = children.entrySet().iterator();
        return new IteratorEnumeration<NameClassPair>() {
            NameClassPair nextElement(Iterator<?> unused) {
                Map.Entry<String, Object> e = it.next();
                return new NameClassPair(e.getKey(), className(e.getValue()));
            }

            boolean more() {
                return it.hasNext();
            }
        };
    }

    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    public NamingEnumeration<Binding> listBindings(final String name) throws NamingException {
        final Map<String, Object> children = children(name);
        final Iterator<Map.Entry<String, Object>> it = children.entrySet().iterator();
        return new IteratorEnumeration<Binding>() {
            Binding nextElement(Iterator<?> unused) throws NamingException {
                Map.Entry<String, Object> e = it.next();
                Object value = e.getValue() != null ? e.getValue()
                        : lookup(name.length() == 0 ? e.getKey() : name + "/" + e.getKey());
                return new Binding(e.getKey(), className(value), value);
            }

            boolean more() {
                return it.hasNext();
            }
        };
    }

    private Map<String, Object> children(String name) throws NamingException {
        String full = full(name);
        if (!nameSpace.isContext(full)) {
            if (nameSpace.isBound(full)) {
                throw new NotContextException("Name " + full + " is not a context");
            }
            throw new NameNotFoundException("Name " + full + " is not bound");
        }
        return nameSpace.children(full);
    }

    private static String className(Object value) {
        return value != null ? value.getClass().getName() : Context.class.getName();
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    /**
     * A name bound to an object rather than a context returns here without error and stays bound,
     * where the Context contract throws NotContextException; an unbound name also returns quietly,
     * as that contract allows.
     */
    public void destroySubcontext(String name) throws NamingException {
        String full = full(name);
        if (!nameSpace.children(full).isEmpty()) {
            throw new javax.naming.ContextNotEmptyException("Context " + full + " is not empty");
        }
        nameSpace.removeContext(full);
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    /**
     * Only an object bound under this exact name is refused: creating a sub-context that already
     * exists, whether made before or implied by bound names below it, returns a new context on it,
     * whereas the Context contract throws NameAlreadyBoundException for any name already bound,
     * sub-contexts included.
     */
    public Context createSubcontext(String name) throws NamingException {
        String full = full(name);
        if (nameSpace.isBound(full)) {
            throw new NameAlreadyBoundException("Name " + full + " is already bound");
        }
        nameSpace.addContext(full);
        return new LocalContext(nameSpace, full, environment);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookup(name);
    }

    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return PARSER;
    }

    public NameParser getNameParser(String name) throws NamingException {
        return PARSER;
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        return ((Name) prefix.clone()).addAll(name);
    }

    public String composeName(String name, String prefix) throws NamingException {
        return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return environment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return environment.remove(propName);
    }

    public Hashtable<?, ?> getEnvironment() throws NamingException {
        return (Hashtable<?, ?>) environment.clone();
    }

    /**
     * The name space lives as long as the process; closing a context ends the login it made, if any.
     */
    public void close() throws NamingException {
        if (login) {
            login = false;
            LocalInitialContextFactory.logout();
        }
    }

    public String getNameInNamespace() throws NamingException {
        return prefix;
    }

    public String toString() {
        return "LocalContext[" + prefix + "]";
    }

    /**
     * A naming enumeration over a snapshot of the names.
     */
    private abstract static class IteratorEnumeration<T> implements NamingEnumeration<T> {

        abstract T nextElement(Iterator<?> unused) throws NamingException;

        abstract boolean more();

        public T next() throws NamingException {
            if (!more()) {
                throw new NoSuchElementException();
            }
            return nextElement(null);
        }

        public boolean hasMore() {
            return more();
        }

        public void close() {
        }

        public boolean hasMoreElements() {
            return more();
        }

        public T nextElement() {
            try {
                return next();
            } catch (NamingException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
