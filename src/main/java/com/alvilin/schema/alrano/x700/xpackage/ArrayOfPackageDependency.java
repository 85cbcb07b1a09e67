/*
 * Describes an XML element that holds an ordered list of PackageDependency children, with typed
 * access by index, as a list or as an array. Its type constant links the interface to the schema
 * type. Each Factory method hands that constant to the context type loader, so created or parsed
 * content comes back as this interface.
 */
package com.alvilin.schema.alrano.x700.xpackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;

/**
 * XML bean for a sequence of PackageDependency elements.
 */
public interface ArrayOfPackageDependency extends XmlObject {
    /**
     * Looked up once, at interface initialization, in the type system reachable through this
     * interface's class loader. Every Factory method below depends on it.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ArrayOfPackageDependency.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("arrayofpackagedependencytype");

    List<PackageDependency> getDependencyList();

    /**
     * Returns a new array holding the elements present at the time of the call. Later changes to
     * the XML do not show in it, unlike the list from getDependencyList.
     */
    PackageDependency[] getDependencyArray();

    PackageDependency getDependencyArray(int i);

    int sizeOfDependencyArray();

    /**
     * Replaces every dependency at once with the elements of the given array, in the array's
     * order.
     */
    void setDependencyArray(PackageDependency[] array);

    void setDependencyArray(int i, PackageDependency value);

    PackageDependency insertNewDependency(int i);

    PackageDependency addNewDependency();

    /**
     * Removes the dependency at zero-based index i. The ones after it move down one place, so
     * indexes read earlier no longer point at the same elements.
     */
    void removeDependency(int i);

    /** Creates and parses instances through the XmlBeans type loader. */
    final class Factory {
        public static ArrayOfPackageDependency newInstance() {
            return (ArrayOfPackageDependency) XmlBeans.getContextTypeLoader().newInstance(ArrayOfPackageDependency.type, null);
        }

        public static ArrayOfPackageDependency newInstance(XmlOptions options) {
            return (ArrayOfPackageDependency) XmlBeans.getContextTypeLoader().newInstance(ArrayOfPackageDependency.type, options);
        }

        public static ArrayOfPackageDependency parse(String xmlAsString) throws XmlException {
            return (ArrayOfPackageDependency) XmlBeans.getContextTypeLoader().parse(xmlAsString, ArrayOfPackageDependency.type, null);
        }

        public static ArrayOfPackageDependency parse(File file) throws XmlException, IOException {
            return (ArrayOfPackageDependency) XmlBeans.getContextTypeLoader().parse(file, ArrayOfPackageDependency.type, null);
        }

        public static ArrayOfPackageDependency parse(URL url) throws XmlException, IOException {
            return (ArrayOfPackageDependency) XmlBeans.getContextTypeLoader().parse(url, ArrayOfPackageDependency.type, null);
        }

        public static ArrayOfPackageDependency parse(InputStream inputStream) throws XmlException, IOException {
            return (ArrayOfPackageDependency) XmlBeans.getContextTypeLoader().parse(inputStream, ArrayOfPackageDependency.type, null);
        }

        public static ArrayOfPackageDependency parse(Reader reader) throws XmlException, IOException {
            return (ArrayOfPackageDependency) XmlBeans.getContextTypeLoader().parse(reader, ArrayOfPackageDependency.type, null);
        }

        public static ArrayOfPackageDependency parse(Node node) throws XmlException {
            return (ArrayOfPackageDependency) XmlBeans.getContextTypeLoader().parse(node, ArrayOfPackageDependency.type, null);
        }

        private Factory() {
        }
    }
}
