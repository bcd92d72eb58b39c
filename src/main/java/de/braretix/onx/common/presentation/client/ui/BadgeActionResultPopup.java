/*
 * Shows the outcome of actions run for one badge: its error messages and, if the badge was among
 * the successfully processed objects, a one-line teaser of it. The layout comes from a UiBinder
 * template bound in the constructor. Its two content panels are filled each time show() runs, and
 * each outer panel is hidden when it has nothing to show. Subclasses can add further successful
 * entries by overriding displaySuccessfulActions and calling addSuccessfulContent, reading the
 * result through getActions.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.collect.ImmutableMultimap;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.teasers.EntityOneLineTeaserWidget;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActions;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * An informative popup shown after executing actions for a badge with a {@link FailedAndSuccessfulActions} as result.
 * 
 */
public class BadgeActionResultPopup<T extends FailedAndSuccessfulActions<?>> extends JCDialogBox
{

    private static final BadgeActionResultPopupUIBinder UI_BINDER = GWT
                                                                          .create(BadgeActionResultPopupUIBinder.class);

    @UiField
    FlowPanel                                          _successfulPanel;
    @UiField
    FlowPanel                                          _errorsPanel;
    @UiField
    FlowPanel                                          _successfulContent;
    @UiField
    FlowPanel                                          _errorContent;

    private final EntityInfo                           _badge;
    private final T                                    _actions;

    /**
     * Create action result popup for given result and badge.
     */
    public BadgeActionResultPopup(@Nonnull final T actions, @Nonnull final EntityInfo badge)
    {
        super(false, true);
        _actions = actions;
        _badge = badge;

        // Binding fills the UiField panels, so it has to happen before show() uses them.
        setContent((IsWidget) UI_BINDER.createAndBindUi(this));
        final JCButton closeButton = new JCButton(I18nMediator.BASIC_CONSTANTS.close());
        addButton(closeButton);
        // Clicking the close button hides the dialog.
        closeButton.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(@SuppressWarnings("unused") final ClickEvent event)
            {
                hide();
            }
        });
    }

    @Override
    public void show()
    {
        // Content is added after the dialog is shown, and the visibility check runs last so it
        // counts the widgets added by an overriding displaySuccessfulActions.
        super.show();
        displaySuccessfulActions();
        displayFailedActions();
        setSuccessfulContentVisibility();
    }

    private void displayFailedActions()
    {
        final ImmutableMultimap<? extends ItemId, String> errors = _actions.getErrorMessages();
        // Hidden when there are no messages; otherwise every message gets its own line, grouped by
        // item id but without showing the id.
        _errorsPanel.setVisible(!errors.isEmpty());
        for (final Map.Entry<? extends ItemId, Collection<String>> entry : errors.asMap().entrySet())
        {
            for (final String message : entry.getValue())
            {
                final FlowPanel container = new FlowPanel();
                container.add(new InlineLabel(message));
                _errorContent.add(container);
            }
        }
    }

    @Nonnull
    protected T getActions()
    {
        return _actions;
    }

    /**
     * Display all the successful actions. May be overriden by subclasses
     */
    protected void displaySuccessfulActions()
    {
        // The badge appears only if its id is in the set of successfully processed objects.
        if (_actions.getSuccessfullyProcessedObjects().contains(_badge.getId()))
        {
            addSuccessfulContent(new EntityOneLineTeaserWidget(_badge));
        }
    }

    private void setSuccessfulContentVisibility()
    {
        // Counts the widgets in the content panel, so anything added through addSuccessfulContent
        // before this call makes the section visible.
        final boolean visible = _successfulContent.getWidgetCount() > 0;
        _successfulPanel.setVisible(visible);
    }

    /**
     * Add a widget to the successful panel. Visibility is handled by this class automatically.
     * 
     * @param w
     *            the widget to add
     */
    protected void addSuccessfulContent(@Nonnull final Widget w)
    {
        _successfulContent.add(w);
    }

    /**
     * UI binder interface for {@link BadgeActionResultPopup}.
     */
    @UiTemplate("templates/BadgeActionResultPopup.ui.xml")
    interface BadgeActionResultPopupUIBinder extends UiBinder<HTMLPanel, BadgeActionResultPopup<?>>
    {
    }

}
