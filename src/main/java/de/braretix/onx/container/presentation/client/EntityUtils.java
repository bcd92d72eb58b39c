/*
 * Static helpers that turn entity info into name widgets and HTML for the client UI. Visible
 * entities become links whose target is the history token from EntityOverviewHandler.token, and
 * hidden ones become plain labels. Names in the widget helpers can carry a start date prefix from
 * getStartAtNamePrefix when the entity type's config turns on a duration option.
 * createBadgeEntityNameLinkOrLabel adds an archived icon when the last public version is archived,
 * and the list helpers join names with commas. EntityLinkOptions is a small fluent settings object
 * read by createEntityNameLinkOrLabel, and the nested visitor maps a public event status to
 * localized text.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.IconAndTooltip;
import de.braretix.onx.common.presentation.client.ui.JucoSafeHtmlTemplates;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyMemberStatus;

import java.util.Collection;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public class EntityUtils {
    /**
     * A single space added as an inline label after each icon in the hidden-entity branch, so the
     * icons and the name do not run together.
     */
    private static final String BLANK = " ";
    /**
     * Put between the formatted start date and the name, e.g. '<formatted start> - Summer party'.
     */
    private static final String START_AT_NAME_SEPARATOR = " - ";

    @Nonnull
    public static SafeHtml createEntityNameOrLabelHtml(@Nonnull final EntityInfo e) {
        // Visible entities get a link to their overview; the '#' turns the history token into an
        // in-page URL fragment, which is where GWT reads history tokens from. Hidden entities get
        // an unlinked label. Both break the name with StringUtil.breakWord and, unlike the widget
        // methods below, add no start date prefix.
        if (e.isVisible()) {
            return JucoSafeHtmlTemplates.INSTANCE.inlineHyperlink(
                    StringUtil.breakWord(e.getName()),
                    UriUtils.fromSafeConstant('#' + EntityOverviewHandler.token(e.getId())));
        } else {
            return JucoSafeHtmlTemplates.INSTANCE.inlineLabel(StringUtil.breakWord(e.getName()));
        }
    }

    @Nonnull
    public static Collection<SafeHtml> createEntityNamesOrLabelsHtml(@Nullable final Collection<EntityInfo> entities) {
        // Null or empty input gives an empty immutable list rather than null.
        if (CollectionUtil.isEmpty(entities)) {
            return ImmutableList.of();
        }
        return FluentIterable.from(entities)
                .transform(new Function<EntityInfo, SafeHtml>() {
                    @Override
                    public SafeHtml apply(final EntityInfo input) {
                        // Null elements map to null and are then dropped by the notNull filter, so
                        // the result has no nulls and can be shorter than the input: three entries
                        // with one null give two HTML items.
                        if (input == null) {
                            return null;
                        }
                        return EntityUtils.createEntityNameOrLabelHtml(input);
                    }
                })
                .filter(Predicates.notNull())
                .toList();
    }

    @Nonnull
    public static IconAndTooltip createArchivedIconAndTooltip(final @Nonnull Date expirationDate) {
        return new IconAndTooltip(IconType.HDD, createArchivedTooltip(expirationDate));
    }

    @Nonnull
    public static String createArchivedTooltip(final @Nonnull Date expirationDate) {
        // Builds '<archivedSince text>: <date and time>' using the shared client date formatter.
        return new StringBuilder(I18nMediator.ENTITY_VERSION_CONSTANTS.archivedSince())
                .append(": ")
                .append(ClientFactoryImpl.INSTANCE.dateFormatter().formatDateTime(expirationDate))
                .toString();
    }

    @Nonnull
    public static Widget createBadgeEntityNameLinkOrLabel(@Nonnull final EntityBadge e,
                                                          @Nullable final ClickHandler clinkClickHandler,
                                                          final boolean highlightTeaserName) {
        final ImmutableList.Builder<IconAndTooltip> iconBuilder = ImmutableList.builder();
        // Only the last public version is checked. The icon list stays empty when there is no such
        // version, when it is not archived, or when it has no expiration date.
        final EntityVersionClientModel lastPublicVersion = e.getLastPublicVersion();
        if (lastPublicVersion != null
                && lastPublicVersion.getStatus().isArchived()) {
            final DateWithoutTimezone expirationDate = lastPublicVersion.getExpirationDate();
            if (expirationDate != null) {
                iconBuilder.add(createArchivedIconAndTooltip(expirationDate));
            }
        }
        final ImmutableList<IconAndTooltip> icons = iconBuilder.build();
        // Without icons, the plain inline link or label is used, with previews left at their
        // default of on. With the archived icon, the anchor panel variant is used instead, and
        // that one attaches no preview popup.
        if (icons.isEmpty()) {
            return createEntityNameLinkOrLabel(e, EntityLinkOptions.create(clinkClickHandler).highlightName(highlightTeaserName).inlineElement(true));
        }
        return createEntityNameLinkOrLabelWithIcons(e, icons, clinkClickHandler, highlightTeaserName);
    }

    /**
     * @param e      the entity
     * @param options the options the redirect should have
     */
    @Nonnull
    public static Widget createEntityNameLinkOrLabel(@Nonnull final EntityInfo e, @Nonnull final EntityLinkOptions options) {
        // Computed once and used in both branches for the text and the title, so both show the
        // same prefix.
        String startAtPrefix = getStartAtNamePrefix(e);
        if (e.isVisible()) {
            // Both widget types are handled through Hyperlink casts below; this works because
            // InlineHyperlink extends Hyperlink in GWT.
            final Widget widget = options.isInline()
                    ? new InlineHyperlink()
                    : new Hyperlink();
            ((Hyperlink) widget).setText(startAtPrefix + e.getName());
            ((Hyperlink) widget).setTargetHistoryToken(EntityOverviewHandler.token(e.getId()));
            // The click handler is optional; navigation itself comes from the history token set
            // above.
            if (options.getClickHandler() != null) {
                ((Hyperlink) widget).addClickHandler(options.getClickHandler());
            }
            // With highlighting, the visible content is replaced with HTML built from
            // HTMLUtil.highlightedHtmlEscape of the name, overriding the text set above. The
            // tooltip uses the name with highlight tags removed, so it shows no markup.
            if (options.highlightTeaserName()) {
                ((Hyperlink) widget).setHTML(SafeHtmlUtils.fromTrustedString(startAtPrefix + HTMLUtil.highlightedHtmlEscape(e.getName()).asString()));
                ((Hyperlink) widget).setTitle(startAtPrefix + HTMLUtil.removeHighlightTag(e.getName()));
            } else {
                ((Hyperlink) widget).setTitle(startAtPrefix + e.getName());
            }

            // Preview defaults to on in EntityLinkOptions, so callers must call
            // showPreviews(false) to get a link without the popup.
            if (options.showPreview()) {
                PreviewPopupUtil.attachEntityPreviewPopup(widget, e.getId());
            }

            return widget;
        } else {
            // Hidden entities get a label with the same prefixed text and title but no handler,
            // highlighting or preview; of the options, only the inline choice applies here.
            final Label l = options.isInline()
                    ? new InlineLabel()
                    : new Label();
            l.setText(startAtPrefix + e.getName());
            l.setTitle(startAtPrefix + e.getName());
            return l;
        }
    }

    @Nonnull
    public static Widget createEntityNameLinkOrLabelWithIcon(@Nonnull final EntityInfo e,
                                                             @Nonnull final IconType iconType,
                                                             @Nullable final String iconTooltip,
                                                             @Nullable final ClickHandler linkClickHandler) {
        // Same as the five-argument form with highlightTeaserName set to false.
        return createEntityNameLinkOrLabelWithIcon(e, iconType, iconTooltip, linkClickHandler, false);
    }

    @Nonnull
    public static String getStartAtNamePrefix(@Nonnull final EntityType type, @Nullable final Date startAt, @Nullable final Date endAt) {
        // Returns the formatted start followed by ' - ' only when the type's duration option is
        // not OFF and a start date exists. Otherwise it returns an empty string, so callers can
        // always concatenate the result in front of the name.
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(type);
        if (config.getDurationTimeOption() != EntityDurationTimeOption.OFF && startAt != null) {
            // Whole-day spans show only the date, and other spans show the date and time. endAt
            // may be null and is passed as is to Dates.isWholeDay.
            final boolean isWholeDay = Dates.isWholeDay(startAt, endAt);
            DateFormatter dateFormatter = ClientFactoryImpl.INSTANCE.dateFormatter();
            final String startAtStr = isWholeDay
                    ? dateFormatter.formatDate(startAt)
                    : dateFormatter.formatDateTime(startAt);
            return startAtStr + START_AT_NAME_SEPARATOR;
        } else {
            return "";
        }
    }

    @Nonnull
    public static String getStartAtNamePrefix(@Nonnull final EntityInfo e) {
        // Reads the type and both dates from the entity and delegates to the three-argument form.
        return getStartAtNamePrefix(e.getType(), e.getStartAt(), e.getEndAt());
    }

    @Nonnull
    public static Widget createEntityNameLinkOrLabelWithIcons(@Nonnull final EntityInfo e,
                                                              @Nonnull final Iterable<IconAndTooltip> icons,
                                                              @Nullable final ClickHandler linkClickHandler,
                                                              final boolean highlightTeaserName) {
        // AnchorPanel holds the icons and the name together in one widget that can carry a history
        // token, click handler and title.
        final AnchorPanel result = new AnchorPanel();

        if (e.isVisible()) {
            // The panel and every icon anchor share this token, so a click on an icon or on the
            // name leads to the same overview.
            final String targetHistoryToken = EntityOverviewHandler.token(e.getId());
            result.setTargetHistoryToken(targetHistoryToken);
            for (IconAndTooltip iconAndTooltip : icons) {
                final IconAnchor icon = iconAndTooltip.createIconAnchor(targetHistoryToken, linkClickHandler);
                icon.addStyleName("entity-label-icon");
                result.add(icon);
            }
            final String startAtPrefix = getStartAtNamePrefix(e);
            // SafeHtmlUtils.fromString escapes the prefixed name; when highlighting is on, the
            // next lines replace this content.
            final InlineHTML label = new InlineHTML(SafeHtmlUtils.fromString(startAtPrefix + e.getName()));

            // The handler goes on the panel in addition to the icon anchors that received it
            // above.
            if (linkClickHandler != null) {
                result.addClickHandler(linkClickHandler);
            }

            if (highlightTeaserName) {
                label.setHTML(SafeHtmlUtils.fromTrustedString(startAtPrefix + HTMLUtil.highlightedHtmlEscape(e.getName()).asString()));
                result.setTitle(startAtPrefix + HTMLUtil.removeHighlightTag(e.getName()));
            } else {
                result.setTitle(startAtPrefix + e.getName());
            }
            result.add(label);
        } else {
            // For hidden entities, the icons are plain, enlarged and vertically centred, each
            // followed by a blank. The name gets no start date prefix and no click handler, unlike
            // the visible branch.
            for (IconAndTooltip iconAndTooltip : icons) {
                final Icon icon = iconAndTooltip.createIcon();
                icon.setIconSize(IconSize.LARGE);
                icon.getElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
                result.add(icon);
                result.add(new InlineLabel(BLANK));
            }
            final InlineLabel inlineLabel = new InlineLabel(e.getName());
            inlineLabel.setTitle(e.getName());
            result.add(inlineLabel);
        }

        return result;
    }

    @Nonnull
    public static Widget createEntityNameLinkOrLabelWithIcon(@Nonnull final EntityInfo e,
                                                             @Nonnull final IconType iconType,
                                                             @Nullable final String iconTooltip,
                                                             @Nullable final ClickHandler linkClickHandler,
                                                             final boolean highlightTeaserName) {
        return createEntityNameLinkOrLabelWithIcons(
                e,
                ImmutableList.of(new IconAndTooltip(iconType, iconTooltip)),
                linkClickHandler,
                highlightTeaserName);
    }

    @Nonnull
    public static Panel createEntityNameLinksOrLabels(@Nullable final Iterable<? extends EntityInfo> es, @Nullable final ClickHandler linkClickHandler) {
        // A FlowPanel with the inlinePanel style that collects the joined names; when the input is
        // null, it is returned empty.
        final Panel p = new FlowPanel();
        p.addStyleName("inlinePanel");
        addEntityNameLinksOrLabels(p, es, linkClickHandler);
        return p;
    }

    public static void addEntityNameLinksOrLabels(@Nonnull final HasWidgets p, @Nullable final Iterable<? extends EntityInfo> es) {
        // Same as the three-argument form with no click handler.
        addEntityNameLinksOrLabels(p, es, null);
    }

    public static void addEntityNameLinksOrLabels(@Nonnull final HasWidgets p,
                                                  @Nullable final Iterable<? extends EntityInfo> es,
                                                  @Nullable final ClickHandler linkClickHandler) {
        // Null input adds nothing, and so does an empty iterable.
        if (es == null) {
            return;
        }
        // The flag puts ', ' before every name but the first, e.g. three entities add name, ', ',
        // name, ', ', name, which is five widgets.
        boolean first = true;
        for (EntityInfo e : es) {
            if (!first) {
                p.add(new InlineLabel(", "));
            }
            // Each entry is an inline link or label, with preview on and no highlighting.
            final Widget linkToEntity = createEntityNameLinkOrLabel(e, EntityLinkOptions.create(linkClickHandler).inlineElement(true));
            p.add(linkToEntity);
            first = false;
        }
    }

    /**
     * Maps {@link MyMemberStatus.PublicEventStatus} to a string containing the
     * corresponding text of the statusOption.
     */
    @ParametersAreNonnullByDefault
    public static class PublicEventStatusEntityConstantsVisitor implements MyMemberStatus.PublicEventStatusVisitor<String> {
        private final EntityConstants _entityConstants;

        public PublicEventStatusEntityConstantsVisitor(final EntityConstants entityConstants) {
            this._entityConstants = entityConstants;
        }

        /**
         * Attending and on-waiting-list both map to the want-to-attend option text.
         */
        @Override
        public String visitAttending() {
            return _entityConstants.statusOptionWantToAttend();
        }

        @Override
        public String visitOnWaitingList() {
            return _entityConstants.statusOptionWantToAttend();
        }

        @Override
        public String visitNotAttending() {
            // Not-attending and not-yet-decided both map to the not-attend option text, while
            // maybe-attending maps to the undecided text.
            return _entityConstants.statusOptionNotAttend();
        }

        @Override
        public String visitMaybeAttending() {
            return _entityConstants.statusOptionUndecidedStatus();
        }

        @Override
        public String visitNotYetDecided() {
            return _entityConstants.statusOptionNotAttend();
        }
    }

    @Nonnull
    public static String getI18nMemberStatus(@Nonnull final EntityType type, @Nullable final MyMemberStatus status) {
        // The status, null included, is passed as is to PublicEventStatus.valueOf. The result is
        // visited with the constants chosen for the entity type.
        return MyMemberStatus.PublicEventStatus.valueOf(status).visit(new PublicEventStatusEntityConstantsVisitor(I18nMediator.getEntityConstantsByEntityType(type)));
    }

    @ParametersAreNonnullByDefault
    public static final class EntityLinkOptions {
        /**
         * Defaults: preview on, highlighting off, inline element on, and no click handler.
         */
        private boolean _showPreview = true;
        private boolean _highlightTeaserName = false;
        private boolean _inlineElement = true;
        private ClickHandler _clickHandler = null;

        /**
         * Private constructor; instances come only from the two create methods.
         */
        private EntityLinkOptions() {
        }

        public @Nonnull
        static EntityLinkOptions create() {
            return new EntityLinkOptions();
        }

        public @Nonnull
        static EntityLinkOptions create(final ClickHandler clickHandler) {
            return new EntityLinkOptions().withClickHandler(clickHandler);
        }

        /**
         * Each setter changes this object and returns it so calls chain, e.g.
         * create(h).highlightName(true).inlineElement(true); a shared instance therefore sees
         * later changes.
         */
        public @Nonnull
        EntityLinkOptions withClickHandler(final ClickHandler clickHandler) {
            _clickHandler = clickHandler;
            return this;
        }

        public @Nonnull
        EntityLinkOptions showPreviews(boolean showPreview) {
            _showPreview = showPreview;
            return this;
        }

        public @Nonnull
        EntityLinkOptions highlightName(boolean highlight) {
            _highlightTeaserName = highlight;
            return this;
        }

        public @Nonnull
        EntityLinkOptions inlineElement(boolean inlineElement) {
            _inlineElement = inlineElement;
            return this;
        }

        public boolean showPreview() {
            return _showPreview;
        }

        public boolean highlightTeaserName() {
            return _highlightTeaserName;
        }

        public boolean isInline() {
            return _inlineElement;
        }

        /**
         * Null when no handler was set; createEntityNameLinkOrLabel checks for this before adding
         * it.
         */
        public @CheckForNull
        ClickHandler getClickHandler() {
            return _clickHandler;
        }
    }
}
