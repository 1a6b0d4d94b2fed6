/*
 * Maps a row of repository_container_ancestor to an AncestorView subclass that adds one String
 * column, repository_container_id, and implements OpenJPA's PersistenceCapable contract for it
 * directly. getId and setId go through pcGetid and pcSetid, which read or write the field directly
 * when no StateManager is attached and otherwise notify the manager. The manager addresses fields
 * by absolute index: indexes below pcInheritedFieldCount belong to AncestorView, and index
 * pcInheritedFieldCount is id. The static block must run before any of this is used, because it
 * fixes that offset and registers the class, its field metadata and a template instance with
 * PCRegistry.
 */
package com.telralix.insight.brain.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table( name = "repository_container_ancestor" )
public class RepositoryContainerAncestor
    extends AncestorView
    implements PersistenceCapable
{

    public RepositoryContainerAncestor() {
    }

    /**
     * Its absolute managed index is pcInheritedFieldCount + 0, and every pc method below maps that
     * index back to this field.
     */
    @Column( name = "repository_container_id" )
    private String id;

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /**
     * Resolves a class by name for the static block, turning the checked ClassNotFoundException
     * into a NoClassDefFoundError.
     */
    static Class pcvisbp(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Resets the inherited fields first and then id, leaving a blank instance for the StateManager
     * to fill.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        id = null;
    }

    /**
     * Binds the new instance to statemanager before copying key fields from the object id obj. A
     * true flag clears all fields first.
     */
    public PersistenceCapable pcNewInstance(StateManager statemanager, Object obj, boolean flag) {
        RepositoryContainerAncestor repositorycontainerancestor = new RepositoryContainerAncestor();
        if (flag)
            repositorycontainerancestor.pcClearFields();
        repositorycontainerancestor.pcStateManager = statemanager;
        repositorycontainerancestor.pcCopyKeyFieldsFromObjectId(obj);
        return repositorycontainerancestor;
    }

    public PersistenceCapable pcNewInstance(StateManager statemanager, boolean flag) {
        RepositoryContainerAncestor repositorycontainerancestor = new RepositoryContainerAncestor();
        if (flag)
            repositorycontainerancestor.pcClearFields();
        repositorycontainerancestor.pcStateManager = statemanager;
        return repositorycontainerancestor;
    }

    /**
     * Adds one for id to the parent's count. For example, if AncestorView manages 3 fields, this
     * returns 4 and id sits at index 3.
     */
    protected static int pcGetManagedFieldCount() {
        return 1 + AncestorView.pcGetManagedFieldCount();
    }

    /**
     * Trace with pcInheritedFieldCount of 3: index 1 gives j = -2 and goes to AncestorView, index
     * 3 gives j = 0 and takes id from the manager, and index 4 gives j = 1 and throws
     * IllegalArgumentException.
     */
    public void pcReplaceField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcReplaceField(i);
            return;
        }
        switch(j) {
        case 0:
            id = pcStateManager.replaceStringField(this, i);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int ai[]) {
        for(int i = 0; i < ai.length; i++)
            pcReplaceField(ai[i]);

    }

    /**
     * Uses the same index mapping as pcReplaceField, but hands the current id to the manager
     * instead of taking a value from it.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcProvideField(i);
            return;
        }
        switch(j) {
        case 0:
            pcStateManager.providedStringField(this, i, id);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int ai[]) {
        for(int i = 0; i < ai.length; i++)
            pcProvideField(ai[i]);

    }

    /**
     * Copies one field, chosen by absolute index, from another instance of this class and passes
     * inherited indexes to AncestorView.
     */
    protected void pcCopyField(RepositoryContainerAncestor repositorycontainerancestor, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(repositorycontainerancestor, i);
            return;
        }
        switch(j) {
        case 0:
            id = repositorycontainerancestor.id;
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both instances must share one StateManager, and it must not be null. Two unmanaged instances
     * pass the first check but then fail with IllegalStateException.
     */
    public void pcCopyFields(Object obj, int ai[]) {
        RepositoryContainerAncestor repositorycontainerancestor = (RepositoryContainerAncestor)obj;
        if (repositorycontainerancestor.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < ai.length; i++)
            pcCopyField(repositorycontainerancestor, ai[i]);

    }

    /**
     * Without a manager this is a plain read. With one, accessingField runs first so the manager
     * can act on the field before its value is returned.
     */
    private static final String pcGetid(RepositoryContainerAncestor repositorycontainerancestor) {
        if (repositorycontainerancestor.pcStateManager == null) {
            return repositorycontainerancestor.id;
        } else {
            int i = pcInheritedFieldCount + 0;
            repositorycontainerancestor.pcStateManager.accessingField(i);
            return repositorycontainerancestor.id;
        }
    }

    /**
     * With a manager attached, the field is not assigned here: the manager receives the index plus
     * the old and new values.
     */
    private static final void pcSetid(RepositoryContainerAncestor repositorycontainerancestor, String s) {
        if (repositorycontainerancestor.pcStateManager == null) {
            repositorycontainerancestor.id = s;
        } else {
            repositorycontainerancestor.pcStateManager.settingStringField(repositorycontainerancestor, pcInheritedFieldCount + 0, repositorycontainerancestor.id, s, 0);
        }
    }

    /**
     * These parallel metadata arrays hold one entry per managed field declared here and are handed
     * to PCRegistry in the static block.
     */
    private static String pcFieldNames[] = {
        "id"
    };
    private static Class pcFieldTypes[];
    private static byte pcFieldFlags[] = {
        26
    };
    private static Class pcPCSuperclass;
    /**
     * Set in the static block from AncestorView.pcGetManagedFieldCount, and added to or subtracted
     * from every field index in this class.
     */
    private static int pcInheritedFieldCount;
    /**
     * Class objects that pcvisbp resolves lazily, each on its first use in the static block.
     */
    static Class class$java$lang$String;
    static Class class$com$sonatype$insight$brain$model$AncestorView;
    static Class class$com$sonatype$insight$brain$model$RepositoryContainerAncestor;

    static {
        pcFieldTypes = (new Class[] {
            class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = pcvisbp("java.lang.String"))
        });
        // This must be set before registration and before any index handling, or id would be
        // mapped at offset zero over the inherited fields.
        pcInheritedFieldCount = AncestorView.pcGetManagedFieldCount();
        pcPCSuperclass = class$com$sonatype$insight$brain$model$AncestorView != null ? class$com$sonatype$insight$brain$model$AncestorView : (class$com$sonatype$insight$brain$model$AncestorView = pcvisbp("com.telralix.insight.brain.model.AncestorView"));
        // Registration runs last, once the field types and superclass are known, and passes a
        // template instance of this class.
        PCRegistry.register(class$com$sonatype$insight$brain$model$RepositoryContainerAncestor != null ? class$com$sonatype$insight$brain$model$RepositoryContainerAncestor : (class$com$sonatype$insight$brain$model$RepositoryContainerAncestor = pcvisbp("com.telralix.insight.brain.model.RepositoryContainerAncestor")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RepositoryContainerAncestor", new RepositoryContainerAncestor());
    }
}
