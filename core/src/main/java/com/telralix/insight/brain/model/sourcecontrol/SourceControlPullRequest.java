/*
 * Maps one source control pull request to a row of the source_control_pull_request table, keyed by
 * a string id, and carries the OpenJPA PersistenceCapable contract inside the class itself. Each
 * public getter and setter goes through a private static pcGet/pcSet pair: with no StateManager
 * attached it reads or writes the field directly, and otherwise it first reports the field's index
 * to the StateManager. Field indices 0 to 9 follow the order of pcFieldNames, and the accessors,
 * pcReplaceField, pcProvideField and pcCopyField must all agree on that order. setRepositoryUrl is
 * the only setter that changes its input, storing a trimmed, normalized URL or null.
 */
package com.telralix.insight.brain.model.sourcecontrol;

import com.telralix.insight.model.HasStringId;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Entity to keep track of pull requests of source control repositories.
 */
@Entity
@Table(name = "source_control_pull_request")
public class SourceControlPullRequest
    implements HasStringId, PersistenceCapable
{
    /**
     * Primary key at managed index 5. The constructor leaves it null, and
     * pcCopyKeyFieldsFromObjectId fills it from a StringId object id.
     */
    @Id
    @Column(name = "source_control_pull_request_id")
    private String id;

    /**
     * Public code writes this only through setRepositoryUrl, so it holds either null or a trimmed,
     * normalized URL; pcReplaceField and pcCopyField can still store whatever the StateManager or
     * another instance supplies.
     */
    @Column(name = "repository_url")
    private String repositoryUrl;

    /**
     * Primitive int, so an unset value reads as 0, and pcClearFields also resets it to 0 rather
     * than null.
     */
    @Column(name = "pull_request_id")
    private int pullRequestId;

    @Column(name = "head_commit_hash")
    private String headCommitHash;

    @Column(name = "base_commit_hash")
    private String baseCommitHash;

    @Column(name = "branch_name")
    private String branchName;

    @Column(name = "base_branch_name")
    private String baseBranchName;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "last_check_time")
    private Date lastCheckTime;

    @Column(name = "last_detected_update_time")
    private Date lastDetectedUpdateTime;

    /**
     * Needed by pcNewInstance and by the static PCRegistry registration at the end of the class,
     * which both create instances with no arguments.
     */
    public SourceControlPullRequest()
    {
    }

    /**
     * Sets every column except id, which stays null until setId or the persistence runtime
     * supplies it.
     */
    public SourceControlPullRequest(final String repositoryUrl, final int pullRequestId, final String headCommitHash,
                                    final String baseCommitHash, final String branchName, final String baseBranchName,
                                    final Date createTime, Date lastCheckTime, Date lastDetectedUpdateTime)
    {
        // Routed through the setter so that a URL given at construction is normalized the same way
        // as one set later.
        this.setRepositoryUrl(repositoryUrl);
        // Direct assignment is enough here because a new instance has no StateManager, so there is
        // no change to report.
        this.pullRequestId = pullRequestId;
        this.headCommitHash = headCommitHash;
        this.baseCommitHash = baseCommitHash;
        this.branchName = branchName;
        this.baseBranchName = baseBranchName;
        this.createTime = createTime;
        this.lastCheckTime = lastCheckTime;
        this.lastDetectedUpdateTime = lastDetectedUpdateTime;
    }

    @Override
    public String getId()
    {
        // Reads through pcGetid, which reports index 5 to an attached StateManager before
        // returning the field.
        return pcGetid(this);
    }

    @Override
    public void setId(final String id)
    {
        pcSetid(this, id);
    }

    /**
     * Returns the repository url.
     * 
     * @return the repository url
     */
    public String getRepositoryUrl()
    {
        return pcGetrepositoryUrl(this);
    }

    /**
     * Sets the new repository url. It will always set a normalized url.
     * 
     * @param repositoryUrl
     *            the url to set
     */
    public void setRepositoryUrl(final String repositoryUrl)
    {
        // Worked cases: null, "" and "   " all end as null; "  x  " is trimmed to "x" and then
        // passed to SourceControl.normalizeRepositoryUrl.
        String url = repositoryUrl;

        // isBlank is true for null, empty and whitespace-only strings, so every blank input
        // collapses to a single null value.
        if (StringUtils.isBlank(url))
        {
            url = null;
        }

        if (url != null)
        {
            // Trimming happens before normalization, so the normalizer never sees leading or
            // trailing whitespace.
            url = url.trim();
            url = SourceControl.normalizeRepositoryUrl(url);
        }

        // Goes through pcSetrepositoryUrl so that a managed instance reports the change to its
        // StateManager.
        this.pcSetrepositoryUrl(this, url);
    }

    /**
     * Returns the pull request id.
     * 
     * @return the pull request id
     */
    public int getPullRequestId()
    {
        // Returns the primitive field through the int accessor, so no boxing occurs and an unset
        // id is 0.
        return pcGetpullRequestId(this);
    }

    /**
     * Sets the pull request id.
     * 
     * @param pullRequestId
     *            the input pull request id
     */
    public void setPullRequestId(final int pullRequestId)
    {
        // Changes made on a managed instance are reported through settingIntField instead of being
        // written here.
        this.pcSetpullRequestId(this, pullRequestId);
    }

    /**
     * Returns the Head Commit hash.
     * 
     * @return the head commit hash
     */
    public String getHeadCommitHash()
    {
        return pcGetheadCommitHash(this);
    }

    /**
     * Sets the commit hash.
     * 
     * @param headCommitHash
     *            the head commit hash
     */
    public void setHeadCommitHash(final String headCommitHash)
    {
        this.pcSetheadCommitHash(this, headCommitHash);
    }

    /**
     * Returns the base commit hash.
     * 
     * @return the base commit hash
     */
    public String getBaseCommitHash()
    {
        return pcGetbaseCommitHash(this);
    }

    /**
     * Sets the commit hash.
     * 
     * @param baseCommitHash
     *            the base commit hash
     */
    public void setBaseCommitHash(final String baseCommitHash)
    {
        this.pcSetbaseCommitHash(this, baseCommitHash);
    }

    /**
     * Returns the base branch name.
     * 
     * @return the base branch name
     */
    public String getBaseBranchName()
    {
        return pcGetbaseBranchName(this);
    }

    /**
     * Sets the base branch name.
     * 
     * @param baseBranchName
     *            the name of the base branch.
     */
    public void setBaseBranchName(final String baseBranchName)
    {
        this.pcSetbaseBranchName(this, baseBranchName);
    }

    /**
     * Returns the head branch name.
     * 
     * @return the branch name
     */
    public String getBranchName()
    {
        return pcGetbranchName(this);
    }

    /**
     * Sets the branch name.
     * 
     * @param branchName
     *            the branch name
     */
    public void setBranchName(final String branchName)
    {
        this.pcSetbranchName(this, branchName);
    }

    /**
     * Returns the time at which the pull request was created
     * 
     * @return the creation time
     */
    public Date getCreateTime()
    {
        return pcGetcreateTime(this);
    }

    /**
     * Sets the time at which the pull request was created
     * 
     * @param createTime
     */
    public void setCreateTime(final Date createTime)
    {
        this.pcSetcreateTime(this, createTime);
    }

    /**
     * Returns the time at which the pull request was last checked
     *
     * @return last check time
     */
    public Date getLastCheckTime()
    {
        return pcGetlastCheckTime(this);
    }

    /**
     * Sets the time at which the pull request was last checked
     *
     * @param lastCheckTime
     */
    public void setLastCheckTime(Date lastCheckTime)
    {
        this.pcSetlastCheckTime(this, lastCheckTime);
    }

    /**
     * Returns the time at which an update was last detected
     *
     * @return last detected update time
     */
    public Date getLastDetectedUpdateTime()
    {
        return pcGetlastDetectedUpdateTime(this);
    }

    /**
     * Sets the time at which an update was last detected
     *
     * @param lastDetectedUpdateTime
     */
    public void setLastDetectedUpdateTime(Date lastDetectedUpdateTime)
    {
        this.pcSetlastDetectedUpdateTime(this, lastDetectedUpdateTime);
    }

    @Override
    public String toString()
    {
        // Builds the text from the pcGet accessors rather than the raw fields, so on a managed
        // instance every field read is reported to the StateManager.
        return "SourceControlPullRequest [id=" + this.pcGetid(this) + ", repositoryUrl="
            + this.pcGetrepositoryUrl(this) + ", pullRequestId=" + this.pcGetpullRequestId(this)
            + ", headCommitHash=" + this.pcGetheadCommitHash(this) + ", baseCommitHash="
            + this.pcGetbaseCommitHash(this) + ", branchName=" + this.pcGetbranchName(this) + ", baseBranchName=" + this
            .pcGetbaseBranchName(this) + ", createTime=" + this.pcGetcreateTime(this) + ", lastCheckTime=" + this
            .pcGetlastCheckTime(this) + ", lastDetectedUpdateTime=" + this.pcGetlastDetectedUpdateTime(this) + "]";
    }

    public int pcGetEnhancementContractVersion()
    {
        // A fixed value the persistence runtime reads; it is kept exactly as it is.
        return 196634845;
    }

    /**
     * Looks up a class by name and rethrows a missing class as NoClassDefFoundError; the static
     * Class caches below are filled through it on first use.
     */
    static Class class$(final String class1) {
        try {
            return Class.forName(class1);
        } catch(ClassNotFoundException e1) {
            throw new NoClassDefFoundError(e1.getMessage());
        }
    }

    /**
     * Resets every managed field to its Java default (null, or 0 for pullRequestId) without
     * telling any StateManager; pcNewInstance calls it when asked for a cleared instance.
     */
    protected void pcClearFields() {
        this.baseBranchName = null;
        this.baseCommitHash = null;
        this.branchName = null;
        this.createTime = null;
        this.headCommitHash = null;
        this.id = null;
        this.lastCheckTime = null;
        this.lastDetectedUpdateTime = null;
        this.pullRequestId = 0;
        this.repositoryUrl = null;
    }

    /**
     * Creates an instance owned by pcSm. Because the key is copied through
     * pcCopyKeyFieldsFromObjectId, pcOID must be a StringId, or the cast there throws
     * ClassCastException.
     */
    public PersistenceCapable pcNewInstance(final StateManager pcSm, final Object pcOID, final boolean clear) {
        final SourceControlPullRequest result = new SourceControlPullRequest();
        if(clear) {
            result.pcClearFields();
        }
        // Assigned directly rather than through pcReplaceStateManager, so no hand-off with an
        // earlier manager takes place on a new instance.
        result.pcStateManager = pcSm;
        // Runs after the manager is set, but still writes the id field directly, so the
        // StateManager is not notified of the key.
        result.pcCopyKeyFieldsFromObjectId(pcOID);
        return result;
    }

    /**
     * Same as the other pcNewInstance but leaves id untouched, so it stays null unless the
     * instance was built with one.
     */
    public PersistenceCapable pcNewInstance(final StateManager pcSm, final boolean clear) {
        final SourceControlPullRequest result = new SourceControlPullRequest();
        if(clear) {
            result.pcClearFields();
        }
        result.pcStateManager = pcSm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Must equal the length of pcFieldNames and the number of cases in the switch statements
        // below; adding a column means changing all of them together.
        return 10;
    }

    /**
     * Receives an absolute index and subtracts pcInheritedFieldCount to get the local slot. With
     * that count at 0, index 3 becomes slot 3 and createTime is filled from replaceObjectField.
     */
    public void pcReplaceField(final int index) {
        final int i = index - pcInheritedFieldCount;
        if(i < 0) {
            // Indices below this class's range are rejected before the switch; indices above 9 are
            // rejected by the default case.
            throw new IllegalArgumentException();
        }
        switch(i)
        {
        case 0:
            this.baseBranchName = (String)this.pcStateManager.replaceStringField(this, index);
            return;
        case 1:
            this.baseCommitHash = (String)this.pcStateManager.replaceStringField(this, index);
            return;
        case 2:
            this.branchName = (String)this.pcStateManager.replaceStringField(this, index);
            return;
        case 3:
            this.createTime = (Date)this.pcStateManager.replaceObjectField(this, index);
            return;
        case 4:
            this.headCommitHash = (String)this.pcStateManager.replaceStringField(this, index);
            return;
        case 5:
            this.id = (String)this.pcStateManager.replaceStringField(this, index);
            return;
        case 6:
            this.lastCheckTime = (Date)this.pcStateManager.replaceObjectField(this, index);
            return;
        case 7:
            this.lastDetectedUpdateTime = (Date)this.pcStateManager.replaceObjectField(this, index);
            return;
        case 8:
            // pullRequestId is the only primitive field, so it uses the int-specific replace call
            // and avoids casting and boxing.
            this.pullRequestId = this.pcStateManager.replaceIntField(this, index);
            return;
        case 9:
            this.repositoryUrl = (String)this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces fields one at a time in array order; an invalid index throws partway through and
     * leaves the earlier fields already replaced.
     */
    public void pcReplaceFields(final int[] indices) {
        for(int cur = 0; cur < indices.length; cur++) {
            this.pcReplaceField(indices[cur]);
        }
    }

    /**
     * Pushes the raw current value of one field to the StateManager. It reads the field directly,
     * so it does not trigger the accessingField notification the getters use.
     */
    public void pcProvideField(final int index) {
        final int i = index - pcInheritedFieldCount;
        if(i < 0) {
            throw new IllegalArgumentException();
        }
        switch(i)
        {
        case 0:
            this.pcStateManager.providedStringField(this, index, this.baseBranchName);
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index, this.baseCommitHash);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.branchName);
            return;
        case 3:
            this.pcStateManager.providedObjectField(this, index, this.createTime);
            return;
        case 4:
            this.pcStateManager.providedStringField(this, index, this.headCommitHash);
            return;
        case 5:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 6:
            this.pcStateManager.providedObjectField(this, index, this.lastCheckTime);
            return;
        case 7:
            this.pcStateManager.providedObjectField(this, index, this.lastDetectedUpdateTime);
            return;
        case 8:
            this.pcStateManager.providedIntField(this, index, this.pullRequestId);
            return;
        case 9:
            this.pcStateManager.providedStringField(this, index, this.repositoryUrl);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(final int[] indices) {
        for(int cur = 0; cur < indices.length; cur++) {
            this.pcProvideField(indices[cur]);
        }
    }

    /**
     * Copies the raw field from obj without involving a StateManager. Dates are copied by
     * reference, so both instances share the same Date object afterwards.
     */
    protected void pcCopyField(final SourceControlPullRequest obj, final int index) {
        final int i = index - pcInheritedFieldCount;
        if(i < 0) {
            throw new IllegalArgumentException();
        }
        switch(i)
        {
        case 0:
            this.baseBranchName = obj.baseBranchName;
            return;
        case 1:
            this.baseCommitHash = obj.baseCommitHash;
            return;
        case 2:
            this.branchName = obj.branchName;
            return;
        case 3:
            this.createTime = obj.createTime;
            return;
        case 4:
            this.headCommitHash = obj.headCommitHash;
            return;
        case 5:
            this.id = obj.id;
            return;
        case 6:
            this.lastCheckTime = obj.lastCheckTime;
            return;
        case 7:
            this.lastDetectedUpdateTime = obj.lastDetectedUpdateTime;
            return;
        case 8:
            this.pullRequestId = obj.pullRequestId;
            return;
        case 9:
            this.repositoryUrl = obj.repositoryUrl;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The cast fails for any object that is not a SourceControlPullRequest. Both instances must
     * share one non-null StateManager: if the managers differ the method throws
     * IllegalArgumentException, and if both are null it throws IllegalStateException.
     */
    public void pcCopyFields(final Object obj, final int[] indices) {
        final SourceControlPullRequest objTyped = (SourceControlPullRequest)obj;
        if(objTyped.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if(this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for(int cur = 0; cur < indices.length; cur++) {
            this.pcCopyField(objTyped, indices[cur]);
        }
    }

    /**
     * This and the status queries below fall back to null or false when no StateManager is
     * attached, so a plain unmanaged instance reports itself as not new, dirty, deleted,
     * persistent or transactional.
     */
    public Object pcGetGenericContext() {
        if(this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if(this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if(this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if(this.pcStateManager == null) {
            return false;
        }
        final StateManager sm = this.pcStateManager;
        // Lets the redefinition helper run its dirty check on the manager before isDirty is asked,
        // so the answer reflects that check.
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew() {
        if(this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if(this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if(this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if(this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.serializing();
    }

    /**
     * With no StateManager, marking a field dirty has no effect.
     */
    public void pcDirty(final String fieldName) {
        if(this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        if(this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getVersion();
    }

    /**
     * An attached manager is asked to replace itself and returns the manager to keep; a first
     * attachment just stores sm.
     */
    public void pcReplaceStateManager(final StateManager sm) throws SecurityException {
        if(this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }
    }

    /**
     * This class does not copy its key into an object id; both forms of this method throw
     * InternalException on any call.
     */
    public void pcCopyKeyFieldsToObjectId(final FieldSupplier fs, final Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(final Object oid) {
        throw new InternalException();
    }

    /**
     * Stores the StringId's value at the absolute index of id (pcInheritedFieldCount + 5), the
     * same slot pcReplaceField uses for id.
     */
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fc, final Object oid) {
        final StringId o = (StringId)oid;
        fc.storeStringField(pcInheritedFieldCount + 5, o.getId());
    }

    /**
     * Writes id straight into the field, bypassing pcSetid and therefore any StateManager
     * notification.
     */
    public void pcCopyKeyFieldsFromObjectId(final Object oid) {
        final StringId o = (StringId)oid;
        this.id = o.getId();
    }

    public Object pcNewObjectIdInstance(final Object oid) {
        // The cast requires oid to be a String, and the Class object is looked up once through
        // class$ and then cached in sourceControlPullRequestClass.
        return new StringId(sourceControlPullRequestClass != null?sourceControlPullRequestClass:(sourceControlPullRequestClass = class$("com.telralix.insight.brain.model.sourcecontrol.SourceControlPullRequest")), (String)oid);
    }

    public Object pcNewObjectIdInstance() {
        // Uses the raw id field without a StateManager notification, so an instance whose id was
        // never set produces a StringId holding null.
        return new StringId(sourceControlPullRequestClass != null?sourceControlPullRequestClass:(sourceControlPullRequestClass = class$("com.telralix.insight.brain.model.sourcecontrol.SourceControlPullRequest")), this.id);
    }

    /**
     * Pattern shared by every pcGet accessor: when unmanaged it returns the field directly;
     * otherwise it reports the index through accessingField first and reads the field afterwards,
     * so any value the manager stores during that call is what gets returned.
     */
    private static final String pcGetbaseBranchName(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.baseBranchName;
        }
        final int n = pcInheritedFieldCount + 0;
        inst.pcStateManager.accessingField(n);
        return inst.baseBranchName;
    }

    /**
     * Pattern shared by every pcSet accessor: when unmanaged it assigns directly; otherwise it
     * passes the old and new values to the StateManager and does not assign the field itself, so
     * the new value reaches the field only if the manager writes it back, for example through
     * pcReplaceField.
     */
    private static final void pcSetbaseBranchName(final SourceControlPullRequest inst, final String fv) {
        if(inst.pcStateManager == null) {
            inst.baseBranchName = fv;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0, inst.baseBranchName, fv, 0);
    }

    private static final String pcGetbaseCommitHash(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.baseCommitHash;
        }
        final int n = pcInheritedFieldCount + 1;
        inst.pcStateManager.accessingField(n);
        return inst.baseCommitHash;
    }

    private static final void pcSetbaseCommitHash(final SourceControlPullRequest inst, final String fv) {
        if(inst.pcStateManager == null) {
            inst.baseCommitHash = fv;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.baseCommitHash, fv, 0);
    }

    private static final String pcGetbranchName(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.branchName;
        }
        final int n = pcInheritedFieldCount + 2;
        inst.pcStateManager.accessingField(n);
        return inst.branchName;
    }

    private static final void pcSetbranchName(final SourceControlPullRequest inst, final String fv) {
        if(inst.pcStateManager == null) {
            inst.branchName = fv;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.branchName, fv, 0);
    }

    /**
     * Date fields use the object variants of the manager calls, while String fields use the
     * string-specific ones.
     */
    private static final Date pcGetcreateTime(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.createTime;
        }
        final int n = pcInheritedFieldCount + 3;
        inst.pcStateManager.accessingField(n);
        return inst.createTime;
    }

    private static final void pcSetcreateTime(final SourceControlPullRequest inst, final Date fv) {
        if(inst.pcStateManager == null) {
            inst.createTime = fv;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 3, inst.createTime, fv, 0);
    }

    private static final String pcGetheadCommitHash(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.headCommitHash;
        }
        final int n = pcInheritedFieldCount + 4;
        inst.pcStateManager.accessingField(n);
        return inst.headCommitHash;
    }

    private static final void pcSetheadCommitHash(final SourceControlPullRequest inst, final String fv) {
        if(inst.pcStateManager == null) {
            inst.headCommitHash = fv;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 4, inst.headCommitHash, fv, 0);
    }

    /**
     * Index 5 here must match case 5 in pcReplaceField, pcProvideField and pcCopyField, and the +5
     * in pcCopyKeyFieldsFromObjectId.
     */
    private static final String pcGetid(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.id;
        }
        final int n = pcInheritedFieldCount + 5;
        inst.pcStateManager.accessingField(n);
        return inst.id;
    }

    private static final void pcSetid(final SourceControlPullRequest inst, final String fv) {
        if(inst.pcStateManager == null) {
            inst.id = fv;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 5, inst.id, fv, 0);
    }

    private static final Date pcGetlastCheckTime(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.lastCheckTime;
        }
        final int n = pcInheritedFieldCount + 6;
        inst.pcStateManager.accessingField(n);
        return inst.lastCheckTime;
    }

    private static final void pcSetlastCheckTime(final SourceControlPullRequest inst, final Date fv) {
        if(inst.pcStateManager == null) {
            inst.lastCheckTime = fv;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 6, inst.lastCheckTime, fv, 0);
    }

    private static final Date pcGetlastDetectedUpdateTime(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.lastDetectedUpdateTime;
        }
        final int n = pcInheritedFieldCount + 7;
        inst.pcStateManager.accessingField(n);
        return inst.lastDetectedUpdateTime;
    }

    private static final void pcSetlastDetectedUpdateTime(final SourceControlPullRequest inst, final Date fv) {
        if(inst.pcStateManager == null) {
            inst.lastDetectedUpdateTime = fv;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 7, inst.lastDetectedUpdateTime, fv, 0);
    }

    /**
     * Index 8 is the one int slot, so its getter and setter use the int-specific manager calls.
     */
    private static final int pcGetpullRequestId(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.pullRequestId;
        }
        final int n = pcInheritedFieldCount + 8;
        inst.pcStateManager.accessingField(n);
        return inst.pullRequestId;
    }

    private static final void pcSetpullRequestId(final SourceControlPullRequest inst, final int fv) {
        if(inst.pcStateManager == null) {
            inst.pullRequestId = fv;
            return;
        }
        inst.pcStateManager.settingIntField(inst, pcInheritedFieldCount + 8, inst.pullRequestId, fv, 0);
    }

    /**
     * Index 9 is the last slot, matching the last entry in pcFieldNames and the count of 10.
     */
    private static final String pcGetrepositoryUrl(final SourceControlPullRequest inst) {
        if(inst.pcStateManager == null) {
            return inst.repositoryUrl;
        }
        final int n = pcInheritedFieldCount + 9;
        inst.pcStateManager.accessingField(n);
        return inst.repositoryUrl;
    }

    private static final void pcSetrepositoryUrl(final SourceControlPullRequest inst, final String fv) {
        if(inst.pcStateManager == null) {
            inst.repositoryUrl = fv;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 9, inst.repositoryUrl, fv, 0);
    }

    /**
     * An attached manager decides the answer outright. Without one, a stored detached state other
     * than the DESERIALIZED marker means TRUE, and otherwise the result is null (unknown) because
     * pcisDetachedStateDefinitive returns false.
     */
    public Boolean pcIsDetached() {
        if(this.pcStateManager != null) {
            if(this.pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        // The DESERIALIZED marker is excluded, so an instance that only carries that marker does
        // not count as detached.
        if(this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if(!pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;
    }

    /**
     * Always false, so the unmanaged branch of pcIsDetached can only yield TRUE or null.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(final Object state) {
        this.pcDetachedState = state;
    }

    /**
     * Being transient, this is skipped by default Java serialization, as is pcStateManager.
     */
    private transient Object pcDetachedState;
    /**
     * No code in this class assigns it, so it stays 0 and every absolute field index equals its
     * local slot.
     */
    private static int pcInheritedFieldCount;
    /**
     * This field and the two after it cache Class objects that are filled lazily through class$
     * the first time an expression needs them.
     */
    static Class stringClass;
    static Class dateClass;
    static Class sourceControlPullRequestClass;
    /**
     * The position of each name is its local field index, and the list is alphabetical; reordering
     * it would misroute every switch and accessor index above.
     */
    private static String[] pcFieldNames = {"baseBranchName", "baseCommitHash", "branchName", "createTime", "headCommitHash", "id", "lastCheckTime", "lastDetectedUpdateTime", "pullRequestId", "repositoryUrl"};
    /**
     * One type for each name in the same order; pullRequestId uses Integer.TYPE because it is a
     * primitive int. The Class caches declared above are still null when this runs, so each lookup
     * goes through class$ once and is then reused.
     */
    private static Class[] pcFieldTypes = {stringClass != null?stringClass:(stringClass = class$("java.lang.String")), stringClass != null?stringClass:(stringClass = class$("java.lang.String")), stringClass != null?stringClass:(stringClass = class$("java.lang.String")), dateClass != null?dateClass:(dateClass = class$("java.util.Date")), stringClass != null?stringClass:(stringClass = class$("java.lang.String")), stringClass != null?stringClass:(stringClass = class$("java.lang.String")), dateClass != null?dateClass:(dateClass = class$("java.util.Date")), dateClass != null?dateClass:(dateClass = class$("java.util.Date")), Integer.TYPE, stringClass != null?stringClass:(stringClass = class$("java.lang.String"))};
    /**
     * One flag entry for each field, kept parallel to pcFieldNames and pcFieldTypes.
     */
    private static byte[] pcFieldFlags = {26, 26, 26, 26, 26, 26, 26, 26, 26, 26};
    /**
     * Never assigned here, so it stays null and the registration records no persistent superclass.
     */
    private static Class pcPCSuperclass;
    /**
     * Null on every new instance; whether it is null decides between the direct-field path and the
     * managed path in each accessor.
     */
    protected transient StateManager pcStateManager;

    static {
        // Static initializers run in source order, so the name, type and flag arrays above are
        // already filled when registration happens. The registration also hands over a fresh
        // instance created with the no-argument constructor.
        PCRegistry.register(sourceControlPullRequestClass != null?sourceControlPullRequestClass:(sourceControlPullRequestClass = class$("com.telralix.insight.brain.model.sourcecontrol.SourceControlPullRequest")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SourceControlPullRequest", new SourceControlPullRequest());
    }
}
