package com.alvilin.bpd.runtime.engine.st;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.helpers.SymbolTableObjectHelperRegistry;
import com.alvilin.server.core.SymbolTableNamespace;
import com.alvilin.server.core.UndeclaredVariableRuntimeException;
import com.alvilin.server.ejb.bpd.BPDInstanceDescriptorNode;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Undefined;

/**
 * Abstract representation of a BPD symbol table, or namespace -- i.e., such as tw.local, tw.system, etc.
 * Internally represented as a map of variable names (Strings) to value objects.
 *
 */
public abstract class AbstractBPDSymbolTable implements SymbolTableNamespace<Object> {

	private static final Logger logger = Logger.getLogger(AbstractBPDSymbolTable.class);

	private static final long serialVersionUID = -3067587026118750838L;

	private Map<String, Object> data;
	/**
	 * The time when each variable was last modified.
	 */
	private Map<String, Long> modificationTimes;
	private final BPDExecutionTreeNode executionTreeNode;


	/**
	 * Is the ascoiated version context activated upon loading from the DB
	 * must be set to true in constructor since only deserialized objects need activation
	 */
	private transient boolean isActivated;
	
	/**
	 * Starts with an empty map and marked activated; only instances restored from storage skip
	 * this constructor and so report needsActivation().
	 */
	AbstractBPDSymbolTable(BPDExecutionTreeNode executionTreeNode) {
		this.executionTreeNode = executionTreeNode;
		data = CollectionsFactory.newHashMap();
		isActivated = true;
	}


	/**
	 * Returns null when the name is not declared in this namespace; set() and get() turn that null
	 * into UndeclaredVariableRuntimeException.
	 */
	protected abstract VariableData getVariableData(String name) throws AlraNoException;

	
	protected abstract String getNamespace();


	/**
	 * Lets a subclass decide per variable whether set() stamps a modification time.
	 */
	protected abstract boolean shouldUpdateModificationTime(VariableData variableData);


	/**
	 * Adds the variables stored in this symbol table as child nodes to the instance descriptor tree.
	 */
	public void describe(BPDInstanceDescriptorNode parent) throws AlraNoException {
		// The null check guards instances whose map was never filled by the constructor, such as
		// restored ones.
		if (data != null) {
			for (String varName : data.keySet()) {
				// One child per stored variable; variables that are declared but never set do not
				// appear.
				parent.createChild(varName, 7, null);
			}
		}
	}


	/**
	 * Assigns a value to a symbol table variable.
	 * The value object is "fixed up" (see {@link com.alvilin.core.helpers.SymbolTableObjectHelperRegistry}) before it is set.
	 */
	public void set(String name, Object value) {
		try {
			if (logger.isDebugEnabled()) { logger.debug("BEGIN: set(), name = " + name + ", value = " + value); }
			
			// Rhino's Undefined is normalised to null here, before the type fix-up and the check,
			// so scripts see a missing value rather than an Undefined object.
			if (value instanceof Undefined) {
				// rhino undefined is stored as null
				value = null;
			}

			// The declaration is checked before any write, so an undeclared name never enters the
			// map.
			VariableData variableData = getVariableData(name);
			if (logger.isDebugEnabled()) { logger.debug("variableData = " + variableData); }
			if (variableData == null) {
				UndeclaredVariableRuntimeException e = new UndeclaredVariableRuntimeException(getNamespace(), name);
				e.setLocation(executionTreeNode.getDiagramName(), null, null);
				throw e;
			}

			// The expected class is resolved in the node's versioning context, so the same class
			// reference may resolve differently for different nodes.
			TWClass expectedTWClass = TWClassFactory.getInstance().findByPrimaryKey(getExecutionTreeNode().getVersioningContext(), variableData.getTwClassRef());
			// The value is converted first and validated after; validating the raw script value
			// would reject inputs the helper can convert.
			value = SymbolTableObjectHelperRegistry.toSTSupportedObject(value, expectedTWClass, variableData.isArrayOf());

			assertValidType(expectedTWClass, variableData.isArrayOf(), value);

			// The store happens only after validation passes, so a failed assertion leaves the
			// previous value in place.
			data.put(name, value);

			// The time is taken after the put because touch() ignores names not yet in the map.
			if (shouldUpdateModificationTime(variableData)) {
				touch(name);
			}
		}
		catch (AlraNoException e) {
			// Checked failures are rethrown unchecked so this method fits the SymbolTableNamespace
			// signature.
			throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		}
	}


	/**
	 * Returns the value for the given symbol table variable name.
	 */
	public Object get(String name) {
		try {
			VariableData variableData = getVariableData(name);
			if (logger.isDebugEnabled()) { logger.debug("variableData = " + variableData); }
			// A declared variable that was never set returns null, while an undeclared one throws.
			if (variableData == null) {
				UndeclaredVariableRuntimeException e = new UndeclaredVariableRuntimeException(getNamespace(), name);
				e.setLocation(executionTreeNode.getDiagramName(), null, null);
				throw e;
			}
			return data.get(name);
		}
		catch (AlraNoException e) {
			throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		}
	}


	/**
	 * Removes the variable from the symbol table.
	 */
	public void remove(String key) {
		// This does not check the declaration and does not clear the modification time.
		data.remove(key);
	}


	public Set<String> getKeys() {
		// Returns the live key set of the map, not a copy.
		return data.keySet();
	}


	public Element toXML() {

		Element result = new Element("symbol-table");
		for (Map.Entry<String, Object> current : data.entrySet()) {

			Element currentElement = new Element("variable");
			Object value = current.getValue();
			currentElement.setAttribute("name", current.getKey());
			if (value != null) {

				// Values are written with toString(); a null value gives a variable element with
				// no text.
				currentElement.setText(value.toString());
			}
			result.addContent(currentElement);
		}

		return result;
	}


	/**
	 * Updates the modification time stamp for the given variable
	 * 
	 * @param name
	 */
	public void touch(String name) {
		// Touching a name that was never set has no effect, so only stored variables get
		// timestamps.
		if (!data.containsKey(name)) {
			// only variables present in the symbol table are tracked
			return;
		}

		// The timestamp map is created on first use; a TreeMap keeps names in sorted order.
		if (modificationTimes == null) {
			modificationTimes = new TreeMap<String, Long>();
		}

		modificationTimes.put(name, System.currentTimeMillis());
	}

	
	public Long getModificationTime(String name) {
		// Null means the variable was never touched, including when no variable has been touched
		// yet.
		return modificationTimes != null ? modificationTimes.get(name) : null;
	}


	private void assertValidType(TWClass twClass, boolean isArrayOf, Object value) throws AlraNoException {
		if (isArrayOf) {
			twClass.assertValidArrayValue(value);
		}
		else {
			twClass.assertValidValue(value);
		}
	}


	public BPDExecutionTreeNode getExecutionTreeNode() {
		return executionTreeNode;
	}



	/**
	 * Activate this object versioningContext, called on loading from the DB.
	 */
	public void activateAfterDeserialization() {
		// activates the versioning context of the data items against the node's root and own versioning context
		// TODO: activate only the object changed due to upgrade
		TWObject.setActivationVersioningContext(getExecutionTreeNode().getRootVersioningContext(),
			getExecutionTreeNode().getVersioningContext(), data, true);
		// The flag is transient, so a restored instance reads false until this runs.
		isActivated = true;
	}


	public boolean needsActivation() {
		return !isActivated;
	}
}
