/*
 * Holds one raw editor's state for display: its id, the entity it belongs to, its editor type, its
 * text and the actions the current user may perform. Every field starts as null after the
 * no-argument constructor and is filled through the setters. hasData decides from the text and the
 * permitted actions whether the module counts as having data.
 */
package de.braretix.onx.raweditor.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ModuleData;

/**
 * The current version of a raw (HTML) editor module of an entity, as the current user sees it.
 */
public class RawEditorVersion implements ModuleData {

    private static final long serialVersionUID = 1L;

    private RawEditorId _rawEditorId;

    private EntityId _parentId;

    private ComponentType _editorType;

    private String _text;

    /**
     * Stays null until it is set, and hasData treats null like a set without the write action.
     */
    private ImmutableSet<Action> _may;

    public RawEditorVersion() {
    }

    public RawEditorId getRawEditorId() {
        return _rawEditorId;
    }

    public void setRawEditorId(final RawEditorId rawEditorId) {
        _rawEditorId = rawEditorId;
    }

    public EntityId getParentId() {
        return _parentId;
    }

    public void setParentId(final EntityId parentId) {
        _parentId = parentId;
    }

    public ComponentType getEditorType() {
        return _editorType;
    }

    public void setEditorType(final ComponentType editorType) {
        _editorType = editorType;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public ImmutableSet<Action> getMay() {
        return _may;
    }

    public void setMay(final ImmutableSet<Action> may) {
        _may = may;
    }

    /**
     * The module is shown when it has a text or the user may write one.
     */
    @Override
    public boolean hasData() {
        // Text made only of whitespace counts as empty. Text "  " with an empty may set gives
        // false, while the same text with RAWEDITOR_WRITE in may gives true.
        return (_text != null && !_text.trim().isEmpty())
                || (_may != null && _may.contains(StaticAction.RAWEDITOR_WRITE));
    }
}
