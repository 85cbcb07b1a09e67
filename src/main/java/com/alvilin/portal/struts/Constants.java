/*
 * Collects the fixed string keys and a few fixed values used across the portal's Struts code into
 * nested static holder classes: Messages, Forwards, Request, Session, FormBeans and Application,
 * with FormBeans holding one further nested class per form name. The outer class and every holder
 * are final with a private constructor, so the values are reached only through static fields such
 * as Constants.FormBeans.AssignTask.ID. All fields except the Locale are compile-time constants,
 * so Java inlines them into callers; changing a value here means those callers must be recompiled
 * to see it.
 */
package com.alvilin.portal.struts;

import java.util.Locale;

public final class Constants {

    /**
     * Private constructor
     */
    private Constants() {

    }



    /**
     * Dotted keys, mostly in the pattern action.object.outcome, for example
     * abort.instance.failure. Editing a value changes the string every user of the constant
     * receives, while renaming a constant only changes source code.
     */
    public static final class Messages {
        private Messages() {}

        public static final String CHANGE_TASK_DUE_DATE_FAILURE = "change.task.dueDate.failure";
        /**
         * This key is separate from the plain due-date failure key above, so the two outcomes can
         * carry different text. In name it matches the forward FAILURE_DUE_DATE_CONFLICT.
         */
        public static final String CHANGE_TASK_DUE_DATE_CONFLICT = "change.task.dueDate.conflict";
        public static final String CHANGE_INSTANCE_DUE_DATE_FAILURE = "change.instance.dueDate.failure";
        public static final String CHANGE_PRIORITY_FAILURE = "change.priority.failure";
        public static final String SUSPEND_INSTANCE_FAILURE = "suspend.instance.failure";
        public static final String RESUME_INSTANCE_FAILURE = "resume.instance.failure";
        /**
         * The assign and reassign task keys differ only by the re prefix, in both the constant
         * name and the value.
         */
        public static final String ABORT_INSTANCE_FAILURE =  "abort.instance.failure";
        public static final String ASSIGN_TASK_FAILURE =  "assign.task.failure";
        public static final String REASSIGN_TASK_FAILURE =  "reassign.task.failure";

        /**
         * These five keys share the reassign.task_user_role prefix. They split the outcome by
         * target (user, group, or neither) and by cause (failure or not authorized).
         */
        public static final String REASSIGN_TASK_USER_ROLE_USER_FAILURE = "reassign.task_user_role.user.failure";
        public static final String REASSIGN_TASK_USER_ROLE_USER_NOT_AUTHORIZED = "reassign.task_user_role.user.not_authorized";
        public static final String REASSIGN_TASK_USER_ROLE_GROUP_FAILURE = "reassign.task_user_role.group.failure";
        public static final String REASSIGN_TASK_USER_ROLE_GROUP_NOT_AUTHORIZED = "reassign.task_user_role.group.not_authorized";
        public static final String REASSIGN_TASK_USER_ROLE_NO_USER_OR_GROUP_FAILURE = "reassign.task_user_role.no_user_or_group.failure";
        /**
         * Keys for the process instance diagram view: one for when no instance is chosen, and one
         * for instances that span different BPDs.
         */
        public static final String VIEW_PROCESS_INSTANCE_DIAGRAM_NO_ONE_INSTANCE_SELECTED = "view.process_instance_diagram.no_one_instance_selected";
        /**
         * Unlike the other keys here, this value starts with errors. and uses camel case, so the
         * constant name does not reproduce the key. Search the resources by the value, not by the
         * name.
         */
        public static final String VIEW_PROCESS_INSTANCE_DIAGRAM_INSTANCES_FROM_DIFFERENT_BPDS = "errors.processInstanceDiagram.instancesFromDifferentBpds";
    }

    /**
     * Each value here equals its constant name, except the two logoff entries below, which use
     * dotted lower case.
     */
    public static final class Forwards {
        private Forwards() {
        }

