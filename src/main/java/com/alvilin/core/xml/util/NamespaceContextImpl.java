package com.alvilin.core.xml.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;

/**
 * An implementation of a namespace support context that supports hierarchy,
 * allowing for shadowing of prefixes in child scopes.
 */
public class NamespaceContextImpl implements NamespaceContext
{
  private NamespaceContextImpl parent;
  /**
   * Created lazily by bind(). It stays null until the first binding, so every reader null-checks
   * it.
   */
  private Map<String,String> bindings;

  public NamespaceContextImpl(NamespaceContextImpl parent)
  {
    this.parent = parent;
  }

  public NamespaceContextImpl getParent()
  {
    return parent;
  }

  public void bind(String prefix, String uri)
  {
    if (bindings == null)
    {
      bindings = new HashMap<String,String>();
    }
    // Rebinding an existing prefix in this scope replaces its URI. The parent scope is never
    // modified.
    bindings.put(prefix, uri);
  }

  public void bind(Map<String,String> bindings)
  {
    for (Map.Entry<String, String> me : bindings.entrySet())
    {
      bind(me.getKey(), me.getValue());
    }
  }

  /**
   * Given a namespace(uri), find a prefix bound to it
   * @param uri the URI to locate in the bindings
   * @return the prefix that is bound to the supplied URI
   */
  public String getPrefix(String uri)
  {
    // With several prefixes bound to the same URI, which one is returned depends on HashMap
    // iteration order. This scope is searched before the parent.
    String prefix = null;
    if (bindings != null)
    {
      for (Map.Entry<String,String> me : bindings.entrySet())
      {
        // getValue() is called on the stored value, so a prefix bound to a null URI throws
        // NullPointerException here.
        if (me.getValue().equals(uri))
        {
          prefix = me.getKey();
          break;
        }
      }
    }
    if (prefix == null && parent != null)
    {
      Set<String> candidates = new HashSet<String>();
      parent.getPrefixes(uri, candidates);
      for (String p : candidates)
      {
        if (uri.equals(getNamespaceURI(p)))
        {
          prefix = p;
          break;
        }
      }
    }
    return prefix;
  }

  /**
   * Given a prefix, find a namespace(uri) bound to it.
   * @param prefix the prefix to use as lookup in bindings
   * @return the URI bound to the supplied prefix
   */
  public String getNamespaceURI(String prefix)
  {
    String uri = null;
    if (bindings != null)
    {
      // A prefix bound locally hides the parent's binding of the same prefix.
      uri = bindings.get(prefix);
    }
    if (uri == null && parent != null)
    {
      uri = parent.getNamespaceURI(prefix);
    }
    return uri;
  }

  /**
   * Return all the prefixes bound to the URI in this context and
   * all parent contexts.
   * @param namespaceURI the URI to find bound prefixes for
   * @return an Iterator over all prefixes bound to the given uri
   */
  public Iterator getPrefixes(String namespaceURI)
  {
    Set<String> prefixes = new HashSet<String>();
    getPrefixes(namespaceURI, prefixes);
    return prefixes.iterator();
  }

  protected void getPrefixes(String namespaceURI, Set<String> prefixes)
  {
    // The parent is collected first, but the set merges all scopes. A parent prefix that has been
    // rebound locally to another URI is still reported.
    if (parent != null)
    {
      parent.getPrefixes(namespaceURI, prefixes);
    }
    if (bindings != null)
    {
      for (Map.Entry<String,String> me : bindings.entrySet())
      {
        if (me.getValue().equals(namespaceURI))
        {
          prefixes.add(me.getKey());
        }
      }
    }
  }

  public Collection<String> getPrefixes()
  {
    Set<String> prefixes = new HashSet<String>();
    getPrefixes(prefixes);
    return prefixes;
  }

  protected void getPrefixes(Set<String> prefixes)
  {
    if (parent != null)
    {
      parent.getPrefixes(prefixes);
    }
    if (bindings != null)
    {
      for (Map.Entry<String,String> me : bindings.entrySet())
      {
        prefixes.add(me.getKey());
      }
    }
  }

  public Collection<String> getBoundPrefixes()
  {
    // Returns the live key set of this scope only, or null when nothing is bound. Changes made
    // through it alter the bindings.
    return bindings != null ? bindings.keySet() : null;
  }

  public Map<String,String> getBindings()
  {
    Map<String,String> map = new HashMap<String,String>();
    // parent bindings first so that this context's bindings shadow them
    if (parent != null)
      map.putAll(parent.getBindings());
    if (bindings != null)
      map.putAll(bindings);
    return map;
  }

  /**
   * Returns the first "ns0", "ns1", ... not bound in this scope or any parent. For example, if ns0
   * and ns1 are bound, the result is ns2. The prefix is not bound by this call.
   */
  public String generatePrefix()
  {
    String prefix = null;
    int counter = 0;
    while (prefix == null)
    {
      String p = "ns" + counter;
      String boundNS = getNamespaceURI(p);
      if (boundNS == null)
        prefix = p;
      else
        counter++;
    }
    return prefix;
  }
}
