/*
 * Serves a coach to the web client and applies what the client posts back. getWebUIData clones the
 * stored coach and resolves its title, button texts and every non-XML resource through
 * parseComponentValue, using the coach's compiled script cache, before returning the clone.
 * doJobProcessWebData turns posted variables into one script of try-blocks that assign to tw.*
 * paths, with values bound as parameters rather than embedded as text. It then adds list selection
 * and row add/delete statements, runs the script, and evaluates the pressed button's expression
 * into the system namespace. getEndState maps the pressed button to its end state id, and cache
 * entries stored by getWebUIData are reused on later requests.
 */
package com.alvilin.component.coach.worker;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.component.coach.persistence.CoachResource;
import com.alvilin.component.coach.web.CoachWebUIData;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.web.WebUIInteractionData;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.worker.WebWorker;
import com.alvilin.component.common.worker.WorkerData;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.EmbededJScriptWithBuff;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.Utilities;
import com.alvilin.server.eai.Log;
import com.alvilin.server.ejb.workflow.DebugContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class CoachWorker extends WebWorker
{
    static final long serialVersionUID = -2338732420441707933L;
    
    // Internal debugging.
    private static final Logger log = Logger.getLogger(CoachWorker.class);

    // Variable path: identifiers separated by dots, each optionally followed by numeric indexes.
    private static final Pattern VARIABLE_PATH = Pattern.compile(
            "[\\p{L}_$][\\p{L}\\p{N}_$]*(\\[\\d+\\])*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*(\\[\\d+\\])*)*");

    /**
     * The whole name must match, and null gives false. For example "local.items[2].name" passes,
     * while "a[b]", "x;y" or "a..b" fail; \p{L} lets non-ASCII letters start or continue a
     * segment.
     */
    private static boolean isVariablePath(String name)
    {
        return name != null && VARIABLE_PATH.matcher(name).matches();
    }

    // When set, every non-XML resource is precompiled, not only the
    // CoachDesignerHTML resource.
    private static final boolean useStringBufferForCoachV1;
    
    /**
     * Read once when the class is loaded, so the value holds for every worker in this JVM.
     */
    static 
    {
        useStringBufferForCoachV1 = TWConfiguration.getInstance().getServer().isUseStringBufferForCoachV1();
    }
    
    /**
     * Instances are made by CoachWorkerFactory, which passes the configured component name.
     */
    protected CoachWorker(String componentName)
    {
        super(componentName);
    }

    /**
     * Gets here for any web request to start or continue a coach. 
     * Parses all the resources in the coach to get handed over to the worker data sent back to the client.
     */
    protected WebUIInteractionData getWebUIData()
    {
        Coach coachSend = null; 
        Coach coachOrig = null;
        ScriptCache preCompiled = null;
        try
        {
            // The stored coach is read for ids and the script cache; all edits below go to the
            // copy made by clonePO.
            coachOrig = (Coach)this.getComponentPO();
            // Log missing CoachDesigner XML or HTML resources.
            checkCoachResources( coachOrig );
            
            coachSend = (Coach)coachOrig.clonePO();
            // The cache belongs to the original coach, so entries put into it below are kept for
            // later requests on the same coach.
            preCompiled = coachOrig.getCompiledJSCache();
            
            //ID is always in the original component po, but clear in the send coach
            coachSend.setCoachId(coachOrig.getCoachId());
            
            //Parse title
            coachSend.setTitle( parseComponentValue(preCompiled, coachSend.getTitle(), "title") );
            
            //Parse hint, label and free form text
            List btns = coachSend.getCoachButtons();
            // Both button lists are walked by the same index, so the clone's buttons must match
            // the original's in count and order.
            List origbtns = coachOrig.getCoachButtons();
            for(int i=0; i<btns.size(); i++){
                CoachButton button = (CoachButton)btns.get(i);
                CoachButton origbtn = (CoachButton)origbtns.get(i);
                // The id is copied from the original button at the same position, as is done for
                // the coach id above.
                button.setId( origbtn.getId() );
                // Each text is parsed under its own cache key, a prefix plus the button's external
                // id, so label, hint and text of one button never share an entry.
                button.setButtonLabel( parseComponentValue(preCompiled, 
                        button.getButtonLabel(), "btnlabel-" + ID.toExternalString(button.getCoachButtonId()) ) );
                button.setButtonHint( parseComponentValue(preCompiled, 
                        button.getButtonHint(), "btnhint-" + ID.toExternalString(button.getCoachButtonId()) ) );
                button.setButtonText( parseComponentValue(preCompiled, 
                        button.getButtonText(), "btntext-" + ID.toExternalString(button.getCoachButtonId()) ) );
                // Meta data is parsed only when present; null stays null.
                if (button.getMetaData() != null){
                    button.setMetaData( parseComponentValue(preCompiled, 
                        button.getMetaData(), "btnMetaData-" + ID.toExternalString(button.getCoachButtonId()) ) );
                }
            }
            
            List res = coachSend.getCoachResources();
            List origres = coachOrig.getCoachResources();
            // Resources are paired by position with the original list, like the buttons above.
            for(int i=0; i<res.size(); i++){
                //Parse resource data.
                CoachResource resource = (CoachResource)res.get(i);
                CoachResource origresource = (CoachResource)origres.get(i);
                resource.setId( origresource.getId() );

                // CoachDesignerXML resources go to the client as they are; only other resources
                // are parsed.
                if(! this.isXmlResource( resource ) )
                {
                    // Both keys are always present, with empty strings when there is no debug
                    // context; the application id is turned into a string with String.valueOf.
                    Map contextParams = new TreeMap();
                    DebugContext debugContext = workerContext.getExecutionContext().getDebugContext();
                    if (debugContext != null) {
                        contextParams.put("applicationInstanceId", debugContext.getApplicationInstanceId());
                        contextParams.put("applicationId", String.valueOf(debugContext.getApplicationId()));
                    } else {
                        contextParams.put("applicationInstanceId", "");
                        contextParams.put("applicationId", "");                        
                    }
                    
                    // The same key is used for the cache check, the precompiled entry and the
                    // parseComponentValue call below.
                    String coachResourceId = "resourceData-" + ID.toExternalString(resource.getCoachResourceId() );

                    // Precompile resource data once and keep it in the coach's script cache,
                    // so it is not parsed again every time it is sent to the client.
                    if ((isHtmlResource(resource) || useStringBufferForCoachV1) && preCompiled.get(coachResourceId) == null) 
                    {
                        EmbededJScriptWithBuff compiled = new EmbededJScriptWithBuff(resource.getResourceData());
                        preCompiled.put(coachResourceId, compiled);
                    }
                    
                    String resStr =  parseComponentValue(preCompiled, 
                            resource.getResourceData(), coachResourceId, contextParams);

                    // The parsed text replaces the raw resource data only in the copy sent to the
                    // client.
                    resource.setResourceData(resStr); 
                }
            }
            return new CoachWebUIData(this.getComponentName(), getTWComponentId(), coachSend);
        }
        catch(Exception te)
        {
            // Runtime exceptions pass through unchanged; checked ones are rethrown as a
            // RuntimeException built from their message.
            if (te instanceof RuntimeException)
            {
                throw (RuntimeException)te;
            }
            else
            {
                throw new RuntimeException( te.getMessage() );
            }
        }
    }
    
    /**
     * Only logs and never throws. A missing XML resource is a warning and returns before the HTML
     * check, so a coach lacking both logs only that warning.
     */
    private void checkCoachResources(Coach coach)
    {
        List resources = coach.getCoachResources();
        CoachResource xmlResource = this.getXmlResource( resources );
        if(xmlResource == null){
            log.warn("No xml resource for coach " + coachIdentifier(coach));
            return;
        }
        else
        {
            if (log.isDebugEnabled())
            {
                log.debug("transformXmlIfNecessary(...) xml is " + xmlResource);
            }
        }
        
        CoachResource htmlResource = this.getHtmlResource( resources );
        if(htmlResource == null){
            log.error("No html resource for coach " + coachIdentifier(coach));
            return;
        }
        
    }
    
    /**
     * Null-safe test on the virtual name; isHtmlResource below does the same for
     * CoachDesignerHTML.
     */
    private boolean isXmlResource(CoachResource res)
    {
        if(res == null) return false;
        else return "CoachDesignerXML".equals( res.getVirtualName() );
    }
    
    private boolean isHtmlResource(CoachResource res){
        if(res == null) return false;
        else return "CoachDesignerHTML".equals( res.getVirtualName() );
    }
    
    /**
     * Returns the first resource with that virtual name, or null if none; the list itself must not
     * be null.
     */
    private CoachResource getXmlResource(List resources)
    {
        for(int i=0; i< resources.size(); i++){
            CoachResource resource = (CoachResource)resources.get(i);
            if( "CoachDesignerXML".equals(resource.getVirtualName()) ){
                return resource;
            }
        }
        
       return null;
    }
    
    private CoachResource getHtmlResource(List resources){
        for(int i=0; i< resources.size(); i++){
            CoachResource resource = (CoachResource)resources.get(i);
            if( "CoachDesignerHTML".equals(resource.getVirtualName()) ){
                return resource;
            }
        }
        
       return null;
    }
    
    /**
     * The parent's name is used only in log messages.
     */
    private String coachIdentifier(Coach coach){
        return coach.getParent().getName();
    }

    /**
     * Gets here for any web request after the client gets the UI. 
     * Form posts on a hidden button and causes variable values to change, button expressions to get executed, 
     * indices to change and end states to be selected.
     */
    protected TWComponentWorkerResult doJobProcessWebData(WorkerData workerData) 
    throws WorkflowManagerException
    {
        try
        {
            Coach coach = (Coach)getComponentPO();

            CoachWorkerData coachData = (CoachWorkerData)workerData;
            CoachButton button = null;

            // This loop only logs; the pressed button's expression runs later, after the posted
            // variables are applied.
            if(coachData.getAction() instanceof CoachWorkerData.ButtonPressed){
                ID<POType.Component.CoachButton> buttonId = ((CoachWorkerData.ButtonPressed) coachData.getAction()).getButtonId();
                Iterator it = coach.getCoachButtons().listIterator();
                while(it.hasNext()){
                    button = (CoachButton)it.next();
                    if(button.getId().equals(buttonId)){
                        // Log when the pressed button is a cancel button.
                        String metadata = button.getMetaData();
                        if (metadata != null && 
                            metadata.indexOf ("CoachDesignerIsCancel:true") > -1)
                        {
                            if (log.isDebugEnabled())
                            {
                                log.debug("doJobProcessWebData(...) cancel button " + button.getButtonLabel() + " was pressed");
                            }
                        }
                    }
                }
            }
            else if(coachData.getAction() instanceof CoachWorkerData.CancelEdit)
            {
               // Returns before any posted variable is applied.
               return super.doJobRequestWebInteraction();
            }

            // With no posted variables no script runs, but the action is still handled below.
            if(coachData.getVariables() != null && coachData.getVariables().size() > 0)
            {
                Map<String, Object> params = CollectionsFactory.newHashMap();
                StringBuffer script = new StringBuffer();
                int nextVariableId = 0;
                // Sorting fixes the statement order and the temp variable numbering. By character
                // code the groups fall as '#' arrays, '$' selections, '%' checkboxes, '&' numbers,
                // '@' dates, then unmarked names.
                List<String> variableNamesInOrder = CollectionsFactory.newArrayList(coachData.getVariables().keySet());
                Collections.sort(variableNamesInOrder);
                // Names go into the script text, so only plain variable paths (after the type marker) are kept.
                for(Iterator<String> iterator = variableNamesInOrder.iterator(); iterator.hasNext();)
                {
                    // One leading marker is stripped before the check; a rejected name is removed,
                    // so its value is ignored.
                    if(!isVariablePath(iterator.next().replaceFirst("^[#%@&$]", "")))
                        iterator.remove();
                }
                // This first pass skips '$' entries; they are handled after all values are
                // assigned.
                for(Iterator<String> iterator = variableNamesInOrder.iterator(); iterator.hasNext();)
                {
                    String variableName = iterator.next();
                    String variableValue = (String)coachData.getVariables().get(variableName);
                    if(variableName.charAt(0) != '$')
                    {
                        switch(variableName.charAt(0))
                        {
                        // The array is replaced by a new string array, and the value is split on
                        // '^' and trimmed. Blank pieces are skipped but still count as positions,
                        // so "a^^c" sets [0] and [2].
                        case '#' : // array
                        {
                            variableName = "tw."+variableName.substring(1);
                            script.append("try{\n");
                            script.append(variableName);
                            script.append(" = new tw.object.arrayOf.String();\n");
                            String[] values = variableValue.split("\\^");
                            for(int i = 0; i < values.length; i++)
                            {
                                String value = values[i].trim();
                                if(value.length() > 0)
                                {
                                    script.append(variableName);
                                    script.append('[');
                                    script.append(Integer.toString(i));
                                    script.append("] = \"");
                                    // Escape the value so it stays inside the string literal.
                                    script.append(value.replace("\\", "\\\\").replace("\"", "\\\"")
                                            .replace("\n", "\\n").replace("\r", "\\r"));
                                    script.append("\";\n");
                                }
                            }
                            // A failing statement ends only this block; the blocks after it still
                            // run.
                            script.append("} catch (err) { }\n");
                           
                            break;
                        }
                        case '%' : // checkbox
                        {
                            // An empty or "#IGNORE#" value leaves the variable untouched. "true"
                            // assigns true, and any other text, such as "on", assigns false.
                            variableValue = variableValue.trim();
                            if("".equals(variableValue) || "#IGNORE#".equals(variableValue))
                            {
                                /*  nothing to do */
                            } 
                            else
                            {
                      
	                            script.append("try {\n");
	                            script.append("tw");
	                            script.append('.');
	                            script.append(variableName.substring(1));
	                            script.append(" = ");
	                            if("true".equals(variableValue))
	                            {
	                                script.append("true");
	                            } else
	                            {
	                                script.append("false");
	                            }
	                            script.append(";\n");
	                            script.append("} catch (err) { }\n");
	                          
                            } 
                            break;
                        }
                        case '@' : // date
                        case '&' : // number
                        {
                            // Dates and numbers are not written into the script text; the value is
                            // bound under a numbered temp name and the script assigns tw.<path>
                            // from it.
                            String tempNumberVariableName;
                            String[] variableValues; 
	                            
                            if(variableName.charAt(0) == '@')
                            {
                                // A date arrives as "value^pattern". A bare "^" splits into zero
                                // parts and is skipped without using a temp id.
                                variableValues = variableValue.split("\\^");
                                
                                if(variableValues.length <= 0)
                                    break;
                                tempNumberVariableName = "__alrano_temp_variable_" + Integer.toString(nextVariableId++);
                                variableName = variableName.substring(1);
                                
                                // An empty value part binds null.
                                if("".equals(variableValues[0]))
                                {
                                    params.put(tempNumberVariableName, null);
                                } else
                                {
                                    // For date or time types the first part is parsed with
                                    // SimpleDateFormat using the second part as the pattern, so
                                    // both parts must be present. A parse failure surfaces as
                                    // ParseException, which is caught below.
                                    TWClass variableClass = Utilities.classForVariable("tw."+variableName);
                                    if(variableClass.isBaseTypeDate() || variableClass.isBaseTypeTime())
                                    {
                                        params.put(tempNumberVariableName, new SimpleDateFormat(variableValues[1]).parse(variableValues[0]));
                                    } else
                                    {
                                        // Other types get the raw first part as a string.
                                        params.put(tempNumberVariableName, variableValues[0]);
                                    }
                                }
                            } else
                            {
                                // For numbers an empty value binds null; any other text is passed
                                // on as a string for the script assignment to handle.
                                variableName = variableName.substring(1);
                                tempNumberVariableName = "__alrano_temp_variable_" + Integer.toString(nextVariableId++);
                                if("".equals(variableValue))
                                {
                                	variableValue = null;
                                }
                                params.put(tempNumberVariableName, variableValue);
                            }
                            script.append("try {\n");
                            script.append("tw.");
                            script.append(variableName);
                            script.append(" = "); 
                            script.append(tempNumberVariableName);
                            script.append(";\n");
                            script.append("} catch (err) { }\n");
                            
                            break;
                            
                        }
                        // Unmarked names are strings and are used as they stand, bound through a
                        // temp name like dates and numbers.
                        default : // string
                        	String tempVariableName = "__alrano_temp_variable_" + Integer.toString(nextVariableId++);
                            params.put(tempVariableName, variableValue);
                            script.append("try {\n");
                            script.append("tw.");
                            script.append(variableName);
                            script.append(" = ");
                            script.append(tempVariableName);
                            script.append(";\n");
                            script.append("} catch (err) { }\n");
                            break;
                        }
                    }
                }

                
                // The second pass applies '$' selection entries after all values are set.
                for(Iterator<String> iterator = variableNamesInOrder.iterator(); iterator.hasNext();)
                {
                    String variableName = iterator.next();
                    String variableValue = (String)coachData.getVariables().get(variableName);
                    if(variableName.charAt(0) == '$')
                    {
                        setArraySelection(variableValue, variableName, script);
                    }
                }

                // An invalid row name returns before the built script runs, so no posted variable
                // is applied. The name is used exactly as posted, without a tw. prefix.
                if(coachData.getAction() instanceof CoachWorkerData.AddRow)
                {
                    String varName = ((CoachWorkerData.RowAction)coachData.getAction()).getVariableName();
                    if(!isVariablePath(varName))
                        return super.doJobRequestWebInteraction();
                    // A new instance of the list's element class goes at index listLength. The
                    // selection is then cleared and only the new last row is selected; a list of 3
                    // gets element [3] and listAddSelected(3).
                    script.append(varName);
                    script.append("[");
                    script.append(varName);
                    script.append(".listLength] = new tw.object.");
                    TWClass clazz = Utilities.classForVariable(varName + "[]");
                    String className = clazz.getName();
                    script.append(className);
                    script.append(";\n");
                    script.append(varName);
                    script.append(".listClearAllSelected();\n");
                    script.append(varName);
                    script.append(".listAddSelected(");
                    script.append(varName);
                    script.append(".listLength - 1);\n");
                } else
                    if(coachData.getAction() instanceof CoachWorkerData.DeleteRow)
                    {
                        // The name must end with an index. For example "local.items[2]" becomes
                        // "local.items.removeIndex(2);".
                        String varName = ((CoachWorkerData.RowAction)coachData.getAction()).getVariableName();
                        if(!isVariablePath(varName))
                            return super.doJobRequestWebInteraction();
                        int lastBracket = varName.lastIndexOf("[");
                        script.append(varName.substring(0, lastBracket));
                        script.append(".removeIndex(");
                        script.append(varName.substring(lastBracket + 1, varName.length() - 1));
                        script.append(");\n");
                    }
                String scriptString = script.toString();
                if (log.isDebugEnabled())
                {
                    log.debug("Script is " + scriptString);
                }

                // All statements run as one script against the coach's compiled cache, with the
                // temp variables supplied through params.
                workerContext.getExecutionContext().executeJSScript(coach.getCompiledJSCache(), scriptString, scriptString, params);
            }

            // Only a button press goes on to super.doJobProcessWebData; every other action returns
            // through doJobRequestWebInteraction after the variables are applied.
            if(coachData.getAction() instanceof CoachWorkerData.ButtonPressed)
            {

                ID<POType.Component.CoachButton> buttonId =
                                        ((CoachWorkerData.ButtonPressed)coachData.getAction()).getButtonId();
                Iterator<CoachButton> it = coach.getCoachButtons().listIterator();
                while(it.hasNext())
                {
                    button = it.next();
                    // There is no break, so every button whose id matches has its expression run.
                    if(button.getId().equals(buttonId))
                    {
                        executePressedButtonExpression(coach, button);
                    } 
                }
            }
            else
            {
               return super.doJobRequestWebInteraction();
            }

            return super.doJobProcessWebData(workerData);
        }

        catch(AlraNoException e)
        {
            // Both checked failures, including a bad date from SimpleDateFormat, are turned into
            // WorkflowManagerException.
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }
        catch (ParseException e)
        {
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }
    }

    /**
     * Evaluates the script expression associated with the pressed button.
     */
    private void executePressedButtonExpression(Coach coach, CoachButton button)
       throws WorkflowManagerException
    {
        // The expression text also serves as its own cache key. The string result is stored in the
        // system namespace under "buttonPressed", the part after the "tw_system." prefix.
        String buttonPressedExpr = button.getButtonExpression();
        String buttonSriptExpResult = workerContext.getExecutionContext().parseComponentValue(coach.getCompiledJSCache(), 
            buttonPressedExpr, buttonPressedExpr);
        String systemVariableKey = "tw_system.buttonPressed".substring("tw_system.".length());
        workerContext.getExecutionContext().getSymbolTable().getSystemNamespace().set(systemVariableKey, buttonSriptExpResult);
    }


    /**
     * The value is '^'-separated and blank tokens are dropped. A leading "S" clears every
     * selection first, and tokens that are not integers are skipped. For example "S^1^-3^x" gives
     * listClearAllSelected(), listAddSelected(1) and listRemoveSelected(3).
     */
    private void setArraySelection(String variableValue, String variableName, StringBuffer script)
    {
        List indices = new ArrayList();
        String[] indexValues = variableValue.split("\\^");
        for(int i = 0; i < indexValues.length; i++)
        {
            String indexValue = indexValues[i].trim();
            if(indexValue.length() > 0)
                indices.add(indexValue);
        }

        // Nothing is emitted when no token remains.
        if(indices.size() > 0)
        {
            variableName = "tw." +  variableName.substring(1);

            script.append("try {\n");


        	int startingIndex = 0;
            if(indices.get(0).equals("S"))
            {
                //If first index is S then special case of clear and re-select 
                //all indexes in the list following the S.
                script.append(variableName);
                script.append(".listClearAllSelected();\n");
                startingIndex = 1;
            }
            
            for(int i = startingIndex; i < indices.size(); i++)
            {
                String s = (String)indices.get(i);
                if(!s.matches("-?\\d+"))
                    continue;
                script.append(variableName);
                if(s.startsWith("-"))
                {
                    script.append(".listRemoveSelected(");
                    script.append(s.substring(1));
                } else
                {
                    script.append(".listAddSelected(");
                    script.append(s);
                }
                script.append(");\n");
            }
            script.append("} catch (err) { }\n");
        }
    }
    
    /*
     * Returns the end state bound to the pressed button.
     */
    protected EndState getEndState(WorkerData workerData)
    {
        // The action is cast to ButtonPressed, so this must only be called after a button press.
        // If no button matches, the EndState is built with a null id.
        if(!(workerData instanceof CoachWorkerData)) {
            throw new IllegalArgumentException(
                    "CoachWorker::geEndState - expected instance of CoachWorkerData but found " + workerData.getClass().getName());
        }
        CoachWorkerData coachWorkerData = (CoachWorkerData)workerData;
        Log.debug(this, "CoachWorker.getEndState, coachWorkerData = " + coachWorkerData);

        Coach coach = (Coach)this.getComponentPO();
        EndState endState = new EndState(getEndStateIdUsingButtonId(coach,
                ((CoachWorkerData.ButtonPressed)coachWorkerData.getAction()).getButtonId()));
        Log.debug(this, "CoachWorker.getEndState, endState = " + endState);
        return endState;
    }

    /**
     * Matches on getCoachButtonId and returns the first hit; it returns null when the button list
     * is null or nothing matches.
     */
    private String getEndStateIdUsingButtonId(Coach coach, ID<POType.Component.CoachButton> buttonId) {
        if (coach.getCoachButtons() != null) {
            for (Iterator iterator = coach.getCoachButtons().iterator(); iterator.hasNext();) {
                CoachButton coachButton = (CoachButton) iterator.next();
                if (buttonId.equals(coachButton.getCoachButtonId())) {
                    return coachButton.getEndStateId();
                }
            }
        }
        return null;
    }

}
