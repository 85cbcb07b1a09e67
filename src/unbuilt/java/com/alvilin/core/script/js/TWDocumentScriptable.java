package com.alvilin.core.script.js;

import com.alvilin.client.LocaleUtils;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringEscapeUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.script.js.objects.UserScriptable;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentHelper;
import com.alvilin.data.DocumentShell;
import com.alvilin.server.core.Messages;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Scriptable TWDocument for use during script execution.
 * <p/>
 * Example usage:
 * <p/>
 * <pre><code>
 * processData.resume2.addVersion = #{ TWDocument[a21900000000001800000006520]
 * .addVersion("File", "D:/test/newVersion.txt", Users.sampleUser) };
 * </code></pre>
 */
public class TWDocumentScriptable extends AbstractTypeAwareScriptableObject {
    private static final long serialVersionUID = -5357080719927069050L;
    private static final String CLASS_NAME = "TWDocument";

    /**
     * Null after the no-argument constructor until setDocument is called. Every jsGet_ and
     * jsFunction_ member dereferences it.
     */
    private DocumentShell document = null;
    private BPDInstanceDocumentAPIDelegate docDelegate = null;

    public static final String FILE_TEXT = "File";
    public static final String URL_TEXT = "URL";

    public TWDocumentScriptable() {
        docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
    }

    public TWDocumentScriptable(DocumentShell document) {
        this.document = document;
        docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
    }

    /**
     * Always throws, so scripts cannot create instances with "new".
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError(Messages.getMessage(LocaleUtils.getCurrentUserLocale(),
                "core.script.js.new_instance_disallowed", CLASS_NAME, new Object[0]));
    }

    /**
     * Registers the document types as the read-only <code>Types</code>
     * property of the constructor.
     *
     * @param scope the scope the types object is initialized in
     */
    public static void finishInit(Scriptable scope, FunctionObject constructor, Scriptable prototype) {
        TWDocumentTypesScriptable docTypes = new TWDocumentTypesScriptable();
        JSHelper.initJSObject(docTypes, scope);
        // READONLY stops scripts from reassigning Types.
        constructor.defineProperty("Types", docTypes, ScriptableObject.READONLY);
    }

    public String getClassName() {
        return CLASS_NAME;
    }

    public DocumentShell getDocument() {
        return document;
    }

    public void setDocument(DocumentShell document) {
        this.document = document;
    }

    /**
     * Finds the root id related to this document
     *
     * @return The root document id that <code>document</code> is a version of
     * @throws AlraNoException
     */
    private long findRootDocumentId() throws AlraNoException {
        // A root document is one whose parent id equals its own id. For example, doc 7 with parent
        // 5, where doc 5 has parent 5, yields 5. Each level costs one lookup, and the walk ends
        // only if the chain reaches such a self-parented document.
        long result;
        result = document.getDocID();
        long parentId = document.getParentID();
        while (parentId != result) {
            Document parent = docDelegate.getDocumentById(parentId);
            result = parent.getDocID();
            parentId = parent.getParentID();
        }
        return result;
    }

    /**
     * Helper method for converting from Java list of <code>DocumentShell</code>
     * objects to another list of <code>TWDocumentScriptable</code> object that
     * is usable by the scripting engine. The conversion does not do
     * any data service queries.
     *
     * @param shells List of <code>DocumentShell</code> objects.
     * @param scope  the top level scriptable scope for the script referencing
     *               this document.
     * @return Javascript array of scriptable objects.
     */
    public static NativeArray docListToJavascriptList(List<DocumentShell> shells, Scriptable scope) {
        // Each wrapper is initialized in the given scope so scripts can call its members.
        List<TWDocumentScriptable> docs = new ArrayList<TWDocumentScriptable>(shells.size());
        for (DocumentShell shell : shells) {
            TWDocumentScriptable doc = new TWDocumentScriptable(shell);
            JSHelper.initJSObject(doc, scope);
            docs.add(doc);
        }
        return JSHelper.collectionToJSArray(docs, scope);
    }