        public static final String WELCOME = "WELCOME";
        /**
         * These two variants differ from WELCOME in their values as well as their style: the names
         * begin WELCOME_, but the values begin logoff.
         */
        public static final String WELCOME_WEBSPHERE = "logoff.websphere";
        public static final String WELCOME_JBOSS = "logoff.jboss";
        public static final String LOGIN = "LOGIN";
        public static final String LOGIN_PROTECTED = "LOGIN_PROTECTED";
        public static final String SUCCESS = "SUCCESS";
        public static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";
        public static final String FAILURE = "FAILURE";
        /**
         * A forward distinct from FAILURE, so a due-date conflict can be routed apart from other
         * failures.
         */
        public static final String FAILURE_DUE_DATE_CONFLICT = "FAILURE_DUE_DATE_CONFLICT";
        public static final String SAVED_SEARCH = "SAVED_SEARCH";
        public static final String TASK_DETAILS = "TASK_DETAILS";
        public static final String INLINE = "INLINE";
    }

    /**
     * Plain string names grouped under Request. Exactly two values, bpdInstanceId and
     * redirectToSearch, also appear under Session, so the same string is reachable through both
     * holders.
     */
    public static final class Request {
        private Request() {
        }

        public static final String SEARCH_DATA = "searchData";
        public static final String XML_RESPONSE = "xmlResponse";
        public static final String BPD = "bpd";
        public static final String BPD_INSTANCE = "bpdInstance";
        /**
         * BPD_INSTANCE_ID and BPD_INSTANCE_IDS differ only by a trailing s, in both the name and
         * the value.
         */
        public static final String BPD_INSTANCE_ID = "bpdInstanceId";
        public static final String SPECIAL_TASKS = "specialTasks";
        public static final String TASK = "task";
        public static final String TASKS = "tasks";
        public static final String DOCS = "docs";
        public static final String USER_MAP = "userMap";
        public static final String GROUP_MAP = "groupMap";
        public static final String PRIORITIES = "priorities";
        public static final String ERROR_MESSAGE = "errorMessage";
        public static final String SENDER = "sender";
        public static final String RECIPIENT = "recipient";
        /**
         * Has the same value, to, as FormBeans.AddHelpRequestExecute.TO.
         */
        public static final String TO = "to";
        public static final String ADDRESSED_TO_RECIPIENT = "addressedToRecipient";
        public static final String USER_DETAILS = "userDetails";
        public static final String PREFERENCES_EXIST = "preferencesExist";
        public static final String ASSUMERS = "assumers";
        public static final String CURRENT_ASSUMED = "currentAssumed";
        public static final String SCOREBOARD = "scoreboard";
        public static final String CONTENT = "content";
        public static final String DISPLAY_NAME = "displayName";
        public static final String FILE_TYPES = "fileTypes";
        public static final String PARENT_ID = "parentId";
        /**
         * LOCALE_NAME and LOCALE_NAME_FOR_COOKIES hold different strings. The cookie one is a
         * dotted, namespaced name rather than a single camel-case word.
         */
        public static final String LOCALE_NAME = "localeName";
        public static final String LOCALE_NAME_FOR_COOKIES = "lombardi.portal.locale.name";
        /**
         * The value begins with is and differs from the constant name, so any code reading it back
         * must use this exact string.
         */
        public static final String LOGIN_ACTION_PEFORMED = "isLoginActionPerfomed";
        public static final String BPD_INSTANCE_IDS = "bpdInstanceIds";
        /**
         * Has the same value as Session.MAY_REDIRECT_TO_SEARCH, but they are separate fields, so
         * changing one leaves the other as it was.
         */
        public static final String MAY_REDIRECT_TO_SEARCH = "redirectToSearch";
        public static final String BUSINESS_DATA_ALIASES = "businessDataAliases";
    }

    /**
     * Plain string names grouped under Session. It includes three sorter names, one each for
     * tasks, comments and documents.
     */
    public static final class Session {
        private Session() {
        }

