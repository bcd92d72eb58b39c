package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.calendar.presentation.client.CalendarViewHandler;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.PlaceHolderPanel;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyMemberStatus;

import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CalendarViewAppointmentBadgePopupContent extends Composite {

    private static final CalendarViewAppointmentBadgePopupContentUIBinder BINDER = GWT
            .create(CalendarViewAppointmentBadgePopupContentUIBinder.class);
    @UiField
    Anchor _label;
    @UiField
    Anchor _name;
    @UiField
    FlowPanel _details;
    @UiField
    FlowPanel _footer;

    @UiTemplate("templates/CalendarViewAppointmentBadgePopupContent.ui.xml")
    interface CalendarViewAppointmentBadgePopupContentUIBinder
            extends UiBinder<HTMLPanel, CalendarViewAppointmentBadgePopupContent> {
    };

    private final CalendarViewHandler _calendarViewHandler;
    private ClickHandler _displayAppointmentOverviewClickHandler = null;

    /**
     * 
     * @param entity
     *            the entity to make a popup content for: If it has a linked entity, the first one's name will also
     *            be shown.
     * @param calendarViewHandler
     *            notified when an entity link is clicked, may be null
     * @param width
     *            width of popup in pixels, a negative value for default.
     */
    public CalendarViewAppointmentBadgePopupContent(@Nonnull final EntityBadge entity,
            @Nullable final CalendarViewHandler calendarViewHandler, final int width) {
        super();
        _calendarViewHandler = calendarViewHandler;
        initWidget((Widget) BINDER.createAndBindUi(this));
        if (width >= 0) {
            // The outer width is 20px more than the label to leave room for padding; for example a
            // width of 200 gives 220px outside and a 200px label.
            final String widthInclPadding = (width + 20) + "px";
            setWidth(widthInclPadding);
            _label.setWidth(width + "px");
        }
        addDetails(entity);
    }

    /**
     * 
     * @param badge
     *            badge to add details for
     */
    private void addDetails(@Nonnull final EntityBadge badge) {
        initAnchor(_name, badge.getName(), badge.getId());
        final List<EntityInfo> linkedEntities = badge.getLinkedEntities();
        // Only the first linked entity is shown; further ones are ignored.
        if (!CollectionUtil.isEmpty(linkedEntities)) {
            final EntityInfo firstParent = linkedEntities.get(0);
            initAnchor(_label, firstParent.getName(), firstParent.getId());
        }
        final DateWithoutTimezone startAt = badge.getStartAt();
        final DateWithoutTimezone endAt = badge.getEndAt();
        if (startAt != null && endAt != null) {
            addEntityDetails(IconType.TIME, getDuration(startAt, endAt, badge.getTimeZone()));
        }
        final String location = badge.getLocation();
        final boolean hasLocation = ClientStringUtil.hasText(location);
        if (hasLocation) {
            addEntityDetails(IconType.MAP_MARKER, location);
        }

        // The placeholder is attached at once and filled when the status call returns, so the
        // footer keeps its position while loading.
        final PlaceHolderPanel memberStatusPanel = new PlaceHolderPanel();
        _footer.add(memberStatusPanel);

        // On failure the placeholder stays empty; the error handling of ErrorHandlingAsyncCallback
        // applies.
        ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService()
                .getMyMemberStatus(badge.getId(), new ErrorHandlingAsyncCallback<MyMemberStatus>() {

                    @Override
                    public void handleSuccess(final MyMemberStatus result) {
                        memberStatusPanel.replace(new Label(EntityUtils.getI18nMemberStatus(badge.getType(), result)));
                    }

                });
    }

    /**
     * Adds a detail line with an icon to _details
     * 
     * @param iconType
     *            the icon type to show
     * 
     * @param text
     *            the text to show
     */
    private void addEntityDetails(@Nonnull final IconType iconType, @Nonnull final String text) {
        final FlowPanel detail = new FlowPanel();
        detail.addStyleName("clearfix");
        detail.add(new Icon(iconType));
        final Label label = new Label(text);
        label.setTitle(text);
        detail.add(label);
        _details.add(detail);
    }

    private void initAnchor(@Nonnull final Anchor anchor, @Nonnull final String name, @Nonnull final EntityId id) {
        anchor.addClickHandler(getDisplayAppointmentOverviewClickHandler());
        anchor.setText(name);
        anchor.setTitle(name);
        // The anchor also carries an href to the overview token, so it still works as a link
        // outside the click handler.
        anchor.setHref("#" + History.encodeHistoryToken(EntityOverviewHandler.token(id)));
    }

    /**
     * This method formats Date values into a single string containing the dates and, unless whole day, the times.
     * The string format looks like the following:
     * <p>
     * date {@literal "-"} date, time {@literal "-"} time (timezone)
     * </p>
     * The end date is only shown if it is on another day than the start date.
     * @param startTimestamp
     *            must be not null
     * @param endTimestamp
     *            must be not null
     * @param timezone
     *            the timezone to show (will not be modified). Will not be shown, if not set.
     */
    private String getDuration(final Date startTimestamp, final Date endTimestamp, @Nullable final TimeZone timezone) {
        final DateFormatter dateFormatter = ClientFactoryImpl.INSTANCE.dateFormatter();
        final StringBuffer result = new StringBuffer();
        // Whole-day and same-day are checked independently, so a multi-day timed entry shows both
        // dates and both times.
        final boolean isWholeDay = Dates.isWholeDay(startTimestamp, endTimestamp);
        final boolean isSameDay = Dates.areOnTheSameDay(startTimestamp, endTimestamp);
        result.append(dateFormatter.formatDate(startTimestamp));
        if (!isSameDay) {
            result.append(" - ").append(dateFormatter.formatDate(endTimestamp));
        }
        if (!isWholeDay) {
            result.append(", ").append(dateFormatter.formatTime(startTimestamp)).append(" - ")
                    .append(dateFormatter.formatTime(endTimestamp));
        }
        if (timezone != null) {
            result.append(" (").append(timezone.getDisplayString()).append(")");
        }
        return result.toString();
    }

    /**
     * One handler instance is created lazily and shared by both anchors.
     */
    private ClickHandler getDisplayAppointmentOverviewClickHandler() {
        if (_displayAppointmentOverviewClickHandler == null) {
            _displayAppointmentOverviewClickHandler = new ClickHandler() {

                @Override
                public void onClick(final ClickEvent event) {
                    // Open info popups are hidden before navigating so none is left over the new
                    // page.
                    CalendarViewInfoPopupPanel.hidePopups(CalendarViewInfoPopupPanel.PopupPriority.PRIMARY);
                    if (_calendarViewHandler != null) {
                        _calendarViewHandler.onDisplayAppointmentOverviewPage();
                    }
                }
            };
        }
        return _displayAppointmentOverviewClickHandler;
    }
}
