/*
 * Chooses a validator from the service's type and checks each item placed in the service for kinds
 * of component that the type may not hold. getValidationVisitor maps the type to a subclass, and
 * every subclass first runs the nesting check from BasicValidator and then its own subset of the
 * protected checks. Each check appends a ValidationError to the caller's collection, so one item
 * can add several errors. The visitor holds only the process it was built for, which supplies the
 * type named in messages and the context used to resolve nested services.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.javaconnector.persistence.JavaConnector;
import com.alvilin.component.subprocess.persistence.SubProcess;
import com.alvilin.component.taskaction.persistence.TaskAction;
import com.alvilin.component.twscript.persistence.Script;
import com.alvilin.component.wsconnector.persistence.WSConnector;
import com.alvilin.core.Registry;

import java.util.Collection;
import java.util.Map;

/**
 * Visitor which validates elements of different types of services.
 * For example, human services cannot contain integrations.
 */
public abstract class TWProcessValidationVisitor
{
    /**
     * The service being validated; every error is raised against it and every message names its
     * type.
     */
    private TWProcess process;

    protected TWProcessValidationVisitor(TWProcess process)
    {
        this.process = process;
    }

    /**
     * Called once per item; implementations only add errors to the given collection and return
     * nothing.
     */
    public abstract void visit(Collection<ValidationError> validationErrors, TWProcessItem processItem);

    public static TWProcessValidationVisitor getValidationVisitor(TWProcess twProcess)
    {
        // fromDbValue turns the stored type into the enum; types without their own case fall to
        // BasicValidator, which checks nesting only.
        switch (TWProcess.ServiceType.fromDbValue(twProcess.getProcessType()))
        {
            case HUMAN:
                return new HumanValidator(twProcess);

            case AJAX:
                return new AjaxValidator(twProcess);

            case INTEGRATION:
                return new IntegrationValidator(twProcess);

            case RULE:
                return new RuleValidator(twProcess);

            case BACKGROUND:
                return new BackgroundValidator(twProcess);

            default:
                return new BasicValidator(twProcess);
        }
    }

    /**
     * Web service connectors and Java connectors both count as integrations.
     */
    protected void validateNoIntegrations(Collection<ValidationError> validationErrors, TWProcessItem processItem)
    {
        TWComponentPO<?> component = processItem.getTWComponentPO();
        if (WSConnector.class.isInstance(component) || JavaConnector.class.isInstance(component))
        {
            String msg = "'" + processItem.getName() + "' is an Integration and therefore is not allowed in a service of type '" +
                    TWProcess.ServiceType.fromDbValue(process.getProcessType()).getName() + "'.";
            ValidationError.addStandardError(validationErrors, process, "", msg, msg);
        }
    }

    protected void validateNoRules(Collection<ValidationError> validationErrors, TWProcessItem processItem)
    {
        TWComponentPO<?> component = processItem.getTWComponentPO();
        if (Script.class.isInstance(component))
        {
            Script script = Script.class.cast(component);
            // Only scripts flagged as rules are rejected; a plain script passes.
            if (script.getIsRule())
            {
                String msg = "'" + processItem.getName() + "' is a Rule Script and therefore is not allowed in a service of type '" +
                        TWProcess.ServiceType.fromDbValue(process.getProcessType()).getName() + "'.";
                ValidationError.addStandardError(validationErrors, process, "", msg, msg);
            }
        }
    }

    protected void validateNoModifyTask(Collection<ValidationError> validationErrors, TWProcessItem processItem)
    {
        TWComponentPO<?> component = processItem.getTWComponentPO();
        // Task actions are split by component name: PostponeAction is a postpone task, handled by
        // validateNoCoachesOrPostpones, and a task action with any other name is a modify task,
        // rejected here.
        if (TaskAction.class.isInstance(component) && !"PostponeAction".equals(processItem.getTWComponentName()))
        {
            String msg = "'" + processItem.getName() + "' is a Modify Task and therefore is not allowed in a service of type '" +
                    TWProcess.ServiceType.fromDbValue(process.getProcessType()).getName() + "'.";
            ValidationError.addStandardError(validationErrors, process, "", msg, msg);
        }
    }

    /**
     * Covers two cases with separate messages, any Coach and a task action named PostponeAction;
     * the branches exclude each other, so one item adds at most one error here.
     */
    protected void validateNoCoachesOrPostpones(Collection<ValidationError> validationErrors, TWProcessItem processItem)
    {
        TWComponentPO<?> component = processItem.getTWComponentPO();
        if (Coach.class.isInstance(component))
        {
            String msg = "'" + processItem.getName() + "' is a Coach and therefore is not allowed in a service of type '" +
                    TWProcess.ServiceType.fromDbValue(process.getProcessType()).getName() + "'.";
            ValidationError.addStandardError(validationErrors, process, "", msg, msg);
        }
        else if (TaskAction.class.isInstance(component) && "PostponeAction".equals(processItem.getTWComponentName()))
        {
            String msg = "'" + processItem.getName() + "' is a Postpone Task and therefore is not allowed in a service of type '" +
                    TWProcess.ServiceType.fromDbValue(process.getProcessType()).getName() + "'.";
            ValidationError.addStandardError(validationErrors, process, "", msg, msg);
        }
    }