        public static final String QUERY_OBJECT = "queryObject";
        /**
         * Differs from Forwards.SAVED_SEARCH, whose value is upper case. Identical constant names
         * here do not mean identical strings.
         */
        public static final String SAVED_SEARCH = "savedSearch";
        /**
         * Has the same value, searchId, as the SEARCH_ID fields of DeleteSearch and ShareSearch.
         */
        public static final String SEARCH_ID = "searchId";
        public static final String STARTS_WITH = "startsWith";
        public static final String PROJECTS = "projects";
        public static final String TASK_SORTER = "taskSorter";
        public static final String COMMENT_SORTER = "commentSorter";
        public static final String DOC_SORTER = "docSorter";
        public static final String BPD_INSTANCE_ID = "bpdInstanceId";
        public static final String TASK_ID = "taskId";
        /**
         * USER, USER_ID, ASSUME_USER and LOGIN_USER are four separate values, none a prefix of a
         * lookup for another.
         */
        public static final String USER = "user";
        public static final String USER_ID = "userId";
        public static final String ASSUME_USER = "assumeUser";
        public static final String LOGIN_USER = "loginUser";
        /**
         * Has the same value as FormBeans.GeneralPreferencesExecute.INSTALLED_LOCALES. The OPTIONS
         * variant below is a distinct string.
         */
        public static final String INSTALLED_LOCALES = "installedLocales";
        public static final String INSTALLED_LOCALES_OPTIONS = "installedLocalesOptions";
        /**
         * The value is just favorites, with no startable part, unlike the project and scoreboard
         * variants, whose values keep their prefix.
         */
        public static final String STARTABLE_FAVORITES = "favorites";
        public static final String PROJECT_FAVORITES = "projectFavorites";
        public static final String SCOREBOARD_FAVORITES = "scoreboardFavorites";
        public static final String MAY_REDIRECT_TO_SEARCH = "redirectToSearch";
    }

    /**
     * Each nested class has a FORM_NAME. Its other fields are further names grouped with that
     * form.
     */
    public static final class FormBeans {
        private FormBeans() {
        }

        public static final class DisplaySavedSearch {
            private DisplaySavedSearch() {
            }

            public static final String FORM_NAME = "DisplaySavedSearch";
            public static final String SEARCH = "search";
            /**
             * Has the same value, startsWith, as Session.STARTS_WITH.
             */
            public static final String STARTS_WITH = "startsWith";
        }

        public static final class DownloadDocument {
            private DownloadDocument() {
            }

            public static final String FORM_NAME = "DownloadDocument";
            public static final String DOC_ID = "docId";
        }

        public static final class GetButtonStates {
            private GetButtonStates() {
            }

            public static final String FORM_NAME = "GetButtonStates";
            /**
             * The value id recurs as ID in many forms below. Each class owns its own field, so
             * they can be changed independently.
             */
            public static final String ID = "id";
            public static final String TID = "tid";
        }

        public static final class CallService {
            private CallService() {}

            public static final String FORM_NAME = "CallService";
            public static final String SERVICE_NAME = "serviceName";
            public static final String INPUT = "input";
            public static final String SNAPSHOT_ID = "snapshotId";
            public static final String SERVICE_REF = "serviceRef";

        }

        public static final class GetBusinessData {
            private GetBusinessData() {
            }

            public static final String FORM_NAME = "GetBusinessData";
            public static final String BPD_REF = "bpdRef";
            /**
             * The value is versioningContext, which is longer than the constant name suggests.
             */
            public static final String VERSION_CONTEXT = "versioningContext";
        }

        public static final class GetBPDItemData {
            private GetBPDItemData() {
            }

            public static final String FORM_NAME = "GetBPDItemData";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            /**
             * The value is flowObjId; the CUR_ prefix of the constant name is not part of the
             * string.
             */
            public static final String CUR_FLOW_OBJ_ID = "flowObjId";
        }

        public static final class ChangeDueDateSetup {
            private ChangeDueDateSetup() {
            }

            public static final String FORM_NAME = "ChangeDueDateSetup";
            public static final String ID = "id";
            public static final String TYPE = "type";
        }

        public static final class ChangeDueDateExecute {
            private ChangeDueDateExecute() {
            }

