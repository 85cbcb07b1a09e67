/*
 * Writes a Map property as an element with one entry child per key. Each entry holds key and value
 * children whose text is the toString of the key and of its value. MapElementMapper reads this
 * layout back into a HashMap of strings.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

@SuppressWarnings("unchecked")
public class MapPropertyMapper extends PropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger(MapPropertyMapper.class.getName());

    public MapPropertyMapper(String name, Method m) {
        super(name, m);
    }

    //TODO Not serializable mapping
    public Element mapObject(Object propertyValue) throws MapperException {
        Map data = (Map) propertyValue;
        // An empty map produces no element at all, the same outcome as a null map.
        if (data.isEmpty()) return null;

        Element el = new Element(name);
        for (Iterator it = data.keySet().iterator(); it.hasNext();) {
            Element entryEl = new Element("entry");
            Element keyEl = new Element("key");
            Object key = it.next();
            keyEl.addContent(key.toString());
            entryEl.addContent(keyEl);
            Element valueEl = new Element("value");
            valueEl.addContent(data.get(key).toString());
            entryEl.addContent(valueEl);
            el.addContent(entryEl);
        }
        return el;
    }
}
