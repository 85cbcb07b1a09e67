/*
 * Serves a coach screen of a web component and turns its submitted form back into worker input.
 * generateScreen looks up the coach's layout. A layout named CoachDesigner gets the HTML of the
 * coach resource with virtual name CoachDesignerHTML put on the request as an attribute. Any other
 * layout gets a Coach XML document of header, task, title, buttons and resources, and both
 * branches return the layout URL as the page. On submit, preProcessScreen checks that the coach
 * data can still be fetched for designer buttons that need it, processScreen decodes the pressed
 * button into a CoachWorkerData action, and pressedButton gathers local-variable fields into a
 * name/value map, removes the screen's session entry and returns both; the nested Variable class
 * encodes each field's kind as a leading character on its name and any date format as a '^' suffix
 * on its value.
 */
package com.alvilin.component.coach.web;

import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.component.coach.persistence.CoachFactory;
import com.alvilin.component.coach.persistence.CoachResource;
import com.alvilin.component.coach.worker.CoachWorkerData;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.web.GenerateScreenResult;
import com.alvilin.component.common.web.Id;
import com.alvilin.component.common.web.ProcessScreenResult;
import com.alvilin.component.common.web.TWComponentWebUIImpl;
import com.alvilin.component.common.web.TWWebUIUtils;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.oro.text.PatternCacheLRU;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jdom.Element;

public class CoachWebUI extends TWComponentWebUIImpl {

    private static final String TW_VARIABLE_PREFIX = "tw_variable_";

    /**
     * Form fields whose names start with this prefix are read as local variables, with '_'
     * separating the parts of the variable path.
     */
    private static final String TW_LOCAL_VARIABLE_PREFIX = "tw_local_";
    
    /**
     * Evaluates to "tw#local#", the same local-variable prefix with '#' as the separator, which
     * getVariable splits on '#' instead of '_'.
     */
    private static final String COACH_DESIGNER_TW_LOCAL_VARIABLE_PREFIX = TW_LOCAL_VARIABLE_PREFIX.replaceAll("_", "#");

    /**
     * This and the next two prefixes mark the kind of a field; getVariable strips one of them
     * before checking for a local-variable prefix and uses it to pick the Variable type and the
     * separator for multiple values.
     */
    private static final String TABLE_SELECTION_PREFIX = "TBL_SELECTION_LIST_";

    private static final String SELECTION_PREFIX = "MLT_SELECTION_LIST_";

    private static final String BOOLEAN_PREFIX = "BOOLEAN_FOR_";

    /**
     * A companion parameter named this prefix plus the field's full posted name carries that
     * field's date format, and only its first value is used.
     */
    private static final String DATE_FORMAT_PREFIX = "DATE_FORMAT_FOR_";

    /**
     * Only the presence of a companion parameter with this prefix matters: it marks the field as a
     * number, and it is ignored when a date format is posted for the same field.
     */
    private static final String NUMBER_FORMAT_PREFIX = "NUMBER_FORMAT_FOR_";

    /**
     * In designer requests this parameter names the pressed button, either a row or edit command
     * or a button hint.
     */
    private static final String BUTTON_PARAMETER_NAME = "zButtonName";
    /**
     * validateVariableName matches PROCESS_VARIABLE_PATTERN against the whole name, so a single
     * '.' or '-' rejects it, while an empty name passes.
     */
    private static PatternCacheLRU patterns = new PatternCacheLRU();
    // process variable names may only contain alphanumerics, '_' and '#'
    private static Pattern PROCESS_VARIABLE_PATTERN = patterns.getPattern("[a-zA-Z0-9_#]*",
            32768);

    public static final String fileVersion =
        "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(CoachWebUI.class.getName());

    /**
     * ACT_TYPE selects how processScreen reads the button; ACT_ID carries the button id for
     * requests that are not designer requests.
     */
    public static final String ACT_TYPE = "zActType";
    public static final String ACT_ID = "zActId";

    /**
     * Compared with the layout name in generateScreen and with the posted action type in
     * preProcessScreen; processScreen tests the same string as a literal.
     */
    private static final String COACH_DESIGNER_LAYOUT_NAME = "CoachDesigner";

    private String defaultPage = null;
    private CoachFactory coachFactory = null;

