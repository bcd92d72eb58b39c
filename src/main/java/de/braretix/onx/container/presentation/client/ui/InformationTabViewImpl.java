/*
 * UiBinder-backed implementation of the information tab view. The constructor supplies the entity
 * constants, which the template needs as a provided field, and then binds the template to build
 * the root widget. Most operations come in show/hide pairs that set or clear a panel's content and
 * toggle its visibility. The visit and follower counters are plain labels outside the template;
 * the presenter places them and later sets their numbers.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.MoreObjects;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ui.HoverWidgetAnchor;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InformationTabViewImpl
        implements
        InformationTabView {
    /**
     * `GWT.create` supplies the binder for the template named below, shared by all instances.
     */
    private static final InformationTabViewImplUIBinder UI_BINDER = GWT.create(InformationTabViewImplUIBinder.class);

    @UiTemplate("templates/InformationTabViewImpl.ui.xml")
    interface InformationTabViewImplUIBinder
            extends
            UiBinder<Widget, InformationTabViewImpl> {
    }

    /**
     * `provided = true` makes UiBinder use this instance instead of creating one, so it must be
     * assigned before `createAndBindUi` runs.
     */
    @UiField(provided = true)
    final EntityConstants _entityConstants;
    @UiField
    FlowPanel _baseData;

    @UiField
    JCButton _editButton;


    @UiField
    Panel _logoSection;

    @UiField
    SimplePanel _logo;

    @UiField
    Label _title;

    @UiField
    InlineFeedbackWidget _descriptionFeedback;

    @UiField
    SimplePanel _descriptionPanel;

    @UiField
    SimplePanel _privacySettingsPanel;

    /**
     * Created here rather than by the template; their text stays empty until an update method sets
     * it.
     */
    final InlineLabel _followersLabel = new InlineLabel();
    final InlineLabel _visitsLabel = new InlineLabel();
    private final Widget
            _widget;

    @Override
    public Widget asWidget() {
        return _widget;
    }

    @Override
    public HasWidgets.ForIsWidget getBaseDataContainer() {
        return _baseData;
    }

    InformationTabViewImpl(final EntityConstants entityConstants) {
        _entityConstants = entityConstants;
        // Must run after the UiField assignments above, because binding reads the provided
        // constants.
        _widget = UI_BINDER.createAndBindUi(this);
    }


    @Override
    public void showEditIcon(final String editToken) {
        _editButton.setTargetHistoryToken(editToken);
        _editButton.setVisible(true);
    }

    @Override
    public void hideEditIcon() {
        _editButton.setVisible(false);
        // Clearing the href as well leaves the hidden button without a link to a stale target.
        _editButton.setHref(null);
    }


    @Override
    public void showEditableLogo(final CoreApp app, final EntityType entityType, final String logo, final String token) {
        // The creator may return null; then `_logo` keeps whatever it held before, yet the section
        // is still made visible.
        Widget logoWidget = new EntityLogoCreator(ImageSize.LARGE).create(app, entityType, logo, true);
        if (logoWidget != null) {
            // Wrapping the logo in a hover link with an upload icon makes clicking it open the
            // token's page.
            _logo.setWidget(createLogoImageLink(logoWidget, token));
        }
        _logoSection.setVisible(true);

    }

    @Override
    public void showLogo(final CoreApp app, final EntityType entityType, final String logo) {
        Widget logoWidget = new EntityLogoCreator(ImageSize.LARGE).create(app, entityType, logo, true);
        if (logoWidget != null) {
            _logo.setWidget(logoWidget);
        }
        _logoSection.setVisible(true);
    }

    @Override
    public void hideLogo() {
        _logoSection.setVisible(false);
        // Clearing the widget means a later `showLogo` with no logo widget does not bring back the
        // old one.
        _logo.clear();
    }

    @Nonnull
    private static String logoUrl(final EntityType entityType, @Nullable final String logo) {
        // Uses the LARGE size, the same size the logo creator is built with.
        return ImageUrlUtil.getFullEntityImageUrl(entityType, ImageSize.LARGE, logo);
    }

    @Nonnull
    private HoverWidgetAnchor createLogoImageLink(final Widget logo, final String token) {
        final HoverWidgetAnchor link = new HoverWidgetAnchor();
        link.setIcon(IconType.UPLOAD);
        link.setTitle(_entityConstants.uploadLogo());
        link.setWidget(logo);
        link.setTargetHistoryToken(token);
        return link;
    }


    @Override
    public void setTitle(final String title) {
        _title.setText(title);
    }

    @Override
    public HandlerRegistration addAttachHandler(final AttachEvent.Handler handler) {
        return _widget.addAttachHandler(handler);
    }


    @Override
    public void showDescriptionSaveError(final String error) {
        // A null error becomes an empty string, so the text is the service-exception message plus
        // a trailing space. Otherwise the error follows after one space.
        _descriptionFeedback.showAndHideAfterDelay(I18nMediator.EXCEPTION.serviceException() + " " + MoreObjects.firstNonNull(error, ""));
    }

    @Override
    public void setDescriptionEditorView(final IsWidget descriptionEditorView) {
        _descriptionPanel.setWidget(descriptionEditorView);
        // The panel is shown only after its content is set; the hide method clears the content
        // before hiding.
        _descriptionPanel.setVisible(true);
    }

    @Override
    public void hideDescriptionEditorView() {
        _descriptionPanel.clear();
        _descriptionPanel.setVisible(false);
    }

    @Override
    public void setPrivacySettingsView(final IsWidget privacySettingsView) {
        _privacySettingsPanel.setWidget(privacySettingsView);
        // Same pattern as the description panel: set the content, then show it.
        _privacySettingsPanel.setVisible(true);
    }

    @Override
    public void hidePrivacySettingsView() {
        _privacySettingsPanel.clear();
        _privacySettingsPanel.setVisible(false);
    }

    @Override
    public IsWidget getVisitsWidget() {
        return _visitsLabel;
    }

    @Override
    public void updateVisitsWidget(final int visitsCount) {
        // The count is written as plain decimal digits with no grouping, e.g. 1200 becomes "1200".
        _visitsLabel.setText(String.valueOf(visitsCount));
    }

    @Override
    public IsWidget getFollowersWidget() {
        return _followersLabel;
    }

    @Override
    public void updateFollowersWidget(final int followersCount) {
        _followersLabel.setText(String.valueOf(followersCount));
    }
}
