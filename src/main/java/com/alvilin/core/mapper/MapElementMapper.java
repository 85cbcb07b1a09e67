package com.alvilin.core.mapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

@SuppressWarnings("unchecked")
public class MapElementMapper extends ElementMapper {
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(MapElementMapper.class.getName());

    public MapElementMapper(String name, Method m) {
        super(name, m);
    }

    //FIXME: This will not work with a Serializable/Deserializable map. It will need to be converted back into the
    //Class property map, not the xml map representation.
    public Object unmapObject(Element e) {
        // Reads the entries written by MapPropertyMapper. Each child holds a "key" element and a
        // "value" element.
        List children = e.getChildren();
        HashMap map = new HashMap();
        for (Iterator it = children.iterator(); it.hasNext();) {
            Element entry = (Element) it.next();
            Element key = entry.getChild("key");
            // Entries missing either part are skipped.
            if(key == null) continue;
            Element value = entry.getChild("value");
            if(value == null) continue;
            // Stores the text of the key and value elements.
            map.put(key.getText(), value.getText());
        }
        return map;
    }
}
