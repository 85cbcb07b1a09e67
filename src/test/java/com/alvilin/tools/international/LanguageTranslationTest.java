/*
 * Tests a translation table read from one XML file and two translators that replace text wrapped
 * in loc:Mark markers. The table file is written once for the class, and each test asks
 * Translations.getInstance for it by path. The servlet translator reads a page from the reader
 * given to setReader. The tools' LanguageTranslation constructor translates every page of a source
 * folder into a language subfolder of the destination.
 */
package com.alvilin.tools.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The translation table (Translations, loaded once per process from its XML) and the page
 * translator LanguageTranslation that uses it.
 */
public class LanguageTranslationTest {

    /**
     * A class rule, so the folder exists before the BeforeClass method writes into it and lasts
     * until every test has run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Path of the shared translation file, set once in writeTranslations and read by every test.
     */
    private static String xml;

    @BeforeClass
    public static void writeTranslations() throws Exception {
        // a file path that is no URL, like the tools' own \LSW\...\Translation.xml
        File f = tmp.newFile("\\LSW\\Translation.xml");
        Files.write(f.toPath(), ("<translations>"
                + "<translation><text>Hello</text><lang lcode=\"fr\" ccode=\"FR\">Bonjour</lang>"
                + "<page name=\"inbox.jsp\"><lang lcode=\"fr\">Salut</lang></page></translation>"
                + "<translation><text>Bye</text><lang lcode=\"de\">Tschuess</lang></translation>"
                + "</translations>").getBytes(StandardCharsets.UTF_8));
        xml = f.getPath();
    }

    @Test
    public void translationsAreLoadedFromTheXmlByText() throws Exception {
        // Hello gives its general French value Bonjour, not the inbox.jsp value Salut, and null
        // for de, which it lacks; a text with no entry gives null from getTranslation.
        Translations translations = Translations.getInstance(xml);
        assertEquals("Bonjour", translations.getTranslation("Hello").translate("fr"));
        assertNull(translations.getTranslation("Hello").translate("de"));
        assertNull(translations.getTranslation("Unknown"));
    }

    @Test
    public void servletTranslatorKeepsTheTextBeforeEachMarker() throws Exception {
        Translations.getInstance(xml);
        com.alvilin.servlet.LanguageTranslation translator = new com.alvilin.servlet.LanguageTranslation();
        translator.setReader(new BufferedReader(new StringReader("<h1><loc:Mark>Hello</loc:Mark> world</h1>\n")));
        // Even for the page inbox.jsp the expected text is Bonjour, not the page-specific Salut in
        // the table.
        assertEquals("<h1>Bonjour world</h1>\n", translator.translate("fr", new File("inbox.jsp")).toString());

        // a page that begins with a marker, so with empty text before it, is translated whole
        translator = new com.alvilin.servlet.LanguageTranslation();
        translator.setReader(new BufferedReader(new StringReader("<loc:Mark>Hello</loc:Mark> world\n")));
        assertEquals("Bonjour world\n", translator.translate("fr", new File("inbox.jsp")).toString());
    }

    @Test
    public void markedTextOfEachPageIsTranslatedIntoTheLanguageFolder() throws Exception {
        File src = tmp.newFolder("web", "html");
        Files.write(new File(src, "inbox.jsp").toPath(),
                "<h1><loc:Mark>Hello</loc:Mark> world</h1>\n<p><loc:Mark>Bye</loc:Mark>!</p>\n<p><loc:Mark>Nope</loc:Mark>.</p>\n"
                        .getBytes(StandardCharsets.UTF_8));
        File dest = tmp.newFolder("dest");

        // The destination is passed with a trailing separator, and the result is then read from
        // its fr subfolder.
        new LanguageTranslation(xml, src.getPath(), dest.getPath() + File.separator, "fr");

        // known text is translated, text without the language stays, unknown text is dropped
        assertEquals("<h1>Bonjour world</h1>\n<p>Bye!</p>\n<p>.</p>\n",
                new String(Files.readAllBytes(new File(dest, "fr/inbox.jsp").toPath()), StandardCharsets.UTF_8));
    }
}
