/*
 * Builds the search-result badge for a drive document or folder. The constructor picks the icon
 * from the document type and mime type, then builds a title that may carry an archived marker.
 * When parents are shown, it adds a parent link whose target depends on what kind of item the
 * parent id is. It also sets the last-change and publication dates and the list of fields the hit
 * matched, labelled through DocumentFieldNameResolver. The title and the archive icon share one
 * history token from the drive client factory, and that token also depends on the parent item id.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.common.base.Optional;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.FieldNameResolver;
import de.braretix.onx.common.presentation.client.ui.JucoSafeHtmlTemplates;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.drive.presentation.client.DriveClientFactory;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ParentItemInfo;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveDocumentSearchResultBadgePresenter extends BaseSearchResultBadgePresenter {
    private static final DocumentConstants DOCUMENT_CONSTANTS = I18nMediator.DOCUMENT;

    /**
     * Turns the names of matched fields into localized labels for the found-in list. Any name not
     * listed here, including a differently cased one, gets an empty label.
     */
    enum DocumentFieldNameResolver implements FieldNameResolver {
        INSTANCE;

        @Override
        public String resolveFieldName(final BadgeField field) {
            switch (field.getName()) {
                case "tags":
                    return I18nMediator.BASIC_CONSTANTS.tags();
                case "description":
                    return I18nMediator.BASIC_CONSTANTS.description();
                case "content":
                    return DOCUMENT_CONSTANTS.content();
                case "author":
                    return DOCUMENT_CONSTANTS.author();
                case "comments":
                    return I18nMediator.COMMENTS.commentLabel();
                default:
                    return "";
            }
        }
    }

    /**
     * Taken from the client factory once and used for tokens, icons and share URLs, including
     * inside the anonymous visitor below.
     */
    private final DriveClientFactory _driveFactory;

    public DriveDocumentSearchResultBadgePresenter(final ClientFactory clientFactory,
            final DriveDocumentSearchResultBadgeModel model, final boolean displayPublicationDate,
            final boolean displayParents, final boolean displayContextSwitch,
            @Nullable final SearchTrackingInfo searchTrackingInfo, @Nullable final String additionalOverlayStyleName) {
        super(clientFactory, displayContextSwitch, model.getId(), searchTrackingInfo, additionalOverlayStyleName);
        _driveFactory = clientFactory.driveFactory();

        setImage(model);
        setTitle(model);
        // With displayParents false, the parent slot is disabled. With it true but no parent info,
        // or an id kind the visitor does not handle, the view's parent slot is left as it is.
        if (displayParents) {
            final ParentItemInfo parent = model.getParentItemInfo();
            if (parent != null) {
                // The visitor picks the link target by id kind: the entity overview token, the
                // drive share URL, or a /news/posts/ path. Any other ItemId falls to visitDefault
                // and yields absent, so no parent widget is set.
                final Optional<Widget> widget = parent.getItemId().accept(new DefaultItemIdVisitor<Optional<Widget>>() {

                    @Override
                    public Optional<Widget> visitDefault(final ItemId globalId) {
                        return Optional.absent();
                    }

                    @Override
                    public Optional<Widget> visit(final EntityId entityId) {
                        return Optional.of(createParentLink(parent.getItemName(), EntityOverviewHandler.token(entityId)));
                    }

                    @Override
                    public Optional<Widget> visit(final DriveShareId driveShareId) {
                        return Optional.of(createParentLink(parent.getItemName(), _driveFactory.urlToShare(driveShareId)));
                    }

                    @Override
                    public Optional<Widget> visit(final NewsPostId newsPostId) {
                        final String token = "/news/posts/" + newsPostId.getId();
                        return Optional.of(createParentLink(parent.getItemName(), token));
                    }
                });

                if (widget.isPresent()) {
                    _view.setParentWidget(widget.get());
                }
            }
        } else {
            _view.setParentEnabled(false);
        }
        setLastChangeDate(model.getModifyDate());

        addPublicationDate(displayPublicationDate, model.getPublicationDate());

        _view.addFoundIn(model.getFoundInFields(), DocumentFieldNameResolver.INSTANCE);
    }

    /**
     * Builds a safe-HTML anchor whose text is the name after StringUtil.breakWord and whose href
     * is the target prefixed with '#'. For a news post with id 7, the href becomes #/news/posts/7.
     */
    @Nonnull
    private SafeHtml createParentLinkTemplate(final String name, final String href) {
        return JucoSafeHtmlTemplates.INSTANCE.inlineHyperlink(StringUtil.breakWord(name),
                UriUtils.fromSafeConstant("#" + href));
    }

    @Nonnull
    private Widget createParentLink(final String name, final String href) {
        return new HTML(createParentLinkTemplate(name, href));
    }

    private void setTitle(final DriveDocumentSearchResultBadgeModel model) {
        // The panel holds the optional archive icon, a one-space spacer, then the link. The view
        // receives both the panel and the link itself.
        final FlowPanel titleWidget = new FlowPanel();
        final String targetHistoryToken = token(model);
        final Date archiveDate = model.getArchivedDate();
        // The archive icon appears only when an archived date is set, and it links to the same
        // token as the title.
        if (archiveDate != null) {
            final IconAnchor icon = EntityUtils.createArchivedIconAndTooltip(archiveDate)
                    .createIconAnchor(targetHistoryToken, null);
            titleWidget.add(icon);
            titleWidget.add(new InlineLabel(" "));
        }
        final String name = model.getName();
        // With a null name, nothing is handed to the view, so any archive icon already added to
        // the panel is dropped as well.
        if (name != null) {
            final InlineHyperlink link = new InlineHyperlink(name, targetHistoryToken);
            link.setHTML(HTMLUtil.highlightedHtmlEscape(name)); // we need to make sure the rendered HTML is escaped
            // The tooltip strips the highlight tags, while the visible link keeps them as markup.
            link.setTitle(HTMLUtil.removeHighlightTag(name));
            titleWidget.add(link);
            _view.setTitleWidget(titleWidget, link);
        }
    }

    @Nonnull
    private String token(final DriveDocumentSearchResultBadgeModel model) {
        final ParentItemInfo parentInfo = model.getParentItemInfo();
        // The parent item id goes into the token when present and null otherwise, so the same
        // document can get different tokens under different parents.
        return _driveFactory.getHistoryToken(model.getId(), model.getDocumentType(),
                parentInfo != null ? parentInfo.getItemId() : null);
    }

    private void setImage(final DriveDocumentSearchResultBadgeModel model) {
        // A folder with parent info gets the folder icon, and a folder without it gets the share
        // icon; no other document type gets either of these.
        if (model.getDocumentType() == DriveDocumentSearchResultBadgeModel.DocumentType.FOLDER) {
            if (model.getParentItemInfo() != null) {
                _view.setIconWidget(new HTML(_driveFactory.getFolderIcon()));
            } else {
                _view.setIconWidget(new HTML(_driveFactory.getShareIcon()));
            }
        } else {
            final String imageUrl = _driveFactory.getIconUrlForMimeType(model.getMimeType());
            // When the factory has no icon URL for the mime type, the icon widget is not set.
            if (imageUrl != null) {
                _view.setIconWidget(new Image(imageUrl));
            }
        }
    }
}
