/*
 * Provides the GWT view for comparing versions of an entity. A UiBinder template supplies the
 * panels, and a field initializer builds and binds them. show() inserts the built widget into the
 * container the presenter passes in and records the presenter. The presenter fills the exposed
 * panels with its own widgets and changes visibility and button state through the setters, while
 * clicks on the compare button go back to it.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.presentation.client.ui.PlaceHolderPanel;

import javax.annotation.Nonnull;

public class EntityVersionCompareViewImpl implements EntityVersionCompareView {
    private final static EntityVersionCompareViewUiBinder BINDER = GWT.create(EntityVersionCompareViewUiBinder.class);

    @UiTemplate("templates/EntityVersionCompareViewImpl.ui.xml")
    interface EntityVersionCompareViewUiBinder
        extends UiBinder<Widget, EntityVersionCompareViewImpl>
    {
    }

    @UiField
    SimplePanel _wikiComparePanel;
    @UiField
    SimplePanel _resultInfoContentPanel;
    @UiField
    DivElement _resultInfoPanel;
    @UiField
    PlaceHolderPanel _versionSelectPanel;
    @UiField
    JCButton _compareButton;
    @UiField
    SimplePanel _pagerPanel;
    @UiField
    DivElement _compareOptionsBox;

    private final Widget _content = BINDER.createAndBindUi(this);
    private Presenter _presenter;

    @Override
    public void show(final HasOneWidget widget, final Presenter presenter) {
        widget.setWidget(_content);
        this._presenter = presenter;
    }

    @Override
    public HasOneWidget getResultInfoContentPanel() {
        return _resultInfoContentPanel;
    }

    @Override
    public HasOneWidget getWikiComparePanel() {
        return _wikiComparePanel;
    }

    @Override
    public PlaceHolder getVersionSelectionPanel() {
        return _versionSelectPanel;
    }

    @Override
    public HasOneWidget getPagerPanel() {
        return _pagerPanel;
    }

    @Override
    public void setCompareOptionsVisible(final boolean visible) {
        // DivElement is a plain DOM element rather than a widget, so visibility goes through the
        // static UIObject helper instead of an instance method.
        UIObject.setVisible(_compareOptionsBox, visible);
    }

    /**
     * This handler relies on show having run first, because _presenter is only assigned there.
     */
    @UiHandler("_compareButton")
    public void handleCompareClick(@Nonnull final ClickEvent event) {
        _presenter.compare();
    }

    @Override
    public void setCompareButtonEnabled(final boolean enabled) {
        _compareButton.setEnabled(enabled);
    }

    @Override
    public void setResultInfoPanelVisible(final boolean visible) {
        UIObject.setVisible(_resultInfoPanel, visible);
    }


}