    /**
     * Get the id of this document as a <code>String</code>.
     *
     * @return The document id
     */
    public String jsGet_id() {
        return Long.toString(document.getDocID());
    }

    /**
     * Get all of the versions of this document. <code>allVersions.length</code>
     * will be zero if there are no versions.
     *
     * @return a usable javascript array list of <code>TWDocument</code> objects
     * @throws AlraNoException Thrown if there was an error
     */
    public Scriptable jsGet_allVersions() throws AlraNoException {
        // Versions are looked up by parent id. For a root document that equals its own id.
        List<DocumentShell> shells = docDelegate.getDocumentVersions(document.getParentID());
        return docListToJavascriptList(shells, this);
    }

    /**
     * @return The name of <code>document</code>.
     */
    public String jsGet_name() {
        return document.getDocName();
    }

    /**
     * @return The version of <code>document</code>.
     */
    public int jsGet_version() {
        return document.getVersion();
    }

    /**
     * @return The type of <code>document</code>.
     */
    public String jsGet_type() {
        // Maps 0 to "file" and 1 to "url". Any other type yields null.
        if (document.getFileType() == 0L)
            return FILE_TEXT.toLowerCase();
        else if (document.getFileType() == 1L)
            return URL_TEXT.toLowerCase();
        return null;
    }

    /**
     * @return The uri of <code>document</code>.
     */
    public String jsGet_uri() {
        return document.getFileName();
    }

    /**
     * @return The content type of <code>document</code>.
     */
    public String jsGet_contentType() {
        return document.getContentType();
    }

    /**
     * Get the process instance this document is associated to.
     *
     * @return The process instance this document is associated to.
     * @throws AlraNoException Thrown if there was an error
     */
    public Scriptable jsGet_processInstance() throws AlraNoException {
        BPDInstance instance = (BPDInstance) BPDInstanceFactory.getInstance().findQuietlyByPrimaryKey(
                ID.get(POType.BPDInstance, new BigDecimal(document.getBpdInstanceID())));
        TWProcessInstanceScriptable result = new TWProcessInstanceScriptable(instance);
        JSHelper.initJSObject(result,this);
        return result;
    }

    public boolean jsGet_hideInPortal() {
        return document.getHideInPortal();
    }

    /**
     * Get the user that modified this document last.
     *
     * @return the user that modified this document last
     */
    public Scriptable jsGet_modifiedBy() {
        UserScriptable result = (UserScriptable) JSHelper.newClass(UserScriptable.class, this);
        result.setId(document.getAuthor().getUserId());
        return result;
    }

    /**
     * @return The date when this document was modified last.
     */
    public Scriptable jsGet_modificationDate() {
        TWDateSCR result = (TWDateSCR) JSHelper.newClass(TWDateSCR.class, this);
        result.setDate(document.getAuthoredDTG());
        return result;
    }

    /**
     * Write the data for <code>document</code> to a file.
     *
     * @param filename The name of the file to write to.
     * @throws AlraNoException thrown on error
     */
    public void jsFunction_writeDataToFile(String filename) throws AlraNoException {
        // Refetches the full Document by id and writes the data from that rather than from the
        // shell.
        Document doc = docDelegate.getDocumentById(document.getDocID());
        doc.writeDataToFile(filename);
    }