            public static final String FORM_NAME = "ChangeDueDateExecute";
            /**
             * The execute form carries id, due and force, while the setup form above carries id
             * and type, so the two share only id.
             */
            public static final String ID = "id";
            public static final String DUE = "due";
            public static final String FORCE = "force";
        }

        public static final class GetProcessDetails {
            private GetProcessDetails() {
            }

            public static final String FORM_NAME = "GetProcessDetails";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            /**
             * Three column names, one each for comments, documents and tasks.
             */
            public static final String COMMENT_COL = "commentCol";
            public static final String DOCUMENT_COL = "documentCol";
            public static final String TASK_COL = "taskCol";
        }

        public static final class GetTaskDetails {
            private GetTaskDetails() {
            }

            public static final String FORM_NAME = "GetTaskDetails";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            /**
             * ViewComment below holds the same two values, bpdInstanceId and taskId.
             */
            public static final String TASK_ID = "taskId";
        }

        public static final class ChangePrioritySetup {
            private ChangePrioritySetup() {
            }

            public static final String FORM_NAME = "ChangePrioritySetup";
            public static final String ID = "id";
        }

        public static final class ChangePriorityExecute {
            private ChangePriorityExecute() {
            }

            public static final String FORM_NAME = "ChangePriorityExecute";
            public static final String ID = "id";
            /**
             * The setup form for priority has only id; this execute form adds priorityId.
             */
            public static final String PRIORITY_ID = "priorityId";
        }

        /**
         * SuspendInstance, ResumeInstance and AbortInstance each hold only FORM_NAME and an id
         * field.
         */
        public static final class SuspendInstance {
            private SuspendInstance() {
            }

            public static final String FORM_NAME = "SuspendInstance";
            public static final String ID = "id";
        }

        public static final class ResumeInstance {
            private ResumeInstance() {
            }

            public static final String FORM_NAME = "ResumeInstance";
            public static final String ID = "id";
        }

        public static final class AbortInstance {
            private AbortInstance() {
            }

            public static final String FORM_NAME = "AbortInstance";
            public static final String ID = "id";
        }

        public static final class AssignTask {
            private AssignTask() {
            }

            public static final String FORM_NAME = "AssignTask";
            public static final String ID = "id";
            /**
             * The only property beyond id in the assign form; the reassign form below has none.
             */
            public static final String NEED_TO_RUN = "needToRun";
        }

        public static final class ReassignTask {
            private ReassignTask() {
            }

            public static final String FORM_NAME = "ReassignTask";
            public static final String ID = "id";
        }

        public static final class ReassignTaskUserRoleExecute {
            private ReassignTaskUserRoleExecute() {
            }

            public static final String FORM_NAME = "ReassignTaskUserRoleExecute";
            public static final String ID = "id";
            /**
             * Has the same value, userId, as Session.USER_ID.
             */
            public static final String USER_ID = "userId";
        }

        public static final class AddCommentSetup {
            private AddCommentSetup() {
            }

            public static final String FORM_NAME = "AddCommentSetup";
            public static final String ID = "id";
        }

        public static final class AddCommentExecute {
            private AddCommentExecute() {
            }

            public static final String FORM_NAME = "snapshotId";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            public static final String COMMENT = "comment";
            /**
             * These two values match REPLY_TO_COMMENT_ID and COMMENT_TYPE in ReplyToHRSetup.
             */
            public static final String REPLY_TO_COMMENT_ID = "replyToCommentId";
            public static final String COMMENT_TYPE = "commentType";
        }

        public static final class AddDocumentExecute {
            private AddDocumentExecute() {
            }

            public static final String FORM_NAME = "AddDocumentExecute";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            /**
             * The value is userID, with an upper-case ID. It is a different string from the userId
             * used by Session and ReassignTaskUserRoleExecute.
             */
            public static final String AUTHOR_ID = "userID";
            public static final String DOC_NAME = "docName";
            public static final String FILE_TYPE = "fileType";
            public static final String FILE_CONTENT = "fileContent";
            /**
             * Shares its constant name with Application.DocumentType.URL_TEXT but not its value:
             * urlText here, URL there.
             */
            public static final String URL_TEXT = "urlText";
            /**
             * The value is lower-case inline, unlike Forwards.INLINE, whose value is upper case.
             */
            public static final String INLINE = "inline";
            public static final String HIDE_IN_PORTAL = "hideInPortal";
        }