    /**
     * findByPrimaryKey is used here and findQuietlyByPrimaryKey in findPageName, so the layout is
     * looked up twice per call; any AlraNoException raised inside the try is rethrown wrapped in a
     * TWComponentException.
     */
    @Override
    public GenerateScreenResult generateScreen(Id id, LswRequestWrapper wrapper, HttpServletResponse response) throws TWComponentException {

        if(logCat.isDebugEnabled()) {
            logCat.debug("generateScreen(" + id + ",...)");
        }

        // coachId is used only by the XML branch, where it goes into the common header.
        ID<POType.Component.Coach> coachId =
                POType.Component.Coach.cast(getComponentId(wrapper));
        Coach coach = (Coach) getDataObject(wrapper, id);

      try {
    	Layout coachLayout = LayoutFactory.getInstance().findByPrimaryKey(coach.getVersioningContext(),
    			                                                                   coach.getLayoutRef());
        if (COACH_DESIGNER_LAYOUT_NAME.equals(coachLayout.getName())) {
            CoachResource res = null;
            // Linear search: the first resource with the virtual name CoachDesignerHTML wins and
            // any later ones are ignored.
            Iterator resIterator = coach.getCoachResources().iterator();
            while (resIterator.hasNext()) {
                CoachResource r = (CoachResource) resIterator.next();
                if ("CoachDesignerHTML".equals(r.getVirtualName())) {
                    res = r;
                    break;
                }
            }
            HttpServletRequest req = wrapper.getRequest();
            if (res != null) {
                // The designer page takes its whole HTML from this request attribute.
                req.setAttribute("com.alvilin.CoachDesignerHTML", res.getResourceData());
            } else {
                // Without a matching resource a short error page is stored instead, so the
                // attribute is set on every pass through this branch.
                req.setAttribute("com.alvilin.CoachDesignerHTML",
                  "<html><head><title>ERROR</title></head><body>" +
                    "<h1>ERROR : No coach resource with virtual name CoachDesignerHTML</h1></body></html>");

            }
        } else {

        addCoachXML(id, coachId, coach, wrapper,
                    getDebugMode(wrapper));
        }
      } catch (AlraNoException e) {
	      throw new TWComponentException(e);
      }
      
        // The page comes from the layout URL in both branches.
        String page = findPageName(coach);
        return new GenerateScreenResult(page);
    }

