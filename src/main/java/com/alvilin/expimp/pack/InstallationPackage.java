/*
 * Builds and reads a jar that wraps one export archive, stored under the entry export.twx,
 * together with a migration instructions XML under META-INF. The outer object holds only the
 * target File, and createWriter and createReader each open that path anew through their inner
 * classes. The writer starts a JarOutputStream whose manifest carries only Manifest-Version, and
 * each setter then appends one entry in call order. The reader opens the same path as a JarFile
 * and pulls each entry back out: it extracts the export archive to a temp file and parses the
 * instructions into domain objects. A writer must be closed before the jar is complete, because
 * closing the stream is what writes the central directory.
 */
package com.alvilin.expimp.pack;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.schema.alrano.x700.migrationInstructions.ArrayOfMigrationInstruction;
import com.alvilin.schema.alrano.x700.migrationInstructions.MigrationInstructionsDocument;
import com.alvilin.utility.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlOptions;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * <pre>
 * InstallationPackage contains the main export import package, indeed there will be
 * only one export-import package in each installation package. It will also contain
 * migration Instruction for entities inside the export-import package
 *
 *
 * format of the jar:
 *
 * export.twx
 * META-INF/MANIFEST.MF
 * META-INF/migrationInstructions.xml
 *
 * </pre>
 */
public class InstallationPackage implements Serializable {

    /**
     * Used only by the two close methods, which log the IOExceptions they catch instead of
     * throwing them.
     */
    private static final Logger logger = Logger.getLogger(InstallationPackage.class);

    /** serial version */
    private static final long serialVersionUID = 4527009094042962345L;

    /** Jar entry holding the migration instructions */
    public static final String MIGRATION_INSTRUCTIONS_XML = "META-INF/migrationInstructions.xml";

    /**
     * The only state of this object, and the only thing serialized; open readers and writers are
     * not kept here.
     */
    private File file;