        public static final class AddDocumentVersionExecute {
            private AddDocumentVersionExecute() {
            }

            public static final String FORM_NAME = "AddDocumentExecute";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            public static final String AUTHOR_ID = "userID";
            /**
             * This class has PARENT_ID and lacks DOC_NAME, INLINE and HIDE_IN_PORTAL. Its
             * remaining property values match AddDocumentExecute's.
             */
            public static final String PARENT_ID = "parentId";
            public static final String FILE_TYPE = "fileType";
            public static final String FILE_CONTENT = "fileContent";
            public static final String URL_TEXT = "urlText";
        }

        public static final class AddHelpRequestExecute {
            private AddHelpRequestExecute() {
            }

            public static final String FORM_NAME = "AddHelpRequestExecute";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            /**
             * Also carries TO, whose value matches Request.TO.
             */
            public static final String HELP_REQUEST = "helpRequest";
            public static final String TO = "to";
        }

        public static final class FreeTextSearch {
            private FreeTextSearch() {
            }

            public static final String FORM_NAME = "FreeTextSearch";
            public static final String SEARCH_TEXT = "searchText";
        }

        public static final class SortColumns {
            private SortColumns() {
            }

            public static final String FORM_NAME = "SortColumns";
            public static final String COLUMN = "column";
        }

        public static final class ExecuteAdvancedSearch {
            private ExecuteAdvancedSearch() {
            }

            public static final String FORM_NAME = "ExecuteAdvancedSearch";
            public static final String ORGANIZATION = "organization";
            public static final String PRIMARY_SORT = "primarySort";
            public static final String PRIMARY_SORT_ORDER = "primarySortOrder";
            public static final String SECONDARY_SORT = "secondarySort";
            public static final String SECONDARY_SORT_ORDER = "secondarySortOrder";
            /**
             * Two separate count names: CONDITION_COUNT, and BD_CONDITION_COUNT with the BD
             * prefix.
             */
            public static final String CONDITION_COUNT = "conditionCount";
            public static final String BD_CONDITION_COUNT = "bdConditionCount";
            /**
             * Four separate result-column list names, one each for instances, tasks, business data
             * and items.
             */
            public static final String INSTANCE_RESULT_COLUMNS = "instanceResultColumns";
            public static final String TASK_RESULT_COLUMNS = "taskResultColumns";
            public static final String BD_RESULT_COLUMNS = "bdResultColumns";
            public static final String ITEM_RESULT_COLUMNS = "itemResultColumns";
            /**
             * All three column prefixes end with a colon. For example, TASK_COL_PRFIX + "status"
             * gives "Task:status".
             */
            public static final String INSTANCE_COL_PRFIX = "Instance:";
            public static final String TASK_COL_PRFIX = "Task:";
            public static final String BD_COL_PRFIX = "BD:";
            public static final String MAX_ROWS = "maxRows";
            /**
             * These id prefixes have no separator, unlike the column prefixes above. For example,
             * BD_TYPE_ID_PEFIX + 2 gives "bdType2".
             */
            public static final String BD_CONSTRAINT_PANE_ID_PREFIX = "bdConstraintPane";
            public static final String BD_VAR_NAME_ID_PREFIX = "bdVariableName";
            public static final String BD_TYPE_ID_PEFIX = "bdType";
            public static final String BD_OPERATOR_ID_PEFIX = "bdOperator";
            public static final String BD_ALIAS_ID_PEFIX = "bdVariableAlias";
            /**
             * The value starts with a capital letter and has none of the prefixes above.
             */
            public static final String BUSINESS_DATA_COLUMN = "BusinessDataGeneral";
        }

        public static final class SaveSearch {
            private SaveSearch() {
            }

            public static final String FORM_NAME = "SaveSearch";
            public static final String NAME = "name";
        }