    /**
     * Uses the quiet lookup; when it yields null a new Layout is used instead, so the method
     * returns that object's URL rather than failing on null.
     */
    private String findPageName(Coach coach) {
        // layout fallback
        Layout layout;
        try {
            layout = LayoutFactory.getInstance()
            .findQuietlyByPrimaryKey(coach.getVersioningContext(),coach.getLayoutRef());
            if (layout == null) {
                layout = new Layout();
            }
        } catch (AlraNoException ex) {
            // The checked exception is rethrown unchecked because this method declares none.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
        
        return layout.getUrl();
    }

    /**
     * Children of the Coach element go in this order: header, task, title, then one button element
     * per coach button and one resource element per coach resource, each in collection order; the
     * finished element is added to the request under the name Coach.
     */
    private void addCoachXML(Id id, ID<POType.Component.Coach> coachId, Coach coach, LswRequestWrapper wrapper,
                               int debugMode) throws TWComponentException {
        Collection coachResources;
        Collection coachButtons;
        coachResources = coach.getCoachResources();
        coachButtons = coach.getCoachButtons();

        Element element = new Element("Coach");
        element.addContent(makeCommonXMLHeader(id, coachId, debugMode));
        element.addContent(makeTaskElement(id,wrapper));
        element.addContent(TWWebUIUtils.makeElement("title", coach.getTitle()));

        Iterator it = coachButtons.iterator();
        while (it.hasNext()) {
            element.addContent(makeButtonElement((CoachButton) it.next()));
        }

        Iterator resourceIterator = coachResources.iterator();
        while (resourceIterator.hasNext()) {
            CoachResource cr = (CoachResource) resourceIterator.next();
            element.addContent(makeResourceElement(cr));
        }
        TWWebUIUtils.addXMLToRequest(element, "Coach", wrapper);
    }

    /**
     * seq is written both as a child element and as an attribute, and the attribute calls
     * toString, so the button's seq must not be null here.
     */
    private Element makeButtonElement(CoachButton b) {
        Element eButton = new Element("button");

        eButton.addContent(TWWebUIUtils.makeElement("id", b.getCoachButtonId()));
        eButton.addContent(TWWebUIUtils.makeElement("seq", b.getSeq()));
        eButton.addContent(TWWebUIUtils.makeElement("label", b.getButtonLabel()));
        eButton.addContent(TWWebUIUtils.makeElement("hint", b.getButtonHint()));
        eButton.addContent(TWWebUIUtils.makeElement("text", b.getButtonText()));

        eButton.addContent(TWWebUIUtils.makeElement("metaData", b.getMetaData()));

        addBooleanAttribute(eButton, "isDisplayed", b.getIsDisplayed());
        addBooleanAttribute(eButton, "isCheckBoxVisible", b.getIsCheckBoxVisible());
        addBooleanAttribute(eButton, "isUncheckAllowed", b.getIsUncheckAllowed());
        addBooleanAttribute(eButton, "isSpecial", b.getIsSpecial());

        eButton.setAttribute("seq", b.getSeq().toString());        

        return eButton;
    }

    /**
     * The virtual name appears both as an attribute and as a child element, next to the type and
     * the resource data.
     */
    private Element makeResourceElement(CoachResource res) {
        Element eResource = new Element("resource");

        eResource.setAttribute("virtualName", res.getVirtualName());

        eResource.addContent(TWWebUIUtils.makeElement("virtualName", res.getVirtualName()));
        eResource.addContent(TWWebUIUtils.makeElement("type", res.getType()));

        eResource.addContent(TWWebUIUtils.makeElement("resourceData", res.getResourceData()));

        return eResource;
    }

    /**
     * Builds exactly one action: designer requests decode zButtonName, all others parse a button
     * id from zActId; a missing parameter or an unmatched designer button raises a
     * TWComponentException.
     */
    @Override
    public ProcessScreenResult processScreen(Id id, LswRequestWrapper wrapper, HttpServletResponse response, ServletContext context) throws TWComponentException {

        if(logCat.isDebugEnabled()) {
            logCat.debug("processScreen(" + id + ",...)");
        }

        // what kind of button type was pushed?
        String actType = wrapper.getParameter(ACT_TYPE);
        // The message is looked up under component.coach.web with code 2 and names the missing
        // parameter.
        if (actType == null) {
            throw new TWComponentException("component.coach.web", "2", new Object[] { ACT_TYPE });
        }

        // pressed button id
        CoachWorkerData.Action action = null;
        ID<POType.Component.CoachButton> buttonId = null;
        if (actType.equals("CoachDesigner")) {
            String bn = wrapper.getParameter(BUTTON_PARAMETER_NAME);
            
            if (bn != null) {
                // Row commands carry the variable path after their prefix:
                // _ADD_ROW_tw#local#orders gives tw.local.orders, and
                // _DELETE_ROW_tw#local#orders#2 gives tw.local.orders[2].
                if (isAddRowButton(bn)) {
                    action = new CoachWorkerData.AddRow(webNameToAlraNoVariable(
                            bn.substring("_ADD_ROW_".length()), "#"));
                } else
                if (isDeleteRowButton(bn)) {
                    action = new CoachWorkerData.DeleteRow(webNameToAlraNoVariable(
                            bn.substring("_DELETE_ROW_".length()), "#"));
                } else
                if (isSaveEditButton(bn)) {
                    action = new CoachWorkerData.SaveEdit();
                } else
                if (isCancelEditButton(bn)) {
                    action = new CoachWorkerData.CancelEdit();
                } else {
                    // button names are matched against the button hints
                    bn = bn.replaceAll("#", "_");
                    Coach coach = (Coach) getDataObject(wrapper, id);
                    List /*CoachButton*/ buttons = coach.getCoachButtons();
                    // The first button with an equal hint wins; with no match action stays null
                    // and the check below throws.
                    for (int i = 0; i < buttons.size(); i++) {
                        CoachButton b = (CoachButton) buttons.get(i);
                        if (bn.equals(b.getButtonHint())) { // found the button
                            buttonId = b.getId();
                            action = new CoachWorkerData.ButtonPressed(buttonId);
                            break;
                        }
                    }
                }
            }
            // Also reached when zButtonName is absent, in which case the message ends with null.
            if (action == null) {
              throw new TWComponentException("Could not find any parameter in HttpRequest matching a button on the Coach. Button pressed was " + bn);
            }
        } else {
            String bId = wrapper.getParameter(ACT_ID);
            if (bId == null) {
                throw new TWComponentException("component.coach.web",
                        "2", new Object[] { ACT_ID });
            }
            // One leading '-' is removed before the id is parsed, so -X and X give the same button
            // id.
            if (bId.startsWith("-")) {
                bId = bId.substring(1);
            }
            buttonId = POType.Component.CoachButton.cast(ID.fromExternalString(bId));
            action = new CoachWorkerData.ButtonPressed(buttonId);
        }
        ID<POType.Component.Coach> coachId =
                POType.Component.Coach.cast(getComponentId(wrapper));

        // remove the data from the user's session so that we don't process
        // this form more than once.
        return pressedButton(actType, id, coachId, action, wrapper);
    }

    /**
     * Covers designer requests whose button is not a row or edit command, which is the case where
     * processScreen reads the coach to match hints; if getDataObject fails here, the failure is
     * reported as an IllegalStateException saying the session has expired.
     */
    @Override
    public void preProcessScreen(Id id, LswRequestWrapper wrapper, HttpServletResponse response, ServletContext servletContext) throws TWComponentException {
        
        if (COACH_DESIGNER_LAYOUT_NAME.equals(wrapper.getParameter(ACT_TYPE))) {
            String zButton = wrapper.getParameter(BUTTON_PARAMETER_NAME);
            if (zButton != null) {
                if (!(isAddRowButton(zButton) || isDeleteRowButton(zButton) || isSaveEditButton(zButton) || isCancelEditButton(zButton))) {
                    try {
                        getDataObject(wrapper, id);
                    } catch (TWComponentException e) {
                        throw new IllegalStateException("Your session has expired. Please run this task again.");
                    }
                }
            }
        }
    }

    /**
     * The four command tests are null-safe prefix checks on the posted button name; their prefixes
     * do not overlap, so the order in which processScreen tries them does not change the result.
     */
    private boolean isCancelEditButton(String zButton) {
        return zButton != null && zButton.startsWith("_CANCEL_EDIT_");
    }

    private boolean isSaveEditButton(String zButton) {
        return zButton != null && zButton.startsWith("_SAVE_EDIT_");
    }

    private boolean isDeleteRowButton(String zButton) {
        return zButton != null && zButton.startsWith("_DELETE_ROW_");
    }

    private boolean isAddRowButton(String zButton) {
        return zButton != null && zButton.startsWith("_ADD_ROW_");
    }

    /**
     * Only request parameters that getVariable recognises as local variables reach the map; all
     * others, including zActType and zButtonName, are skipped. An action type ending in Check only
     * logs a warning, and processing goes on.
     */
    private ProcessScreenResult pressedButton(String actType, Id id, ID<POType.Component.Coach> coachId,
                                              CoachWorkerData.Action action, LswRequestWrapper wrapper)
                                                      throws TWComponentException {
        CoachWorkerData workerData;
        if (actType.endsWith("Check")) {
          logCat.warn("pressedButton(...) detected legacy Coach V1 style checkbox button which is no longer supported");
        }
        HashMap variablesValues;
        // Parameter values are cast to List, so the wrapper's map must hold a list of values for
        // each name.
        Map buttonParameters = wrapper.getParameterMap();
        // searching for input names of local variables; if found,
        // check them for correct naming and set them into variablesValues
        Iterator htmlFields = buttonParameters.keySet().iterator();
        StringBuffer booleanVarNames = null;
        HashMap preMaxwellValues = null;
        variablesValues = new HashMap();
        while (htmlFields.hasNext()) {
            String paramName = (String) htmlFields.next();
            List paramValues = (List) buttonParameters.get(paramName);
            Variable variable = getVariable(paramName, paramValues);
            if (variable != null) {
                if (variable.isPreMaxwell()) {
                    if (preMaxwellValues == null) {
                        preMaxwellValues = new HashMap();
                    }
                    preMaxwellValues.put(variable.getName(), variable.getValue());
                } else
                {
                    // The companion lookup uses the full posted name, prefixes included: for field
                    // tw_local_due it checks DATE_FORMAT_FOR_tw_local_due, and a date format takes
                    // precedence over a number marker.
                    if (buttonParameters.containsKey(DATE_FORMAT_PREFIX + paramName))
                    {
                        variable.setDateFormat((String) ((List) buttonParameters.get(DATE_FORMAT_PREFIX + paramName)).get(0));
                    } else
                        if (buttonParameters.containsKey(NUMBER_FORMAT_PREFIX + paramName))
                        {
                            variable.setNumberVariableAttached(true);
                        }
                    // Keys carry the kind character from Variable.getName: tw_local_due with value
                    // v and format f is stored as key @local.due with value v^f. If two fields map
                    // to the same key, the one iterated later overwrites the other.
                    variablesValues.put(variable.getName(), variable.getValue());
                }
            }
        }
        // The screen's entry is removed only after every parameter has been read and before the
        // result is built; getSession(false) does not create a session.
        String key = getWebUISessionKey(id);
        wrapper.getRequest().getSession(false).removeAttribute(key);

        // The action and the variable map go to the worker together, while the pre-Maxwell map
        // goes separately into the result.
        workerData = new CoachWorkerData(action, variablesValues);

        return new ProcessScreenResult(workerData, preMaxwellValues);
    }

    /**
     * Returns null for any field that has no local-variable prefix once a kind prefix is stripped.
     * For example, TBL_SELECTION_LIST_tw_local_rows with values 0 and 2 becomes type
     * TABLE_SELECTION with name local.rows and value 0^2, which getName reports as $local.rows.
     */
    private Variable getVariable(String webVariableName, List webVariableValues)
            throws TWComponentException {
        Variable variable = null;
        String multiValueSeparator = " ";
        int type = Variable.NORMAL;
        // some prefixes may be added to variable name to indicate
        // that this is Table Selection List, Multiple Selection List or Boolean field
        if (webVariableName.startsWith(TABLE_SELECTION_PREFIX)) {
            // Only one kind prefix is stripped, because the else-if chain stops at the first
            // match.
            webVariableName = webVariableName.substring(TABLE_SELECTION_PREFIX.length());
            type = Variable.TABLE_SELECTION;
            multiValueSeparator = "^";
        } else if (webVariableName.startsWith(SELECTION_PREFIX)) {
            webVariableName = webVariableName.substring(SELECTION_PREFIX.length());
            type = Variable.MULTIPLE_SELECTION;
            multiValueSeparator = "^";
        } else if (webVariableName.startsWith(BOOLEAN_PREFIX)) {
            webVariableName = webVariableName.substring(BOOLEAN_PREFIX.length());
            type = Variable.BOOLEAN_CHOICE;
            multiValueSeparator = " ";
        }

        // if variable has correct name, create object for it
        if (webVariableName.startsWith(COACH_DESIGNER_TW_LOCAL_VARIABLE_PREFIX)) {
            validateVariableName(webVariableName);
            variable = new Variable(
                    "local." +
                    webNameToAlraNoVariable(webVariableName.substring(COACH_DESIGNER_TW_LOCAL_VARIABLE_PREFIX.length()), "#"),
                    false);
        }else if (webVariableName.startsWith(TW_LOCAL_VARIABLE_PREFIX)) {
            validateVariableName(webVariableName);
            variable = new Variable(
                    "local." +
                    webNameToAlraNoVariable(webVariableName.substring(TW_LOCAL_VARIABLE_PREFIX.length()), "_"),
                    false);
        }
        // if variable was added
        if (variable != null) {
            variable.setType(type);
            // A single value is kept as it is; several values are joined with the separator chosen
            // above, and an empty list gives an empty string.
            if (webVariableValues.size() == 1) {
                variable.setValue((String) webVariableValues.get(0));
            } else {
                StringBuffer varValue = new StringBuffer(128);
                for (int i = 0; i < webVariableValues.size(); i++) {
                    String value = (String) webVariableValues.get(i);
                    if (i > 0) {
                        varValue.append(multiValueSeparator);
                    }
                    varValue.append(value);
                }
                variable.setValue(varValue.toString());
            }
        }
        return variable;
    }

    /**
     * @param webName
     * @return AlraNo name
     */
    private String webNameToAlraNoVariable(String webName, String splitOn) {
        // splitOn is used as a regular expression and the path is rebuilt from the pieces. A piece
        // starting with a digit becomes a subscript added without a dot, so a_0_b split on "_"
        // gives a[0].b, and a name with no separator comes back unchanged.
        String[] pieces = webName.split(splitOn);
        if (pieces.length == 1) { // Not compound var name, return as-is
            return webName;
        }
        
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i];
            
            // Array subscript?
            if (piece.length() > 0 && Character.isDigit(piece.charAt(0))) {
                sb.append('[').append(piece).append(']');
            } else {
                // Period seperator
                if (i > 0) {
                    sb.append('.');
                }
                sb.append(piece); 
            }
        }
        
