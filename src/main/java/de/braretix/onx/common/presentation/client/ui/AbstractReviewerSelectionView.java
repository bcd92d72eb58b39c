/*
 * Renders one reviewer row as a form control group. It shows a label numbered from the review
 * stage, a person selector supplied by the subclass, remove and add icon links that start hidden,
 * and an inline help text. Clicks on the add and remove links are forwarded to the presenter's
 * addReviewer and remove. Link visibility, the error style, the help text and the default
 * selection are set from outside through the ReviewerSelectionView methods.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.ControlGroup;
import com.github.gwtbootstrap.client.ui.ControlLabel;
import com.github.gwtbootstrap.client.ui.Controls;
import com.github.gwtbootstrap.client.ui.HelpInline;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.shared.EntityVersionControllerAsync;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class AbstractReviewerSelectionView extends ControlGroup implements ReviewerSelectionView {

    private static final String ERROR_CLASS = "error";
    private static final String ICON_STYLE = "icon";
    protected final EntityVersionConstants _versionMessages;
    protected final EntityId _entityId;
    protected final HelpInline _inlineHelp;
    protected final Presenter _presenter;
    protected final EntityVersionControllerAsync _controller;
    /**
     * Zero-based stage; the label shows stage + 1, so stage 0 is labelled as reviewer 1.
     */
    protected int _reviewStage = 0;
    @CheckForNull
    protected PersonTeaserModel _defaultSelection;
    private final Widget _add;
    private final Widget _remove;
    private final ControlLabel _reviewerPositionLabel;

    public AbstractReviewerSelectionView(@Nonnull final Presenter presenter, @Nonnull final ClientFactory clientFactory, @Nonnull final EntityId entityId, final int reviewStage) {
        _presenter = presenter;
        _entityId = entityId;
        // Both the controller and the messages are looked up once, at construction.
        _controller = clientFactory.entityVersionFactory().controller();
        _versionMessages = I18nMediator.LOCALIZED_MESSAGES.entityVersionConstants();
        _reviewStage = reviewStage;
        _reviewerPositionLabel = new ControlLabel();
        final int reviewerPosition = _reviewStage + 1;
        // setInnerText puts the message in as plain text, not markup.
        _reviewerPositionLabel.getElement().setInnerText(_versionMessages.reviewer(reviewerPosition));
        add(_reviewerPositionLabel);
        final Controls controls = new Controls();
        // Both links start hidden and appear only through setAddButtonVisible or
        // setRemoveButtonVisible.
        _add = createAddAnchor();
        _add.setVisible(false);
        _remove = createRemoveAnchor();
        _remove.setVisible(false);
        _inlineHelp = new HelpInline();
        // createPersonSelector runs during this constructor, before any subclass field
        // initializers. Children are ordered as selector, remove, add, then help.
        controls.add(createPersonSelector());
        controls.add(_remove);
        controls.add(_add);
        controls.add(_inlineHelp);
        add(controls);
    }

    @Nonnull
    protected abstract Widget createPersonSelector();

    @Override
    public void setAddButtonVisible(final boolean visible) {
        _add.setVisible(visible);
    }

    @Override
    public void setRemoveButtonVisible(final boolean visible) {
        _remove.setVisible(visible);
    }

    @Override
    public void remove() {
        // Detaches the whole control group from its parent.
        removeFromParent();
    }

    protected int getReviewStage() {
        return _reviewStage;
    }

    @Nonnull
    private Widget createAddAnchor() {
        final Anchor addReviewer = new Anchor();
        addReviewer.addStyleName(ICON_STYLE);
        addReviewer.setTitle(_versionMessages.addReviewer());
        // The anchor has no text, so the inserted icon is its only content and the title serves as
        // the tooltip.
        addReviewer.getElement().insertFirst(new Icon(IconType.PLUS).getElement());
        addReviewer.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                _presenter.addReviewer();
            }
        });
        return addReviewer;
    }

    @Nonnull
    private Widget createRemoveAnchor() {
        final Anchor removeButton = new Anchor();
        // Same construction as the add link, with a minus icon and clicks forwarded to the
        // presenter's remove.
        removeButton.getElement().insertFirst(new Icon(IconType.MINUS).getElement());
        removeButton.addStyleName(ICON_STYLE);
        removeButton.setTitle(_versionMessages.removeReviewer());
        removeButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                _presenter.remove();
            }
        });
        return removeButton;
    }

    @Override
    public void setHelpMessage(final String helpMessage) {
        _inlineHelp.setText(helpMessage);
    }

    @Override
    public void setErrorState(final boolean inError) {
        if (inError) {
            // The "error" class goes on the group's root element, so the whole row is styled as
            // invalid.
            this.getElement().addClassName(ERROR_CLASS);
        } else {
            this.getElement().removeClassName(ERROR_CLASS);
        }
    }

    @Override
    public void setDefaultSelection(final PersonTeaserModel defaultSelection) {
        _defaultSelection = defaultSelection;
    }
}
