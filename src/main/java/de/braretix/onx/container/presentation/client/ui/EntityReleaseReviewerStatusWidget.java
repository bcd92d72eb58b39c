/*
 * Shows one reviewer row in a release view, made of a numbered reviewer caption, an icon for that
 * reviewer's review status and a link to the reviewer's profile. Everything is built once in the
 * constructor from the passed model; nothing changes afterwards. Clicking the profile link tells
 * the reviews presenter to hide without taking action.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.github.gwtbootstrap.client.ui.Controls;
import com.github.gwtbootstrap.client.ui.FormLabel;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;
import de.braretix.onx.person.shared.model.PersonTeaserWithEntityVersionReviewStatusModel;

import javax.annotation.Nonnull;

public class EntityReleaseReviewerStatusWidget extends Composite {

    /**
     * CSS class from the template, added to the status icon to keep it apart from the profile link
     * that follows.
     */
    interface WidgetStyle extends CssResource {
        @Nonnull
        public String appendWithSpace();
    }

    private static final EntityReleaseReviewerStatusWidgetUiBinder BINDER =
            GWT.create(EntityReleaseReviewerStatusWidgetUiBinder.class);

    @UiField
    WidgetStyle _style;

    @UiField
    FormLabel _controlText;

    @UiField
    Controls _reviewerPanel;

    @UiField
    FormLabel _reviewerLink;

    private final EntityVersionConstants _versionMessages = I18nMediator.LOCALIZED_MESSAGES.entityVersionConstants();

    public EntityReleaseReviewerStatusWidget(@Nonnull final ReviewsView.Presenter presenter, final int nr,
            @Nonnull final PersonTeaserWithEntityVersionReviewStatusModel reviewer) {
        // Binding must run first, because the @UiField fields are filled only by createAndBindUi.
        initWidget(BINDER.createAndBindUi(this));

        _controlText.add(new Label(_versionMessages.reviewer(nr)));

        Icon icon = new Icon();
        // NEW and IN_REVIEW share the empty checkbox, ACCEPTED shows a check and DECLINED a ban
        // sign; any other status leaves the icon with no type set.
        switch (reviewer.getReviewStatus()) {
            case NEW:
            case IN_REVIEW:
                icon.setType(IconType.CHECK_EMPTY);
                break;
            case ACCEPTED:
                icon.setType(IconType.CHECK);
                break;
            case DECLINED:
                icon.setType(IconType.BAN_CIRCLE);
                break;
        }
        icon.addStyleName(_style.appendWithSpace());
        _reviewerLink.add(icon);

        // The profile link hides the reviews view through the presenter before the link's own
        // handling of the click.
        _reviewerLink.add(PersonUtil.profileLink(reviewer.getPersonTeaser(), new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                presenter.hideWithoutAction();
            }
        }));
    }

    @UiTemplate("templates/EntityReleaseReviewerStatusWidget.ui.xml")
    interface EntityReleaseReviewerStatusWidgetUiBinder extends UiBinder<Widget, EntityReleaseReviewerStatusWidget> {
    }

}
