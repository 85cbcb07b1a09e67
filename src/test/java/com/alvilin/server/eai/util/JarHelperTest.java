/*
 * Tests the jar helper on a jar built in a temporary folder from the compiled classes of User and
 * JarHelper. It expects exactly one Serializable implementor (User), loading a class by name, and
 * extraction that writes each class file under its package path. A class name the jar lacks must
 * raise ClassNotFoundException.
 */
package com.alvilin.server.eai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alvilin.webapi.User;

/** The jar tool finds, instantiates and extracts the classes of a jar. */
public class JarHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies each class's bytecode, read from its own class loader, into an entry named by its
     * package path; for example, com.alvilin.webapi.User becomes com/alvilin/webapi/User.class.
     * TemporaryFolder.newFile refuses an existing name, so this runs once per test.
     */
    private URL jarWith(Class<?>... classes) throws Exception {
        File jar = tmp.newFile("classes.jar");
        // Closing the stream finishes the jar before the helper reads it.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Class<?> c : classes) {
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
                    in.transferTo(out);
                }
            }
        }
        return jar.toURI().toURL();
    }

    @Test
    public void findsInstantiatesAndExtractsTheClassesOfAJar() throws Exception {
        URL url = jarWith(User.class, JarHelper.class);

        Collection<?> serializables = JarHelper.allImplementors(url, Serializable.class);
        assertEquals(1, serializables.size());
        assertEquals(User.class.getName(), serializables.iterator().next().getClass().getName());

        assertEquals(User.class.getName(), JarHelper.instantiateClass(url, User.class.getName()).getClass().getName());

        File dest = tmp.newFolder("out");
        JarHelper.writeJarEntries(JarHelper.extractJar(url), dest);
        File extracted = new File(dest, "com/alvilin/webapi/User.class");
        assertTrue(extracted.isFile());
        assertTrue(JarHelper.delete(dest));
    }

    @Test(expected = ClassNotFoundException.class)
    public void instantiatingAClassTheJarLacksFails() throws Exception {
        JarHelper.instantiateClass(jarWith(User.class), "com.alvilin.webapi.Task");
    }
}
