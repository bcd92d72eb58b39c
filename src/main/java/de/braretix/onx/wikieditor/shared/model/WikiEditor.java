/*
 * Gathers in one serializable object what the current user's view of a wiki editor needs: the
 * editor and parent ids, the current version with its text, a teaser of any backup, and the set of
 * actions the user may take. As ModuleData it is handed on whole, and its fields start as null
 * until their setters run.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;

/**
 * A wiki editor as the current user sees it: its current version, its backup and the user's permissions.
 */
public class WikiEditor implements ModuleData {

    private static final long serialVersionUID = 1L;

    private WikiEditorId _id;

    private GlobalId _parentId;

    /**
     * A full WikiVersion rather than a teaser, so the current text travels with the editor.
     */
    private WikiVersion _currentVersion;

    /**
     * Only the backup's author and date are carried, never its text; it stays null until setBackup
     * is called.
     */
    private WikiBackupTeaser _backup;

    /**
     * An ImmutableSet, so the set itself cannot be modified; only setMay can replace it.
     */
    private ImmutableSet<Action> _may;

    public WikiEditor() {
    }

    public WikiEditorId getId() {
        return _id;
    }

    public void setId(final WikiEditorId id) {
        _id = id;
    }

    public GlobalId getParentId() {
        return _parentId;
    }

    public void setParentId(final GlobalId parentId) {
        _parentId = parentId;
    }

    public WikiVersion getCurrentVersion() {
        return _currentVersion;
    }

    public void setCurrentVersion(final WikiVersion currentVersion) {
        _currentVersion = currentVersion;
    }

    public WikiBackupTeaser getBackup() {
        return _backup;
    }

    public void setBackup(final WikiBackupTeaser backup) {
        _backup = backup;
    }

    public ImmutableSet<Action> getMay() {
        return _may;
    }

    public void setMay(final ImmutableSet<Action> may) {
        _may = may;
    }

    /**
     * A wiki editor is always shown, even before its first version.
     */
    @Override
    public boolean hasData() {
        return true;
    }
}