    public InstallationPackage(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Each call opens the path with FileOutputStream, which truncates any existing content, and
     * writes the manifest at once.
     */
    public InstallationPackageWriter createWriter() throws AlraNoException {
        return new WriterImpl(file);
    }
    /**
     * The jar is opened during construction, so a missing or unreadable file fails here and is
     * wrapped in AlraNoException.
     */
    public InstallationPackageReader createReader() throws AlraNoException {
        return new ReaderImpl(file);
    }

    /**
     * Writes entries in the order its setters are called and stays usable until close. Calling a
     * setter twice adds a second entry with the same name, which the zip stream rejects; that
     * error is rethrown as AlraNoException.
     */
    class WriterImpl implements InstallationPackageWriter {

        private JarOutputStream jarOutputStream;

        private XMLOutputter xmlOutputter =   new XMLOutputter();

        private WriterImpl() {
            this.xmlOutputter = new XMLOutputter(org.jdom.output.Format.getRawFormat().setEncoding("UTF-8").setIndent("    ").setLineSeparator("\n"));
        }

        public WriterImpl(File file) throws AlraNoException {
            this();
            try {
                Manifest manifest = new Manifest();
                manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
                // The JarOutputStream constructor writes the manifest as the first entry straight
                // away, before any setter runs.
                this.jarOutputStream = new JarOutputStream(new FileOutputStream(file), manifest);
            } catch (Exception ex) {
                throw AlraNoException.asAlraNoException(ex);
            }
        }

        public void setExportImportPackage(File file) throws AlraNoException {
            try {
                // This fixed name is the one ReaderImpl.getExportImportPackage looks up.
                JarEntry entry = new JarEntry("export.twx");
                this.jarOutputStream.putNextEntry(entry);
                FileInputStream fis = new FileInputStream(file);
                try {
                    UtilityAllCore.copyStream(fis, this.jarOutputStream);
                } finally {
                    // The source stream is closed even if copying fails, while the jar stream
                    // stays open for later entries.
                    fis.close();
                }
                // Finishes this entry so the next putNextEntry or close starts cleanly.
                this.jarOutputStream.closeEntry();
            } catch (Exception ex) {
                throw AlraNoException.asAlraNoException(ex);
            }
        }

        /**
         * Keys are snapshot IDs and values are action names. Any entry whose action equals LEAVE,
         * ignoring case, is dropped: {A=leave, B=X} writes only B. A null or empty map still
         * writes the entry, with an empty instruction list.
         */
        public void setMigrationInstruction(Map<String, String> migrationInstructions) throws AlraNoException {
            ArrayOfMigrationInstruction instructions = ArrayOfMigrationInstruction.Factory.newInstance();
            if(migrationInstructions != null) {
                Set<Map.Entry<String,String>> entrySet = migrationInstructions.entrySet();
                for(Map.Entry<String,String> entry : entrySet) {
                    if(!entry.getValue().equalsIgnoreCase(com.alvilin.data.MigrationInstruction.Action.LEAVE.name())) {
                        com.alvilin.schema.alrano.x700.migrationInstructions.MigrationInstruction instruction = instructions.addNewInstruction();
                        instruction.setSnapshotId(entry.getKey());
                        instruction.setAction(entry.getValue());
                    }
                }
            }
            try {
                JarEntry entry = new JarEntry(MIGRATION_INSTRUCTIONS_XML);
                MigrationInstructionsDocument instructionsDoc = MigrationInstructionsDocument.Factory.newInstance();
                instructionsDoc.setMigrationInstructions(instructions);
                this.jarOutputStream.putNextEntry(entry);
                // Binds the migration instructions schema namespace to the prefix "p", so saved
                // elements carry that short prefix rather than a generated one.
                Map<String, String> suggestedPrefixesMap = CollectionsFactory.buildMap(Arrays.asList(
                    Pair.create("http://alvilin.com/schema/alrano/7.0.0/migrationInstructions.xsd", "p")
                ));
                // Saves straight into the open jar entry, pretty-printed with a four-space indent.
                instructionsDoc.save(this.jarOutputStream, new XmlOptions().setSavePrettyPrint().
                    setSavePrettyPrintIndent(4).setSaveSuggestedPrefixes(suggestedPrefixesMap));
                this.jarOutputStream.closeEntry();
            } catch (Exception e) {
                throw AlraNoException.asAlraNoException(e);
            }
        }

        /**
         * closeEntry finishes an entry left open, and does nothing if none is open. Closing the
         * stream writes the central directory. IOExceptions are logged and not thrown.
         */
        public void close() {
            try {
                jarOutputStream.closeEntry();
                jarOutputStream.flush();
                IoUtils.safeClose(this.jarOutputStream);
            } catch (IOException e) {
                logger.warn("Unexpected IOException while attempting to close output stream", e);
            }
        }
    }


    /**
     * Keeps the JarFile open until close. Both getters read from it and may be called in any order
     * and more than once.
     */
    class ReaderImpl implements InstallationPackageReader {

        private JarFile jarFile;
        private SAXBuilder documentBuilder;

        public ReaderImpl(File file) throws AlraNoException
        {
            try {
                this.jarFile = new JarFile(file);
                this.documentBuilder = new SAXBuilder();
                this.documentBuilder.setValidation(false);
            } catch (Exception ex) {
                throw AlraNoException.asAlraNoException(ex);
            }
        }

        /**
         * Any failure while closing is only logged, so callers cannot tell whether the close
         * succeeded.
         */
        public void close()  {
            try {
                if (null != jarFile) {
                    jarFile.close();
                }
            } catch (IOException ex) {
                logger.warn("Unexpected IOException while trying to close jar file", ex);
            }
        }

        /**
         * Extracts export.twx to a new temp file on each call; nothing here deletes that file. A
         * missing entry fails and is rethrown as AlraNoException.
         */
        public ExportImportPackage getExportImportPackage() throws AlraNoException {
            try {
                JarEntry entry = jarFile.getJarEntry("export.twx");
                InputStream is = jarFile.getInputStream(entry);
                // The temp file gets the prefix "export" and the suffix ".twx" in the default
                // temporary directory.
                File file = File.createTempFile("export", ".twx");
                OutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    UtilityAllCore.copyStream(is, fos);
                } catch (Exception e) {
                    throw AlraNoException.asAlraNoException(e);
                } finally {
                    IoUtils.safeClose(is);
                    IoUtils.safeClose(fos);
                }
                // The ExportImportPackage is built over the extracted copy, not over the jar, so
                // it does not depend on this reader staying open.
                return new ExportImportPackage(file);
            } catch (Exception e) {
                throw AlraNoException.asAlraNoException(e);
            }
        }
        /**
         * Parses the instructions entry with XMLBeans and converts each schema instruction into a
         * domain MigrationInstruction, keeping document order. A document with no instructions
         * yields an empty list. A missing entry fails and is rethrown as AlraNoException.
         */
        public List<com.alvilin.data.MigrationInstruction> getMigrationInstructions()
            throws AlraNoException
        {
            try {
                JarEntry entry = jarFile.getJarEntry(MIGRATION_INSTRUCTIONS_XML);
                InputStream inputStream = this.jarFile.getInputStream(entry);
                try {
                    MigrationInstructionsDocument document = MigrationInstructionsDocument.Factory.parse(inputStream);
                    ArrayOfMigrationInstruction migrationInstructions = document.getMigrationInstructions();
                    List<com.alvilin.data.MigrationInstruction> instructionList = CollectionsFactory.newArrayList();
                    for(com.alvilin.schema.alrano.x700.migrationInstructions.MigrationInstruction instruction : migrationInstructions.getInstructionList()) {
                        instructionList.add(com.alvilin.data.MigrationInstruction.getInsruction(instruction));
                    }
                    return instructionList;
                } finally {
                    // The entry stream is closed whether parsing succeeds or fails.
                    IoUtils.safeClose(inputStream);
                }
            } catch (Exception e) {
                throw AlraNoException.asAlraNoException(e);
            }
        }

    }
}
