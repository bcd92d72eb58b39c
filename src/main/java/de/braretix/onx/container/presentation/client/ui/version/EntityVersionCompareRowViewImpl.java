/*
 * Widget for one version row, built from a UiBinder template whose root is a bootstrap row.
 * Setters write into the bound fields. Click and value-change handlers on the radios, the version
 * link and the icons call back into the presenter given to the constructor. Icon buttons are
 * hidden by toggling a CSS class rather than being removed from the row.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.github.gwtbootstrap.client.ui.Column;
import com.github.gwtbootstrap.client.ui.Popover;
import com.github.gwtbootstrap.client.ui.RadioButton;
import com.github.gwtbootstrap.client.ui.Row;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.common.collect.ImmutableList;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public class EntityVersionCompareRowViewImpl implements EntityVersionCompareRowView {

    private final Row _versionRow;
    private final EntityVersionCompareRowView.Presenter _parent;

    @UiField
    RadioButton _radio1;
    @UiField
    RadioButton _radio2;
    @UiField
    Anchor _version;
    @UiField
    HTMLPanel _reviewer;
    @UiField
    Column _authorColumn;
    @UiField
    Popover _changeMessage;
    @UiField
    IconAnchor _infoAnchor;
    @UiField
    IconAnchor _deleteAnchor;
    @UiField
    IconAnchor _restoreAnchor;
    @UiField
    Column _timestampColumn;

    /**
     * GWT.create generates the binder implementation from the template named on the interface at
     * the end of this class.
     */
    private static final EntityVersionCompareRowViewBinder BINDER = GWT.create(EntityVersionCompareRowViewBinder.class);

    public EntityVersionCompareRowViewImpl(@Nonnull final EntityVersionCompareRowView.Presenter presenter) {
        // Binding must run before anything touches the @UiField fields, because createAndBindUi is
        // what fills them.
        _versionRow = BINDER.createAndBindUi(this);

        _parent = presenter;
    }

    @Override
    public Widget asWidget() {
        return _versionRow;
    }

    @Override
    public void setVersionString(final String versionString) {
        _version.setText(versionString);
    }

    @Override
    public void checkRadio1(final boolean checked) {
        _radio1.setValue(checked);
    }

    @Override
    public void checkRadio2(final boolean checked) {
        _radio2.setValue(checked);
    }

    @Override
    public void setRadio1Enabled(final boolean enabled) {
        _radio1.setEnabled(enabled);
    }

    @Override
    public void setRadio2Enabled(final boolean enabled) {
        _radio2.setEnabled(enabled);
    }

    @Override
    public void setAuthor(final PersonTeaserModel author) {
        _authorColumn.clear();
        // The column is cleared first, so repeated calls replace the author link instead of adding
        // another one.
        _authorColumn.add(PersonUtil.profileLink(author.getFullName(), author));
    }

    @Override
    public void setChangeMessage(final String changeMessage) {
        _changeMessage.setText(changeMessage);
    }

    @Override
    public void setInfoButtonVisible(final boolean visible) {
        setCssVisibility(_infoAnchor, visible);
    }

    @Override
    public void setChangeMessageVisible(final boolean visible) {
        // does currently nothing
    }

    @Override
    public void setReviewer(final ImmutableList<PersonTeaserModel> reviewers) {
        // Rebuilds the list on each call, adding one "li" panel with a profile link per reviewer
        // in list order. An empty list leaves the panel empty.
        _reviewer.clear();
        for (final PersonTeaserModel person : reviewers) {
            final HTMLPanel liPanel = new HTMLPanel("li", "");
            liPanel.add(PersonUtil.profileLink(person.getFullName(), person));
            _reviewer.add(liPanel);
        }
    }

    @Override
    public void setCreationDate(final String formatedDate) {
        _timestampColumn.clear();
        // A null date leaves the column empty, while an empty string still adds an empty label.
        if (formatedDate != null) {
            _timestampColumn.add(new Label(formatedDate));
        }
    }

    @Override
    public void setDeleteButtonVisible(final boolean visible) {
        setCssVisibility(_deleteAnchor, visible);
    }

    @Override
    public void setRestoreButtonVisible(final boolean visible) {
        setCssVisibility(_restoreAnchor, visible);
    }

    /**
     * A click always reports true. The value-change handler below reports the radio's actual value
     * instead.
     */
    @UiHandler("_radio1")
    public void handleCheckFirst(@Nonnull final ClickEvent event) {
        _parent.setSelectedAsFirstVersion(true);
    }

    @UiHandler("_radio2")
    public void handleCheckSecond(@Nonnull final ClickEvent event) {
        _parent.setSelectedAsSecondVersion(true);
    }

    @UiHandler("_version")
    public void handleVersionClicked(@Nonnull final ClickEvent event) {
        _parent.setVersionClicked();
    }

    @UiHandler("_radio1")
    public void handleRadio1Changed(@Nonnull final ValueChangeEvent<Boolean> event) {
        // Passes the radio's current value, so an unticked state arrives as false and the row
        // presenter ignores it.
        _parent.setSelectedAsFirstVersion(_radio1.getValue());
    }

    @UiHandler("_radio2")
    public void handleRadio2Changed(@Nonnull final ValueChangeEvent<Boolean> event) {
        _parent.setSelectedAsSecondVersion(_radio2.getValue());
    }

    @UiHandler("_deleteAnchor")
    public void handleDelete(@Nonnull final ClickEvent event) {
        _parent.deleteVersionClicked();
    }

    @UiHandler("_restoreAnchor")
    public void handleRestore(@Nonnull final ClickEvent event) {
        _parent.restoreVersionClicked();
    }

    private void setCssVisibility(@Nonnull final IconAnchor icon,
                                  final boolean visible) {
        // With the flag form of setStyleName, the "invisible" class is added when visible is false
        // and removed when it is true. The anchor stays in the widget tree either way.
        icon.setStyleName("invisible", !visible);
    }

    /**
     * The template path is resolved relative to this class's package.
     */
    @UiTemplate("templates/EntityVersionCompareRowViewImpl.ui.xml")
    interface EntityVersionCompareRowViewBinder extends UiBinder<Row, EntityVersionCompareRowViewImpl> {

    }
}
