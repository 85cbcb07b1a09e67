/*
 * Exposes a stored document to Rhino scripts as a TWDocument object. Getters read fields from the
 * wrapped DocumentShell, while the version, file and delete operations go through a delegate that
 * each constructor creates. Scripts cannot construct instances: Java code wraps a shell and calls
 * JSHelper.initJSObject with a scope before handing the object to script. A new version is
 * attached to the root of the parent chain, found by walking parent IDs until a document is its
 * own parent. The nested Types class maps the strings "url" and "file" to the file type codes 1
 * and 0 stored on a document.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.script.js.objects.UserScriptable;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentHelper;
import com.alvilin.data.DocumentShell;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class TWDocumentScriptable extends AbstractTypeAwareScriptableObject
{
  private static final long serialVersionUID = -5357080719927069050L;

  private static final String CLASS_NAME = "TWDocument";

  public static final String FILE_TEXT = "File";

  public static final String URL_TEXT = "URL";

  /**
   * Wrapped document, set by the one-argument constructor or by setDocument, and read by the
   * getters and functions below.
   */
  private DocumentShell document = null;

  /**
   * Delegate used to load, list, save and delete documents; every instance gets its own from the
   * factory.
   */
  private BPDInstanceDocumentAPIDelegate docDelegate = null;

  public TWDocumentScriptable()
  {
    super();
    docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
  }

  public TWDocumentScriptable(DocumentShell document)
  {
    super();
    this.document = document;
    docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
  }

  /**
   * Always fails, as instances of this type cannot be created from script.
   * 
   * @return nothing
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
  {
    throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed",
        CLASS_NAME));
  }

  /**
   * Rhino's defineClass calls this static hook after building the constructor. It attaches a
   * read-only Types property, so scripts can write TWDocument.Types.File or TWDocument.Types.URL,
   * which the types object answers with "file" and "url".
   */
  public static void finishInit(Scriptable scope, FunctionObject constructor, Scriptable prototype)
  {
    TWDocumentTypesScriptable docTypes = new TWDocumentTypesScriptable();
    JSHelper.initJSObject(docTypes, scope);
    constructor.defineProperty("Types", docTypes, ScriptableObject.READONLY);
  }

  public String getClassName()
  {
    return CLASS_NAME;
  }

  public DocumentShell getDocument()
  {
    return document;
  }

  public void setDocument(DocumentShell document)
  {
    this.document = document;
  }

  /**
   * Each step does one delegate lookup and moves to that document's parent. For example, a shell
   * with ID 7 and parent 3, where document 3 has parent 3, returns 3 after one lookup. A shell
   * that is its own parent returns its own ID with no lookup.
   */
  private long findRootDocumentId() throws AlraNoException
  {
    long result = document.getDocID();
    long parentId = document.getParentID();
    while (parentId != result)
    {
      Document parent = docDelegate.getDocumentById(parentId);
      result = parent.getDocID();
      parentId = parent.getParentID();
    }
    return result;
  }

  /**
   * Each shell is wrapped and initialized in the given scope so its prototype and functions
   * resolve. The array keeps the list's order, and an empty list gives an empty array.
   */
  public static NativeArray docListToJavascriptList(List<DocumentShell> shells, Scriptable scope)
  {
    List<TWDocumentScriptable> docs = new ArrayList<TWDocumentScriptable>(shells.size());
    for (DocumentShell shell : shells)
    {
      TWDocumentScriptable doc = new TWDocumentScriptable(shell);
      JSHelper.initJSObject(doc, scope);
      docs.add(doc);
    }
    return JSHelper.collectionToJSArray(docs, scope);
  }

  public String jsGet_id()
  {
    return Long.toString(document.getDocID());
  }

  public Scriptable jsGet_allVersions() throws AlraNoException
  {
    // Versions are looked up by the parent ID. For a version made by addVersion, that is the root
    // ID set as its parent.
    List<DocumentShell> shells = docDelegate.getDocumentVersions(document.getParentID());
    return docListToJavascriptList(shells, this);
  }

  public String jsGet_name()
  {
    return document.getDocName();
  }

  public int jsGet_version()
  {
    return document.getVersion();
  }

  public String jsGet_type()
  {
    // Code 0 gives "file" and 1 gives "url", the same codes Types.getIntType produces; any other
    // code gives null.
    if (document.getFileType() == 0L)
      return "file";
    else if (document.getFileType() == 1L)
      return "url";
    return null;
  }

  public String jsGet_uri()
  {
    // Only URL documents (code 1) expose their file name as a URI; file documents give null.
    return (document.getFileType() == 1L) ? document.getFileName() : null;
  }

  public String jsGet_contentType()
  {
    return document.getContentType();
  }

  public Scriptable jsGet_processInstance() throws AlraNoException
  {
    // The process instance ID is built from the document's numeric instance ID, and whatever the
    // factory returns is wrapped in a new object on each read.
    BPDInstance instance = BPDInstanceFactory.getInstance().findQuietlyByPrimaryKey(
        ID.get((POType.WithNumericID) POType.BPDInstance, new BigDecimal(document.getBpdInstanceID())));
    TWProcessInstanceScriptable result = new TWProcessInstanceScriptable(instance);
    JSHelper.initJSObject(result, this);
    return result;
  }

  public boolean jsGet_hideInPortal()
  {
    return document.getHideInPortal();
  }

  public Scriptable jsGet_modifiedBy()
  {
    // Each read builds a new user object that carries only the author's user ID.
    UserScriptable result = JSHelper.newClass(UserScriptable.class, this);
    result.setId(document.getAuthor().getUserId());
    return result;
  }

  public Scriptable jsGet_modificationDate()
  {
    TWDateSCR result = JSHelper.newClass(TWDateSCR.class, this);
    result.setDate(document.getAuthoredDTG());
    return result;
  }

  public void jsFunction_writeDataToFile(String filename) throws AlraNoException
  {
    // The full Document is fetched by ID because writeDataToFile is called on Document, not on the
    // stored shell.
    Document doc = docDelegate.getDocumentById(document.getDocID());
    doc.writeDataToFile(filename);
  }

  /**
   * Uses Rhino's variable-argument form, so scripts may call addVersion(type, location) or
   * addVersion(type, location, user). The first two arguments must be strings, and the optional
   * third must be a UserScriptable, null or undefined. Anything else, fewer than two arguments, or
   * a receiver that is not a TWDocument throws. For example, addVersion(TWDocument.Types.File,
   * path) passes type "file" and a null user, so the current user becomes the author.
   */
  public static Scriptable jsFunction_addVersion(Context cx, Scriptable thisObj, Object[] args, Function funObj)
      throws AlraNoException
  {
    if (!(thisObj instanceof TWDocumentScriptable))
      throw new AlraNoException("thisObj must be a TWDocumentScriptable");
    if (args.length < 2)
      throw new AlraNoException("addVersion requires at least 2 arguments");
    String type = null;
    String fileLocation = null;
    UserScriptable user = null;
    if (args[0] instanceof String)
      type = (String) args[0];
    else
      throw new AlraNoException("type argument must be a String");
    if (args[1] instanceof String)
      fileLocation = (String) args[1];
    else
      throw new AlraNoException("fileLocation argument must be a String");
    if (args.length > 2)
    {
      if (args[2] != null && args[2] instanceof UserScriptable)
        user = (UserScriptable) args[2];
      else if (args[2] != null && args[2] != Undefined.instance)
        throw new AlraNoException("Unrecognized argument type");
    }
    return ((TWDocumentScriptable) thisObj).addVersion(type, fileLocation, user);
  }

  protected Scriptable addVersion(String type, String fileLocation, UserScriptable modifiedBy)
      throws AlraNoException
  {
    Document version = new Document();
    // The parent is the root document, not this version, so versions added from any version of one
    // document share the same parent.
    version.setParentID(findRootDocumentId());
    // Any type other than "url" or "file" throws here, before anything is saved.
    version.setFileType(Types.getIntType(type));
    version.setFileName(fileLocation);
    version.loadFileData();
    // Copies the process instance ID, so the new version belongs to the same instance as this
    // document.
    version.setBpdInstanceID(document.getBpdInstanceID());
    UserInfo authorInfo = new UserInfo();
    if (modifiedBy != null)
    {
      ID<POType.User> author = modifiedBy.getId();
      authorInfo.setUserId(author);
    }
    else
    {
      // With no user argument, the author is the current user as reported by the security
      // delegate.
      authorInfo.setUserId(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null));
    }
    version.setAuthor(authorInfo);
    // The content type is derived from the filled-in version rather than supplied by the caller.
    version.setContentType(DocumentHelper.getContentType(version));
    docDelegate.updateDocument(version); // Save it
    TWDocumentScriptable result = new TWDocumentScriptable(version);
    JSHelper.initJSObject(result, this);
    return result;
  }

  public void jsFunction_deleteAllVersions() throws AlraNoException
  {
    docDelegate.deleteDocument(document.getDocID());
  }

  /**
   * Script-visible holder for the type strings; getIntType turns them into the numeric codes
   * stored on a document.
   */
  public static class Types extends ScriptableObject
  {
    private static final String CLASS_NAME = "TWDocumentTypes";

    public static final String URL = "url";

    public static final String File = "file";

    /**
     * So we can handle things from either side of the scripting boundary
     * 
     * @param type
     * @throws AlraNoException
     */
    public static int getIntType(String type) throws AlraNoException
    {
      // For example, "url" gives 1 and "file" gives 0. The match is case-sensitive, and null or
      // any other string throws.
      if (URL.equals(type))
        return 1;
      else if (File.equals(type))
        return 0;
      throw new AlraNoException("Unrecognized document type");
    }

    public String getClassName()
    {
      return CLASS_NAME;
    }

    /**
     * Exists to allow extending from the script side. Object creation is not supported
     * 
     * @param cx
     * @param args
     * @param ctorObj
     * @param inNewExpr
     * @return nothing
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
      throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed",
          CLASS_NAME));
    }
  }
}