        public static final class DeleteSearch {
            private DeleteSearch() {
            }

            public static final String FORM_NAME = "DeleteSearch";
            /**
             * Has the same value as ShareSearch.SEARCH_ID and Session.SEARCH_ID.
             */
            public static final String SEARCH_ID = "searchId";
        }

        public static final class ShareSearch {
            private ShareSearch() {
            }

            public static final String FORM_NAME = "ShareSearch";
            public static final String SEARCH_ID = "searchId";
        }

        public static final class ViewComment {
            private ViewComment() {
            }

            public static final String FORM_NAME = "ViewComment";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            public static final String TASK_ID = "taskId";
        }

        public static final class ViewDocumentVersions {
            private ViewDocumentVersions() {
            }
            public static final String FORM_NAME = "ViewDocumentVersions";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            /**
             * Has the same value, parentId, as Request.PARENT_ID and
             * AddDocumentVersionExecute.PARENT_ID.
             */
            public static final String PARENT_ID = "parentId";

        }

        public static final class ReplyToHRSetup {
            private ReplyToHRSetup() {
            }

            public static final String FORM_NAME = "ReplyToHRSetup";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            public static final String REPLY_TO_COMMENT_ID = "replyToCommentId";
            public static final String COMMENT_TYPE = "commentType";
        }

        public static final class GeneralPreferencesExecute {
            private GeneralPreferencesExecute() {
            }

            public static final String FORM_NAME = "GeneralPreferencesExecute";
            /**
             * The value is userName, so the constant name FULL_NAME and its string differ.
             */
            public static final String FULL_NAME = "userName";
            public static final String USER_EMAIL = "userEmail";
            public static final String ON_TASK_EMAIL = "onTaskEmail";
            public static final String USER_LOCALE = "userLocale";
            public static final String FLAG = "flag";
            public static final String ALERT_ON_ASSIGN_AND_RUN = "alertOnAssignAndRun";
            public static final String INSTALLED_LOCALES = "installedLocales";
        }

        public static final class AssumeUserExecute {
            private AssumeUserExecute() {
            }

            public static final String FORM_NAME = "AssumeUserExecute";
            /**
             * A distinct string from Session.ASSUME_USER, which is assumeUser.
             */
            public static final String ASSUMED_USER_ID = "assumedUserId";
        }

        public static final class ScoreboardSetup {
            private ScoreboardSetup() {
            }

            public static final String FORM_NAME = "ScoreboardSetup";
            public static final String ID = "id";
        }

        public static final class ReportSetup {
            private ReportSetup() {
            }

            public static final String FORM_NAME = "ReportSetup";
            /**
             * All three values start with z, unlike every other property name in Constants. The
             * constant names leave the z out.
             */
            public static final String REPORT_ID = "zReportId";
            public static final String PAGE_ID = "zPageId";
            public static final String CONTEXT = "zContext";
        }

        public static final class ViewProjectPage {
            private ViewProjectPage() {
            }

            public static final String FORM_NAME = "ViewProjectPage";
            public static final String PAGE_URL = "pageUrl";
        }

        public static final class ViewProcessInstanceDiagramPage {
            private ViewProcessInstanceDiagramPage() {
            }

            public static final String FORM_NAME = "ViewProcessInstanceDiagramPage";
            public static final String BPD_INSTANCE_ID = "bpdInstanceId";
            /**
             * Has the same value, bpdId, as ViewAdHocWizardPage.BPD_ID_PROPERTY.
             */
            public static final String BPD_ID = "bpdId";
            public static final String IS_MULTIPLE_INSTANCES = "isMultipleInstances";
        }

        public static final class GetBpdList {
            private GetBpdList() {
            }

            public static final String FORM_NAME = "GetBpdList";
            public static final String BPD_NAME = "bpdName";
        }

        public static final class ViewAdHocWizardPage {
            private ViewAdHocWizardPage() {
            }

