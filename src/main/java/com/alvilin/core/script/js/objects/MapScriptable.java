/*
 * Backs a script-side map with a Java Map that setHashMap can replace. Values written through put
 * are converted to Java form and checked first. Values read through get are converted back into
 * script objects. Ordinary property writes are refused unless the value is a FunctionObject, and
 * indexed writes are always refused. Entries can therefore only change through the jsFunction_
 * methods.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.helpers.SymbolTableObjectHelperRegistry;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

public class MapScriptable extends ScriptableObject
{
  /**
   * Public and replaceable, so it may be null; equals and hashCode allow for that.
   */
  public Map map = new HashMap();
    
  public String getClassName()
  {
    return "tw_object_Map";
  }

  public int jsFunction_size()
  {
    return map.size();
  }

  public void jsFunction_remove(Object key)
  {
    // The key is used as received, without the Wrapper unwrapping that putUnwrap applies;
    // containsKey and get do the same.
    map.remove(key);
  }
  
  public Map getHashMap()
  {
    return map;
  }
  
  public void setHashMap(Map map)
  {
    this.map = map; 
  }


  public Object jsFunction_keyArray()
  {
    // The keys follow HashMap iteration order, which is unspecified. Setting the parent scope and
    // Array prototype gives scripts the usual Array methods.
    NativeArray array = new NativeArray(map.keySet().toArray());
    array.setParentScope(this.getParentScope());
    array.setPrototype(ScriptableObject.getClassPrototype(this.getParentScope(), array.getClassName()));
    return array;
  }

  public Object jsFunction_valueArray()
  {
    // Unlike jsFunction_get, the values go into the array raw, with no toJSScriptable conversion.
    NativeArray array = new NativeArray(map.values().toArray());
    array.setParentScope(this.getParentScope());
    array.setPrototype(ScriptableObject.getClassPrototype(this.getParentScope(), array.getClassName()));
    return array;
  }

  public Object jsFunction_get(Object key)
  {
    Object javaObject = map.get(key);
    // A missing key passes null through to the converter.
    return JSMapperHelperRegistry.toJSScriptable( (Serializable) javaObject, this);
  }

  public Object jsFunction_toXML()
  {
    Element element = null;
    // Server configuration chooses the older helper-based XML or VariableObjectSerializer. The
    // serializer also receives the running script's versioning context.
    if (TWConfiguration.getInstance().getServer().isUseOldXmlFormat())
    {
       element = SymbolTableObjectHelperRegistry.toXML((Serializable) map);
    }
    else
    {
      element = VariableObjectSerializer.serialize(map, null, false, JavaScriptRunner.getCurrentVersioningContext());
    }
    return JSMapperHelperRegistry.toJSScriptable( element, this);
  }

  public void jsFunction_put(Object key, Object value)
  {
    Object javaObject = JSMapperHelperRegistry.fromJSScriptable(value);
    // The check runs before the map changes.
    SymbolTableObjectHelperRegistry.assertObjectIsSupported(javaObject);
    map.put(key, javaObject);
  }

  public void jsFunction_putUnwrap(Object key, Object value)
  {
    Object javaObject = JSMapperHelperRegistry.fromJSScriptable(value);
    // Both value and key are unwrapped, so the underlying Java objects are stored rather than
    // their script wrappers.
    if(javaObject instanceof Wrapper)
      javaObject = ((Wrapper)javaObject).unwrap();
    SymbolTableObjectHelperRegistry.assertObjectIsSupported(javaObject);
    Object javaKey = key;
    if(javaKey instanceof Wrapper)
      javaKey = ((Wrapper)javaKey).unwrap();
    map.put(javaKey, javaObject);
  }

  public boolean jsFunction_containsKey(Object key)
  {
    return map.containsKey(key);
  }

  public boolean jsFunction_containsValue(Object value)
  {
    return map.containsValue(value);
  }

  public boolean jsFunction_isEmpty()
  {
    return map.isEmpty();
  }

  public void put(String id, Scriptable start, Object value)
  {
    // check to see what we're putting into this map.  
    // FunctionObjects are okay since we always provide some standard functions on this object.
    // anything else is *illegal*
    if (!(value instanceof FunctionObject))
      throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.objects.MapScriptable.cannot_add_properties", id));

    super.put(id, start, value);
  }

  public void put(int id, Scriptable start, Object value)
  {
    // Any numeric index write, such as m[0] = 1, fails with the same message, using the index as
    // text.
    throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.objects.MapScriptable.cannot_add_properties", String.valueOf(id)));
  }
    
  public Object getDefaultValue(Class cl)
  {
    // Every type hint yields the Java Map itself, not a string or number.
    return this.map;
  }
  
  public boolean equals(Object obj)
  {
    // Only the map contents count, so two instances with equal entries are equal whatever their
    // scope or prototype.
    if(!(obj instanceof MapScriptable))
      return false;
    if(this.map==null)
      return ((MapScriptable)obj).getHashMap()==null;
    return this.map.equals(((MapScriptable)obj).getHashMap());
  }
  
  public int hashCode()
  {
    return this.map==null ? 0 : this.map.hashCode();
  }
}
