package com.alvilin.client;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/**
 * POJO to record actions which have occurred on objects in the repository.  Subtypes are provided which capture meta-data specific to various types
 * of actions such as creation, deletion, archiving, etc.
 */
public class RepositoryHistoryAction implements Serializable
{
   /** enum specifying the type of action that was performed */
   protected ActionType actionType = null;
   /** the object (Persistent Object) on which the specified action was performed */
   protected AbstractPO targetPO = null;

   /** object recording whether the action was completed successfully, and if not what error occurred */
   protected ActionResult actionResult = ActionResult.SUCCESS;
   /** the error message associated with actionResult (ignored if actionResult is SUCCESS) */
   protected String errorDescription;

   /** the name of the target item (additionally identified by a ID) */
   protected String targetItemName;

   /** Returns the type of action represented by this Action */
   public ActionType getActionType()
   {
      // Set only by the subclass constructors; there is no public setter.
      return actionType;
   }

   /** Returns the object on which the action was performed */
   public AbstractPO getTargetPO()
   {
      return targetPO;
   }

   /** Sets the target object  */
   public void setTargetPO(AbstractPO targetPO)
   {
      this.targetPO = targetPO;
   }

   /** Returns the status of the action's execution - success or failure (if the action succeeded then the error message is ignored) */
   public ActionResult getActionResult()
   {
      return actionResult;
   }

   /** Sets the status of the action's execution - success or failure (if the action succeeded then the error message is ignored) */
   public void setActionResult(ActionResult actionResult)
   {
      this.actionResult = actionResult;
   }

   /** An enum specifying the status of a RepositoryHistoryAction */
   public enum ActionResult
   {
      SUCCESS,
      FAILURE;

      public boolean success()
      {
         // Equivalent to this == SUCCESS, since enum constants are singletons.
         if(this.equals(SUCCESS))
            return true;
         return false;
      }
   }

   /** Returns the reason that the action failed */
   public String getErrorDescription()
   {
      return errorDescription;
   }

   /** Sets the reason that the action failed */
   public void setErrorDescription(String errorDescription)
   {
      this.errorDescription = errorDescription;
   }

   /** Returns the name of the target item (additionally identified by a ID), or an empty string if none is set */
   public String getTargetItemName()
   {
      // Callers never see null here; an unset name reads as the empty string.
      if(targetItemName == null)
         return "";
      return targetItemName;
   }

   /** Sets the name of the target item (additionally identified by a ID) */
   public void setTargetItemName(String targetItemName)
   {
      this.targetItemName = targetItemName;
   }

   /** Private constructor provided to prevent class to be directly instantiated by client (static inner-classes should instead be used) */
   private RepositoryHistoryAction()
   {
   }

   /** POJO representing Archive/Unarchive actions */
   public static class ArchiveAction extends RepositoryHistoryAction
   {
      /**
       * @param po The PersistentObject to be archived/unarchived
       * @param isArchive true if we are archiving, false if we are unarchiving
       */
      public ArchiveAction(AbstractPO<? extends POType.WithUUID> po, boolean isArchive)
      {
         super();
         this.targetPO = po;
         this.actionType = isArchive ? ActionType.ARCHIVED : ActionType.UN_ARCHIVED;
      }
   }

   /** POJO representing Enable/Disable Workspace actions */
   public static class WorkspaceEnablementAction extends RepositoryHistoryAction
   {
      /**
       * @param project The Project
       * @param isEnable true if we are enabling, false if we are disabling
       */
      public WorkspaceEnablementAction(AbstractPO<? extends POType.WithUUID> project, boolean isEnable)
      {
         super();
         this.targetPO = project;
         this.actionType = isEnable ? ActionType.WORKSPACES_ENABLED : ActionType.WORKSPACES_DISABLED;
      }
   }

   /** POJO representing Install/uninstall actions */
   public static class InstallAction extends RepositoryHistoryAction
   {
      /**
       * @param project  The Project
       * @param isInstall true if we are installing, false if we are uninstalling
       */
      public InstallAction(AbstractPO<? extends POType.WithUUID> project, boolean isInstall)
      {
         super();
         this.targetPO = project;
         this.actionType = isInstall ? ActionType.INSTALLED : ActionType.UN_INSTALLED;
      }
   }


   /** POJO representing User actions */
   public static class UserAction extends RepositoryHistoryAction
   {
      /**
       * @param affectedUser  the Persistent Object that is being affected
       * @param isAdd true if we are adding, false if we are removing
       */
      public UserAction(AbstractPO<? extends POType.WithNumericID> affectedUser, boolean isAdd)
      {
         super();
         this.targetPO = affectedUser;
         this.actionType = isAdd ? ActionType.USER_ADDED : ActionType.USER_REMOVED;
      }
   }

   /** POJO representing generic (non-specific) Create Action */
   public static class ObjectCreatedAction extends RepositoryHistoryAction
   {
      public ObjectCreatedAction(AbstractPO<? extends POType.WithUUID> createdItem)
      {
         super();
         this.targetPO = createdItem;
         this.actionType = ActionType.OBJECT_CREATED;
      }
   }

   /** POJO representing generic (non-specific) Modified Action */
   public static class ObjectModifiedAction extends RepositoryHistoryAction
   {
      public ObjectModifiedAction(AbstractPO<? extends POType.WithUUID> modifiedItem)
      {
         super();
         this.targetPO = modifiedItem;
         this.actionType = ActionType.OBJECT_MODIFED;
      }
   }

   /** POJO representing generic (non-specific) Deleted Action */
   public static class ObjectDeletedAction extends RepositoryHistoryAction
   {
      public ObjectDeletedAction(AbstractPO<? extends POType.WithUUID> deletedItem)
      {
         super();
         this.targetPO = deletedItem;
         this.actionType = ActionType.OBJECT_DELETED;
      }
   }

   /**
    * Records an import; the no-argument form leaves targetPO null, for imports with no target
    * object.
    */
   public static class ImportAction extends RepositoryHistoryAction
   {
      public ImportAction(AbstractPO<? extends POType.WithUUID> importedProject)
      {
         super();
         this.targetPO = importedProject;
         this.actionType = ActionType.IMPORT;
      }

      public ImportAction()
      {
         super();
         this.actionType = ActionType.IMPORT;
      }
   }

   /**
    * Records an export; the no-argument form leaves targetPO null.
    */
   public static class ExportAction extends RepositoryHistoryAction
   {
      /**
       * The parameter name says imported, but the object is recorded as the target of an EXPORT
       * action.
       */
      public ExportAction(AbstractPO<? extends POType.WithUUID> importedProject)
      {
         super();
         this.targetPO = importedProject;
         this.actionType = ActionType.EXPORT;
      }

      public ExportAction()
      {
         super();
         this.actionType = ActionType.EXPORT;
      }
   }

}