    /**
     * Create a new version of <code>document</code>.
     * <p>
     * The following parameters are used for adding a new version:
     * <ol>
     * <li><b>type</b> The type of the document. See {@link Types}.</li>
     * <li><b>fileLocation</b> The path or URL of the new version.</li>
     * <li><b>modifiedBy</b> The user that is adding this version (optional).</li>
     * </ol>
     * </p>
     * <p>
     * Examples:<br>
     * <ul>
     * <li> <code>#{ myDoc.addVersion("File", "C:/newFile.pdf") }</code>
     * </li>
     * <li> <code>#{ myDoc.addVersion("File", "C:/newFile.pdf", Users.sampleUser) }</code>
     * </li>
     * <li> <code>#{ myDoc.addVersion("URL", "<a href="http://www.cnn.com">http://www.cnn.com</a>") }</code>
     * </li>
     * <li> <code>#{ myDoc.addVersion("URL", "<a href="http://www.cnn.com">http://www.cnn.com</a>", Users.sampleUser) }</code>
     * </li>
     * </ul>
     * </p>
     * <p>
     * The new version is associated with the same process instance as
     * this document.
     * </p>
     *
     * @return The new version of this document.
     * @throws AlraNoException Thrown on error.
     */
    public static Scriptable jsFunction_addVersion(Context cx, Scriptable thisObj, Object[] args, Function funObj)
            throws AlraNoException {
        // Rhino passes raw arguments to this static form, so the receiver and each argument type
        // are checked before casting.
        if (!(thisObj instanceof TWDocumentScriptable))
            throw new AlraNoException("thisObj must be a " + TWDocumentScriptable.class.getSimpleName());
        if (args.length < 2)
            throw new AlraNoException("addVersion requires at least 2 arguments");
        String type = null;
        String fileLocation = null;
        UserScriptable user = null;
        if (!(args[0] instanceof String))
            throw new AlraNoException("type argument must be a String");
        type = (String) args[0];
        if (!(args[1] instanceof String))
            throw new AlraNoException("fileLocation argument must be a String");
        fileLocation = (String) args[1];

        // A missing or null third argument falls back to the current user. Any other
        // non-UserScriptable value is rejected.
        if (args.length > 2) {
            if (args[2] != null && args[2] instanceof UserScriptable)
                user = (UserScriptable) args[2];
            else if (args[2] != null)
                throw new AlraNoException("Unrecognized argument type");
        }

        return ((TWDocumentScriptable) thisObj).addVersion(type, fileLocation, user);
    }

    protected Scriptable addVersion(String type, String fileLocation, UserScriptable modifiedBy)
            throws AlraNoException {
        Document version = new Document();
        // Every new version is parented to the root rather than to this document, so all versions
        // sit one level below the root.
        version.setParentID(findRootDocumentId());
        version.setFileType(Types.getIntType(type));

        version.setFileName(fileLocation);

        // Data is loaded while the file name is still the raw location. Only the stored name is
        // escaped afterwards, so the read always uses the unescaped path.
        version.loadFileData();
        //setting the bpdInstanceID
        version.setBpdInstanceID(document.getBpdInstanceID());

        if (TWConfiguration.getInstance().getServer()
                .isEscapeUserInput()) { //Encoding potentially harmful user input.
            version.setFileName(StringEscapeUtilities.xssEscapeString(fileLocation));
        }
        UserInfo authorInfo = new UserInfo();
        if (modifiedBy != null) {
            ID<POType.User> author = modifiedBy.getId();
            authorInfo.setUserId(author);
        } else {
            authorInfo.setUserId(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null));
        }

        version.setAuthor(authorInfo);
        // Must run after the file type, name and data are set, because the content type is derived
        // from the version.
        version.setContentType(DocumentHelper.getContentType(version));
        docDelegate.updateDocument(version);

        // Wraps the saved version in a new scriptable in this object's scope.
        TWDocumentScriptable result = new TWDocumentScriptable(version);
        JSHelper.initJSObject(result, this);
        return result;
    }

    /**
     * Delete this document.
     * <p>
     * Example:<br>
     * <code>#{ myDoc.deleteAllVersions() }</code>
     * </p>
     *
     * @throws AlraNoException Thrown on error.
     */
    public void jsFunction_deleteAllVersions() throws AlraNoException {
        // Only this document's id is passed to the delegate.
        docDelegate.deleteDocument(document.getDocID());

    }
}
