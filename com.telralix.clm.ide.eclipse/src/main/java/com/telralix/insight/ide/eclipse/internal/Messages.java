/*
 * Holds the plugin's user-facing texts as public static String fields, which Eclipse's NLS fills
 * from a properties bundle when the class is first initialized. The static block at the end hands
 * this class and the bundle base name to NLS.initializeMessages. That call reflects over the
 * fields and assigns each one the value whose key equals the field's name. Callers just read a
 * field such as Messages.DependenciesView_summary, and nothing has to be called first, because
 * touching any field triggers class initialization and with it the load.
 */
package com.telralix.insight.ide.eclipse.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to its static initializeMessages; the class is never instantiated and
 * only holds the loaded field values.
 */
public class Messages extends NLS {
    /**
     * NLS reads this as a base name and turns the dots into path separators, so the texts come
     * from messages.properties in this package. Locale variants such as messages_de.properties are
     * tried first for the default locale, and the base file fills any key they lack.
     */
    private static final String BUNDLE_NAME = "com.telralix.insight.ide.eclipse.internal.messages"; //$NON-NLS-1$

    /**
     * Each field stays null until the static initializer runs, then holds the bundle text for the
     * key spelled exactly like the field, case included; a field with no matching key gets a
     * placeholder text naming the missing key instead of staying null.
     */
    public static String Activator_invalidURL;
    public static String ArtifactTableViewer_Component_Title;
    public static String ArtifactTableViewer_Policy_Threat_Tooltip;
    public static String ComponentInformationComposite_communicationError;
    public static String ComponentInformationComposite_suppressedError;
    public static String ComponentInformationComposite_errorLoadingPage;
    public static String ProjectAssociationDialog_contactingServer;
    public static String ProjectAssociationDialog_invalidCredentials;
    public static String ProjectAssociationDialog_error;
    public static String ProjectAssociationDialog_errorLoadingWorkspace;
    public static String ProjectAssociationDialog_saving;
    /**
     * A key with several underscores, as here, still matches only as the whole field name, since
     * NLS compares full names and does not split on the underscore.
     */
    public static String ProjectAssociationDialog_server_down_maintainance;
    public static String ProjectAssociationDialog_server_url_wrong;
    public static String ProjectAssociationDialog_invalidApps;
    public static String ProjectAssociationDialog_addAllBtn;
    public static String ProjectAssociationDialog_addBtn;
    public static String ProjectAssociationDialog_applicationName;
    public static String ProjectAssociationDialog_applicationIdContentButton;
    public static String ProjectAssociationDialog_hostError;
    public static String ProjectAssociationDialog_message;
    public static String ProjectAssociationDialog_remove;
    public static String ProjectAssociationDialog_removeAll;
    public static String ProjectAssociationDialog_serverURL;
    public static String ProjectAssociationDialog_serverUsername;
    public static String ProjectAssociationDialog_serverPassword;
    public static String ProjectAssociationDialog_basicAuthentication;
    public static String ProjectAssociationDialog_pkiAuthentication;
    public static String ProjectAssociationDialog_persistCredentials;
    public static String ProjectAssociationDialog_title;
    public static String ProjectAssociationDialog_unassignedContentButton;
    public static String ProjectAssociationDialog_unexpectedError;
    public static String ProjectAssociationDialog_refreshBtn;
    public static String ProjectAssociationDialog_additionalScopes;
    public static String ProjectAssociationDialog_additionalScopesToolTip;
    public static String ProjectAssociationDialog_unexpectedAdditionalScopes;
    public static String ProjectAssociationDialog_errorParsingAdditionalScopes;
    public static String ProjectAssociationDialog_providedCheckbox;
    public static String ProjectAssociationDialog_testCheckbox;
    public static String ProjectAssociationDialog_systemCheckbox;
    /**
     * Renaming any field means renaming its key in every messages properties file too; otherwise
     * the renamed field gets the placeholder text and the old key is left with no field to fill.
     */
    public static String DependenciesView_actionConfigure;
    public static String DependenciesView_actionFilter;
    public static String DependenciesView_actionLocate;
    public static String DependenciesView_actionOpenPOM;
    public static String DependenciesView_actionOpenDetailView;
    public static String DependenciesView_actionRefresh;
    public static String DependenciesView_allComponentsFiltered;
    public static String DependenciesView_btnCommit;
    public static String DependenciesView_btnReset;
    public static String DependenciesView_btnRefresh;
    public static String DependenciesView_columnTypeTitle;
    public static String DependenciesView_columnVersionTitle;
    public static String DependenciesView_helpAction;
    public static String DependenciesView_noProjectsAssigned;
    public static String DependenciesView_summary;
    public static String DependenciesView_summary2;
    /**
     * These fields must stay public, static and non-final, because NLS assigns them by reflection
     * after the class has loaded rather than through initializers.
     */
    public static String DependencyContentProvider_errorLoadingClasspath;
    public static String DependencyContentProvider_genericError;
    public static String DependencyContentProvider_hostError;
    public static String DependencyContentProvider_IncorrectAddress;
    public static String DependencyContentProvider_job_name;
    public static String DependencyContentProvider_loadingDependencies;
    public static String DependencyContentProvider_unknownError;
    public static String DependencyContentProvider_proprietaryConfigError;
    public static String DependencyLabelProvider_loading;
    public static String DependencyOpenAndLinkWithEditorHelper_errorOpeningPom;
    public static String DependencyOpenAndLinkWithEditorHelper_errorOpenPom;
    public static String DependencyOpenAndLinkWithEditorHelper_failedLoadingMavenProject;
    public static String DependencyOpenAndLinkWithEditorHelper_openPomJobName;
    /**
     * Since every field is assignable, any code that writes to one changes that text for all code
     * that reads it afterward; the values are shared state, not per-view copies.
     */
    public static String DependencySearchQuery_queryLabel;
    public static String DependencySearchResult_resultLabel;
    public static String DependencySearchResultPage_showNext;
    public static String DependencySearchResultPage_showNextMatch;
    public static String DependencySearchResultPage_showPrevious;
    public static String DependencySearchResultPage_showPreviousMatch;
    public static String DependencySearchResultPage_transitively;
    /**
     * Texts are resolved once, when the class loads, so changing the default locale afterward does
     * not reload them.
     */
    public static String DependencyUpdateRefactoring_cancel;
    public static String DependencyUpdateRefactoring_changeTitle;
    public static String DependencyUpdateRefactoring_closedProject;
    public static String DependencyUpdateRefactoring_name;
    public static String DependencyUpdateRefactoring_warningDependencyNotLocated;
    public static String DependencyUpdateRefactoring_warningDependencyNotLocatedInfo;
    public static String DependencyUpdateRefactoring_warningNonMavenProject;
    public static String DependencyUpdateRefactoring_warningNonMavenProjectInfo;
    public static String DependencyUpdateRefactoring_warningPropertyNonUpdated;
    public static String DependencyUpdateRefactoring_warningPropertyNonUpdatedInfo;
    public static String DependencyUpdateRefactoring_warningPropertyNotFound;
    public static String DependencyUpdateRefactoring_warningPropertyUpdate;
    public static String DependencyUpdateRefactoring_warningTransitiveDependencyNotManaged;
    public static String DependencyUpdateRefactoring_warningTransitiveDependencyNotManagedInfo;
    public static String DependencyUpdateRefactoring_warningPomFileOutOfSync;
    public static String DependencyUpdateWizard_error;
    public static String FiltersDialog_title;
    public static String MavenHelper_openPomJobName;
    public static String StatusContextViewerImpl_additionalInfo;
    public static String StatusContextViewerImpl_affectedComponents;
    public static String StatusContextViewerImpl_affectedProjects;
    public static String UIComponentTooltip_nameLabel;
    public static String UIComponentTooltip_noPolicyAlerts;
    public static String UIComponentTooltip_policyViolationLabel;
    public static String UIComponentTooltip_projectsLabel;
    public static String UIComponentTooltip_versionLabel;
    public static String UpdatePropertyPage_btnProperty;
    public static String UpdatePropertyPage_btnVersion;
    public static String UpdatePropertyPage_colComponent;
    public static String UpdatePropertyPage_colVersionAvailable;
    public static String UpdatePropertyPage_description;
    public static String UpdatePropertyPage_longDesc;
    public static String UpdatePropertyPage_title;
    public static String UpdatePropertyPage_updateText;
    public static String UpdatePropertyPage_versionAvailable;
    public static String UpdatePropertyPage_versionNotAvailable;

