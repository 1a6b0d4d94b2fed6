/*
 * Maps a row of repository_manager_ancestor to an AncestorView subclass that adds one String
 * column, repository_manager_id, and fulfils OpenJPA's PersistenceCapable contract for it. Reads
 * and writes through getId and setId pass through pcGetid and pcSetid, which bypass the
 * StateManager only when none is attached. Field indexes used by the manager are absolute: those
 * below pcInheritedFieldCount are delegated to AncestorView, and the next one is id. The static
 * block has to run first, since it computes that offset and registers field names, types, flags,
 * the superclass and a template instance with PCRegistry.
 */
package com.telralix.insight.brain.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
@Table( name = "repository_manager_ancestor" )
public class RepositoryManagerAncestor
    extends AncestorView
    implements PersistenceCapable
{

    public RepositoryManagerAncestor() {
    }

    /**
     * Managed at absolute index pcInheritedFieldCount + 0, which the pc methods below translate
     * back to this field.
     */
    @Column( name = "repository_manager_id" )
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
     * Looks up a class by name for the static initializer and rethrows a missing class as
     * NoClassDefFoundError, so no checked exception escapes.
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
     * Clears the parent's fields before id, so a new instance starts with every managed field
     * empty.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        id = null;
    }

    /**
     * Attaches statemanager first and then fills key fields from the object id obj. If flag is
     * true, all fields are cleared before that.
     */
    public PersistenceCapable pcNewInstance(StateManager statemanager, Object obj, boolean flag) {
        RepositoryManagerAncestor repositorymanagerancestor = new RepositoryManagerAncestor();
        if (flag)
            repositorymanagerancestor.pcClearFields();
        repositorymanagerancestor.pcStateManager = statemanager;
        repositorymanagerancestor.pcCopyKeyFieldsFromObjectId(obj);
        return repositorymanagerancestor;
    }

    public PersistenceCapable pcNewInstance(StateManager statemanager, boolean flag) {
        RepositoryManagerAncestor repositorymanagerancestor = new RepositoryManagerAncestor();
        if (flag)
            repositorymanagerancestor.pcClearFields();
        repositorymanagerancestor.pcStateManager = statemanager;
        return repositorymanagerancestor;
    }

    /**
     * Returns the parent's count plus one. For example, a parent count of 5 yields 6, placing id
     * at index 5.
     */
    protected static int pcGetManagedFieldCount() {
        return 1 + AncestorView.pcGetManagedFieldCount();
    }

    /**
     * With pcInheritedFieldCount of 5: index 2 gives j = -3 and is delegated, index 5 gives j = 0
     * and replaces id from the manager, and index 7 gives j = 2 and throws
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
     * Applies the same offset arithmetic as pcReplaceField, supplying id's current value to the
     * manager.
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
     * Takes a single field by absolute index from another instance of this class and leaves
     * inherited indexes to AncestorView.
     */
    protected void pcCopyField(RepositoryManagerAncestor repositorymanagerancestor, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(repositorymanagerancestor, i);
            return;
        }
        switch(j) {
        case 0:
            id = repositorymanagerancestor.id;
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * The source must have the identical StateManager, and that manager must not be null. Two
     * detached instances pass the identity check but then throw IllegalStateException.
     */
    public void pcCopyFields(Object obj, int ai[]) {
        RepositoryManagerAncestor repositorymanagerancestor = (RepositoryManagerAncestor)obj;
        if (repositorymanagerancestor.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for(int i = 0; i < ai.length; i++)
            pcCopyField(repositorymanagerancestor, ai[i]);

    }

    /**
     * A read with no manager returns the field directly. Otherwise the manager is told of the
     * access first, giving it a chance to act on the field.
     */
    private static final String pcGetid(RepositoryManagerAncestor repositorymanagerancestor) {
        if (repositorymanagerancestor.pcStateManager == null) {
            return repositorymanagerancestor.id;
        } else {
            int i = pcInheritedFieldCount + 0;
            repositorymanagerancestor.pcStateManager.accessingField(i);
            return repositorymanagerancestor.id;
        }
    }

    /**
     * When managed, the value is not stored here: settingStringField receives the old and new
     * values and handles the write.
     */
    private static final void pcSetid(RepositoryManagerAncestor repositorymanagerancestor, String s) {
        if (repositorymanagerancestor.pcStateManager == null) {
            repositorymanagerancestor.id = s;
        } else {
            repositorymanagerancestor.pcStateManager.settingStringField(repositorymanagerancestor, pcInheritedFieldCount + 0, repositorymanagerancestor.id, s, 0);
        }
    }

    /**
     * These arrays run in parallel, one slot per field this class adds, and are given to
     * PCRegistry during static initialization.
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
     * Computed in the static block from AncestorView.pcGetManagedFieldCount, this offset underlies
     * every field index this class computes.
     */
    private static int pcInheritedFieldCount;
    /**
     * Class objects cached on first use in the static block through pcvisbp.
     */
    static Class class$java$lang$String;
    static Class class$com$sonatype$insight$brain$model$AncestorView;
    static Class class$com$sonatype$insight$brain$model$RepositoryManagerAncestor;

    static {
        pcFieldTypes = (new Class[] {
            class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = pcvisbp("java.lang.String"))
        });
        // This must be computed before registration and before any field index is handled, or id
        // would collide with index 0 of the inherited fields.
        pcInheritedFieldCount = AncestorView.pcGetManagedFieldCount();
        pcPCSuperclass = class$com$sonatype$insight$brain$model$AncestorView != null ? class$com$sonatype$insight$brain$model$AncestorView : (class$com$sonatype$insight$brain$model$AncestorView = pcvisbp("com.telralix.insight.brain.model.AncestorView"));
        // Registration comes after field types and the superclass are set, and passes a template
        // instance of this class.
        PCRegistry.register(class$com$sonatype$insight$brain$model$RepositoryManagerAncestor != null ? class$com$sonatype$insight$brain$model$RepositoryManagerAncestor : (class$com$sonatype$insight$brain$model$RepositoryManagerAncestor = pcvisbp("com.telralix.insight.brain.model.RepositoryManagerAncestor")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RepositoryManagerAncestor", new RepositoryManagerAncestor());
    }
}