            // action form name
            public static final String FORM_NAME = "ViewAdHocReportWizardPage";
            // wizard page properties names
            public static final String BPD_ID_PROPERTY = "bpdId";
            /**
             * The binding type property values end in Prop, while the output names
             * X_AXIS_BINDING_NODE_TYPE and Y_AXIS_BINDING_NODE_TYPE below drop it, so input and
             * output names stay distinct strings.
             */
            public static final String X_AXIS_BINDING_TYPE_PROPERTY = "xAxisBindingNodeTypeProp";
            public static final String X_AXIS_BINDING_VAR_PROPERTY = "xAxisBindingVar";
            public static final String X_AXIS_SORT_ORDER_PROPERTY = "xAxisSortOrder";
            public static final String Y_AXIS_BINDING_TYPE_PROPERTY = "yAxisBindingNodeTypeProp";
            public static final String Y_AXIS_BINDING_VAR_PROPERTY = "yAxisBindingVar";
            public static final String Y_AXIS_FUNCTION_PROPERTY = "yAxisFunctionType";
            public static final String Y_AXIS_CONVERSION_PROPERTY = "yAxisConversionType";
            /**
             * TIME_RANGE_PROPERTY is the range type; the start and end date properties go with it.
             */
            public static final String TIME_RANGE_PROPERTY = "timeRangeType";
            public static final String TIME_RANGE_START_DATE_PROPERTY = "timeRangeStartDate";
            public static final String TIME_RANGE_END_DATE_PROPERTY = "timeRangeEndDate";
            public static final String SECURITY_GROUP_PROPERTY = "securityGroup";
            public static final String CHART_TYPE_PROPERTY = "chartType";
            public static final String REPORT_NAME_PROPERTY = "reportName";
            public static final String AUTHOR_FOLDER_PATH_PROPERTY = "authorFolderPath";
            public static final String BUSINESS_DATA_TYPE_PROPERTY = "businessDataType";
            // output collections names
            public static final String BPD_COLLECTION = "bpdCollection";
            /**
             * Differs from X_AXIS_BINDING_TYPE_PROPERTY above only by the missing Prop suffix and
             * the NodeType wording.
             */
            public static final String X_AXIS_BINDING_NODE_TYPE = "xAxisBindingNodeType";
            public static final String Y_AXIS_BINDING_NODE_TYPE = "yAxisBindingNodeType";
            public static final String X_AXIS_TRACKED_ITEMS = "xAxisTrackedItems";
            public static final String GROUP_TYPES = "groupTypes";
            public static final String SORTING_ORDER_TYPES = "sortingOrderTypes";
            public static final String Y_AXIS_TRACKED_ITEMS = "yAxisTrackedItems";
            public static final String FUNCTION_TYPES = "functionTypes";
            public static final String CONVERSION_TYPES = "conversionTypes";
            public static final String RANGE_TYPES = "rangeTypes";
            public static final String CHART_TYPES = "chartTypes";
            public static final String CHART_VALUES = "chartValues";
            public static final String BUSINESS_DATA_NODE_TYPE = "businessDataNodeType";
            public static final String BUSINESS_DATA_ITEMS = "businessDataItems";
            public static final String BUSINESS_DATA_CONSTRAINTS = "businessDataConstraints";
            public static final String ACCESSIBLE_CONFIGS = "accessibleConfigs";
        }
    }

    /**
     * Values not tied to a form, request or session.
     */
    public static final class Application {
        private Application() {
        }

        public static final class DocumentType {
            private DocumentType() {
            }

            /**
             * Numeric codes for the two document kinds, each paired with a text label below: FILE
             * is 0 with File, and URL is 1 with URL. They are long, so comparing them with an int
             * widens the int.
             */
            public static final long FILE = 0;
            public static final long URL = 1;
            public static final String FILE_TEXT = "File";
            public static final String URL_TEXT = "URL";
        }

        /**
         * Created once when Application is initialised and shared by every caller. Locale is
         * immutable, so callers cannot alter the shared instance.
         */
        public static final Locale DEFAULT_LOCALE = new Locale("");
        /**
         * Name of the message resources for the application.
         */
        public static final String MESSAGE_RESOURCES_PATH = "ProcessPortal";
    }

}