    /**
     * These are declared apart from FiltersDialog_title yet load the same way, because NLS matches
     * by name and ignores where a field sits in the class, so regrouping fields is harmless.
     */
    public static String FiltersDialog_lblProjectScope_text;
    public static String FiltersDialog_btnAllOpenedProjects_text;
    public static String FiltersDialog_btnCurrentSelectionProject_text;
    public static String FiltersDialog_btnCurrentSelectionWorkset_text;
    public static String FiltersDialog_btnProject_text;
    public static String FiltersDialog_btnRadioButton_text;

    public static String InsightLookupCallable_Invalid_App_token;
    public static String InsightLookupCallable_errorDigest;
    public static String InsightLookupCallable_invalidHost;
    public static String InsightLookupCallable_unknownError;
    public static String InsightLookupCallable_Server_down;
    public static String InsightLookupCallable_Invalid_Credentials;
    /**
     * Each field holds the raw bundle text; any {0}-style argument inside is left as written until
     * it is formatted with, for example, NLS.bind.
     */
    public static String UIComponentTooltip_tooltipTransitive;
    public static String UIComponentTooltip_tooltipUnknownComponent;
    public static String UIComponentTooltip_tooltipMatchingInProgress;
    public static String UIComponentTooltip_tooltipPartialMatch;
    public static String UIComponentTooltip_tooltipError;
    public static String VersionHistoryTableViewer_versionColumn;
    public static String VersionHistoryTableViewer_threatLevelColumn;
    public static String VersionHistoryTableViewer_breakingChangesColumn;
    public static String VersionHistoryTableViewer_popularityColumn;
    /**
     * Class initialization runs once per class loader under the JVM's initialization lock, so
     * threads that read these fields after first access all see the loaded values, never a
     * half-filled set.
     */
    public static String ErrorMessageComposite_errorMessageHeader;
    public static String ErrorMessageComposite_errorMessage;
    public static String ErrorMessageComposite_configLink;
    public static String ErrorMessageComposite_supportLink;
    public static String NoOpenProjectsMessageComposite_noOpenProjectsMessage;
    public static String NoOpenProjectsMessageComposite_configLink;
    /**
     * A key in the properties file that has no field here is not loaded into this class, so adding
     * a new text needs both a field and a key.
     */
    public static String ComponentInformationController_supportLink;
    public static String ComponentInformationController_projectsFilteredMessage;
    public static String ComponentInformationController_selectComponentMessage;
    public static String ComponentInformationController_loadingMessage;
    public static String RemediationsComposite_noRemediationsMessage;
    public static String SWTComponentInformationComposite_remediationsHeader;
    public static String SWTComponentInformationComposite_versionsTableHeader;
    /**
     * Worked through: the first read of this field initializes Messages, and
     * NLS.initializeMessages loads the bundle, finds the key RemediationTypeModel_nextNoViolation
     * and stores its text here; a second read just returns the stored string with no further
     * lookup.
     */
    public static String RemediationTypeModel_nextNoViolation;
    public static String RemediationTypeModel_currentNoViolation;
    public static String RemediationTypeModel_nextNonFailing;
    public static String RemediationTypeModel_currentNonFailing;
    public static String RemediationTypeModel_nextNoFailingDependencies;
    public static String RemediationTypeModel_currentNoFailingDependencies;
    public static String RemediationTypeModel_nextNoViolationDependencies;
    public static String RemediationTypeModel_currentNoViolationDependencies;
    public static String SelectedVersionComposite_manualIdentificationSource;
    public static String ActionsComposite_detailsButton;
    public static String ActionsComposite_migrateToSelectedButton;
    public static String SelectedVersionComposite_typeLabel;
    public static String SelectedVersionComposite_groupLabel;
    public static String SelectedVersionComposite_artifactLabel;
    public static String SelectedVersionComposite_versionLabel;
    public static String SelectedVersionComposite_licenseLabel;
    public static String SelectedVersionComposite_declaredLicenseLabel;
    public static String SelectedVersionComposite_observedLicenseLabel;
    public static String SelectedVersionComposite_effectiveLicenseLabel;
    public static String SelectedVersionComposite_highestPolicyThreatLabel;
    public static String SelectedVersionComposite_highestCvssScoreLabel;
    public static String SelectedVersionComposite_integrityRatingLabel;
    public static String SelectedVersionComposite_hygieneRatingLabel;
    public static String SelectedVersionComposite_catalogedLabel;
    public static String SelectedVersionComposite_matchStateLabel;
    public static String SelectedVersionComposite_identificationSourceLabel;
    public static String SelectedVersionComposite_categoryLabel;
    public static String SelectedVersionComposite_websiteLabel;
    public static String SelectedVersionComposite_identificationCommentLabel;
    /**
     * Because NLS writes by name, deleting a key from the properties file does not break
     * compilation; the field then holds the placeholder text at runtime, so a missing key only
     * shows up when the text is displayed.
     */
    public static String ComponentDetailsComposite_policyViolationsHeader;
    public static String ComponentDetailsComposite_licenseAnalysisHeader;
    public static String ComponentDetailsComposite_securityIssuesHeader;
    public static String PolicyViolationsTable_policyColumn;
    public static String PolicyViolationsTable_constraintColumn;
    public static String PolicyViolationsTable_summaryColumn;
    public static String PolicyViolationsTable_noPolicyViolationssMessage;
    public static String LicenseAnalysisTable_threatLevelColumn;
    public static String LicenseAnalysisTable_declaredLicensesColumn;
    public static String LicenseAnalysisTable_observedLicensesColumn;
    public static String LicenseAnalysisTable_overriddenLicensesColumn;
    public static String LicenseAnalysisTable_unknownComponentMessage;
    public static String LicenseAnalysisTable_claimedComponentMessage;
    public static String LicenseAnalysisTable_noLicenseAnalysisMessage;
    public static String SecurityIssuesTable_threatLevelColumn;
    public static String SecurityIssuesTable_problemCodeColumn;
    public static String SecurityIssuesTable_statusColumn;
    public static String SecurityIssuesTable_summaryColumn;
    public static String SecurityIssuesTable_unknownComponentMessage;
    public static String SecurityIssuesTable_claimedComponentMessage;
    public static String SecurityIssuesTable_noLicenseAnalysisMessage;
    /**
     * A field added below the static block must not get an initializer, since static initializers
     * run in textual order and it would overwrite the value NLS had just set.
     */
    public static String LabelRow_validationError;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor blocks instantiation; all texts are read through the static fields.
     */
    private Messages() {}
}
