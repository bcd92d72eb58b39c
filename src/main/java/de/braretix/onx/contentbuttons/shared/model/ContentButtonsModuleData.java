package de.braretix.onx.contentbuttons.shared.model;

import de.braretix.onx.container.shared.model.ModuleData;

/**
 * The data of the content buttons module of an entity.
 */
public class ContentButtonsModuleData implements ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * Not final, so GWT serialization can set it after the protected no-argument constructor.
     */
    private boolean _showSubpages;

    protected ContentButtonsModuleData() {
        // for GWT serialization
    }

    public ContentButtonsModuleData(final boolean showSubpages) {
        _showSubpages = showSubpages;
    }

    /**
     * True when the module shows a button for the sub pages of the entity.
     */
    public boolean showSubpages() {
        return _showSubpages;
    }
}