        return sb.toString();
    }
    
    /**
     * @param key String name to be validated
     * @throws TWComponentException thrown if key is not valid variable name
     */
    private void validateVariableName(String key) throws TWComponentException {
        // matches requires the whole key to fit the pattern, not just a prefix of it; the error
        // text comes from MessageCache with the key as its argument.
        Perl5Matcher matcher = new Perl5Matcher();
        if (!matcher.matches(key, PROCESS_VARIABLE_PATTERN)) {
            throw new TWComponentException(MessageCache.getInstance().getMessage(
                    "component.coach.web.CoachWebUI.process_variables_must_contain_only_letters_digits_and_underscores", new Object[]{key}));
        }
    }

    /**
     * Holds one posted field; getName and getValue pack its kind and format into the plain string
     * key and value that the worker receives.
     */
    private static class Variable {

        /**
         * Type codes set from the kind prefix in getVariable; NORMAL is the default.
         */
        private static final int NORMAL = 0;

        private static final int MULTIPLE_SELECTION = 1;

        private static final int TABLE_SELECTION = 2;

        private static final int BOOLEAN_CHOICE = 3;

        /**
         * ProcessInstanceVariable name
         */
        private String name;

        /**
         * ProcessInstanceVariable string value
         */
        private String value;

        /**
         * indicates if variable name was marked as PM variable
         */
        private boolean isPreMaxwell;

        private int type = NORMAL;

        private String dateFormat;

        /**
         * Set when a NUMBER_FORMAT_FOR_ companion parameter is posted for the field.
         */
        private boolean numberVariableAttached = false;

        public Variable(String name, boolean preMaxwell) {
            this.isPreMaxwell = preMaxwell;
            this.name = name;
        }

        public boolean isPreMaxwell() {
            return isPreMaxwell;
        }

        /**
         * Only NORMAL variables show the number or date marker, and the number marker '&' wins
         * over the date marker '@'; the list and boolean kinds always get '#', '$' or '%',
         * whatever formats they hold.
         */
        public String getName() {
            switch (type) {
                case NORMAL: {
                    if (numberVariableAttached) {
                        return "&" + name;
                    } else {
                        if (dateFormat != null) {
                            return "@" + name;
                        } else {
                            return name;
                        }
                    }
                }
                case MULTIPLE_SELECTION: {
                    return "#" + name; // for Multiple Selection List
                }
                case TABLE_SELECTION: {
                    return "$" + name; // for Table Selection List
                }
                case BOOLEAN_CHOICE: {
                    return "%" + name; // for Boolean field
                }
            }
            // Reached only for a type code outside the four constants, and returns the bare name.
            return name;
        }

        void setType(int type) {
            this.type = type;
        }

        // a date format, if set, is appended to the value after a '^' symbol.
        public String getValue() {
            // The date format is added to the value for every kind, even where getName shows no
            // date marker.
            if (dateFormat != null) {
                return value + "^" + dateFormat;
            } else {
                return value;
            }
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setDateFormat(String dateFormat)
        {
            this.dateFormat = dateFormat;
        }

        public boolean isNumberVariableAttached()
        {
            return numberVariableAttached;
        }

        public void setNumberVariableAttached(boolean numberVariableAttached)
        {
            this.numberVariableAttached = numberVariableAttached;
        }
    }

    /**
     * Package-private; CoachWebUIFactory.createWebUI creates instances with its configured
     * component name and default page.
     */
    CoachWebUI(String componentName, String defaultPage) {
        if (logCat.isDebugEnabled()) {
            logCat.debug("CoachWebUI(" + componentName + ")");
        }

        this.setComponentName(componentName);
        this.defaultPage = defaultPage;
    }
}