    /**
     * Only items backed by a SubProcess are checked. The attached service reference is resolved in
     * this process's versioning context; if it does not resolve, or the tree lookup has no entry
     * for its id, no error is added.
     */
    protected void validateNesting(Collection<ValidationError> validationErrors, TWProcessItem processItem)
    {
        TWComponentPO<?> component = processItem.getTWComponentPO();
        if (SubProcess.class.isInstance(component))
        {
            SubProcess sub = SubProcess.class.cast(component);

            // Fetched from the registry on every call; it maps a pair of context and type to the
            // tree elements of that kind.
            ContextAndTypeTreeElementsLookup treeElementLookup =
                    Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
            ResolvedID<POType.TWProcess> rid = Reference.resolveQuietly(process.getVersioningContext(), sub.getAttachedProcessRef());
            if (rid != null)
            {
                final Map<ID,TWTreeElement> processElements =
                        treeElementLookup.lookup(new Pair(rid.getVersioningContext(), POType.TWProcess));
                // A null map here means no entries for that context, so nothing is attached.
                TWTreeProcessElement attached = processElements == null ? null : (TWTreeProcessElement) processElements.get(rid.getId());
                // The attached type is passed first and the enclosing type second; only a pair
                // that isNestableType rejects adds an error, and the message names both types.
                if (attached != null && !TWProcess.isNestableType(attached.getProcessType(), process.getProcessType()))
                {
                    String msg = "The nested service '" + processItem.getName() +
                            "' is of type '" + TWProcess.ServiceType.fromDbValue(attached.getProcessType()).getName() +
                            "', which is not allowed in a service of type '" + TWProcess.ServiceType.fromDbValue(process.getProcessType()).getName() + "'.";
                    ValidationError.addStandardError(validationErrors, process, "", msg, msg);
                }
            }
        }
    }

    /**
     * Base of every validator the factory returns; used alone, it only checks nesting and serves
     * service types without their own case.
     */
    private static class BasicValidator extends TWProcessValidationVisitor
    {
        protected BasicValidator(TWProcess twProcess)
        {
            super(twProcess);
        }

        public void visit(Collection<ValidationError> validationErrors, TWProcessItem processItem)
        {
            validateNesting(validationErrors, processItem);
        }
    }

    /**
     * Human services may hold coaches, postpones and modify tasks, but no integrations or rule
     * scripts.
     */
    private static class HumanValidator extends BasicValidator
    {
        private HumanValidator(TWProcess twProcess)
        {
            super(twProcess);
        }

        public void visit(Collection<ValidationError> validationErrors, TWProcessItem processItem)
        {
            // super.visit runs the nesting check, so any nesting error is added before the content
            // errors.
            super.visit(validationErrors, processItem);
            validateNoIntegrations(validationErrors, processItem);
            validateNoRules(validationErrors, processItem);
        }
    }

    /**
     * Ajax services get all four content checks as well as the nesting check.
     */
    private static class AjaxValidator extends BasicValidator
    {
        private AjaxValidator(TWProcess twProcess)
        {
            super(twProcess);
        }

        public void visit(Collection<ValidationError> validationErrors, TWProcessItem processItem)
        {
            super.visit(validationErrors, processItem);
            validateNoCoachesOrPostpones(validationErrors, processItem);
            validateNoIntegrations(validationErrors, processItem);
            validateNoRules(validationErrors, processItem);
            validateNoModifyTask(validationErrors, processItem);
        }
    }

    /**
     * Integration services may hold integrations and modify tasks, but no coaches, postpones or
     * rule scripts.
     */
    private static class IntegrationValidator extends BasicValidator
    {
        private IntegrationValidator(TWProcess twProcess)
        {
            super(twProcess);
        }

        public void visit(Collection<ValidationError> validationErrors, TWProcessItem processItem)
        {
            super.visit(validationErrors, processItem);
            validateNoCoachesOrPostpones(validationErrors, processItem);
            validateNoRules(validationErrors, processItem);
        }
    }

    /**
     * Rule services may hold rule scripts, but no coaches, postpones, integrations or modify
     * tasks.
     */
    private static class RuleValidator extends BasicValidator
    {
        private RuleValidator(TWProcess twProcess)
        {
            super(twProcess);
        }

        public void visit(Collection<ValidationError> validationErrors, TWProcessItem processItem)
        {
            super.visit(validationErrors, processItem);
            validateNoCoachesOrPostpones(validationErrors, processItem);
            validateNoIntegrations(validationErrors, processItem);
            validateNoModifyTask(validationErrors, processItem);
        }
    }

    /**
     * Background services get the same four content checks as Ajax, so a change meant for both
     * must be made in both.
     */
    private static class BackgroundValidator extends BasicValidator
    {
        private BackgroundValidator(TWProcess twProcess)
        {
            super(twProcess);
        }

        public void visit(Collection<ValidationError> validationErrors, TWProcessItem processItem)
        {
            super.visit(validationErrors, processItem);
            validateNoCoachesOrPostpones(validationErrors, processItem);
            validateNoIntegrations(validationErrors, processItem);
            validateNoRules(validationErrors, processItem);
            validateNoModifyTask(validationErrors, processItem);
        }
    }
}
