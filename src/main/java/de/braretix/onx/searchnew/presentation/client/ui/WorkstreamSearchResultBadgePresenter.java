/*
 * Builds the search-result badge for a workstream message. The constructor sets an icon only for
 * microblog postings, then either fills or disables the parent area, and adds the modify and
 * publication dates. It then splits the found-in fields by name: "name" and "content" feed the
 * title text, and "name" is removed so that it is not listed again under found-in. Author and
 * attachment rows follow, and the remaining fields are labelled by WorkstreamFieldNameResolver.
 * Attachments become widgets through a visitor that returns absent for the kinds it does not show.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.FieldNameResolver;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.workstream.presentation.client.ui.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.i18n.WorkstreamConstants;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.attachments.AttachmentVisitor;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ExternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;
import de.braretix.onx.workstream.shared.model.attachments.InternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.MailToLinkAttachment;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WorkstreamSearchResultBadgePresenter extends
		BaseSearchResultBadgePresenter {

	/**
	 * Short alias for the workstream message constants, used for the author label, the icon
	 * tooltip and the field labels.
	 */
	private static final WorkstreamConstants WORKSTREAM = I18nMediator.WORKSTREAM;

	public WorkstreamSearchResultBadgePresenter(
			@Nonnull final ClientFactory clientFactory,
			@Nonnull final WorkstreamSearchResultBadgeModel model,
			final boolean displayPublicationDate, final boolean displayParents,
			final boolean displayContextSwitch,
			@Nullable final SearchTrackingInfo searchTrackingInfo,
			@Nullable final String additionalOverlayStyleName) {
		super(clientFactory, displayContextSwitch, model.getId(),
				searchTrackingInfo, additionalOverlayStyleName);

		setImage(model);
		if (displayParents) {
			setParent(model.getLinkedProfile(), model.getLinkedEntities());
		} else {
			// Without parent display the parent area is disabled explicitly instead of being left
			// at its default.
			_view.setParentEnabled(false);
		}
		setLastChangeDate(model.getModifyDate());

		addPublicationDate(displayPublicationDate, model.getPublicationDate());
		final HashMap<String, BadgeField> badgeFieldByName = mapBadgeFieldByName(model
				.getFoundInFields());

		// Both lookups must happen before "name" is removed, because the title text needs the name
		// field. "content" stays in the map and is therefore still listed under found-in.
		final BadgeField contentField = badgeFieldByName.get("content");
		final BadgeField titleField = badgeFieldByName.get("name");
		badgeFieldByName.remove("name");
		addContent(model, contentField, titleField);

		addAuthor(model);

		addAttachment(model);

		_view.addFoundIn(badgeFieldByName.values(),
				new WorkstreamFieldNameResolver());
	}

	private void addContent(@Nonnull final WorkstreamSearchResultBadgeModel model,
			final BadgeField contentField, @Nullable final BadgeField titleField) {
		// Assembles the title widget: an optional archive marker, then either the posting text as
		// a link or a generic "to microblog posting" link.
		final FlowPanel microblogTextWidget = new FlowPanel();
		final String targetHistoryToken = WorkstreamMessageHandler.token(model.getId());
		final String title = model.getName();
		// Text priority is the model name, then the "name" found-in field, then the "content"
		// field; when none of them is present the posting text is null.
		final String displayedPostingText = title != null ? title
				: titleField != null ? titleField.getContent() : contentField != null ? contentField
						.getContent() : null;

		final Date archiveDate = model.getArchivedDate();
		if (null != archiveDate) {
			final IconAnchor iconAnchor = EntityUtils.createArchivedIconAndTooltip(archiveDate)
					.createIconAnchor(targetHistoryToken, null);
			microblogTextWidget.add(iconAnchor);
			microblogTextWidget.add(new InlineLabel(" "));
			// With an archived message and no text, the archive icon's tooltip is repeated as a
			// clickable label, so the badge still shows readable link text beside the icon.
			if (StringUtil.isEmpty(displayedPostingText)) {
				microblogTextWidget.add(new InlineHyperlink(iconAnchor.getTitle(),
						targetHistoryToken));
			}
		}

		// The generic link is built even when a posting is shown, because firstNonNull below needs
		// a non-null fallback.
		IconAnchor microblogLink = new IconAnchor();
		microblogLink.setText(I18nMediator.SEARCH.toMicroblogPosting());
		microblogLink.setIcon(IconType.SHARE_ALT);
		microblogLink.setTargetHistoryToken(targetHistoryToken);
		microblogLink.addStyleName("more-link");

		InlineHyperlink posting = null;

		if (!StringUtil.isEmpty(displayedPostingText)) {
			posting = new InlineHyperlink(
					HTMLUtil.highlightedHtmlEscape(displayedPostingText),
					targetHistoryToken);
			posting.addStyleName("content");
			microblogTextWidget.add(posting);
		} else {
			microblogTextWidget.add(microblogLink);
		}

		// The second argument is the posting link when text exists, and otherwise the generic link
		// that was added to the panel.
		_view.setTitleWidget(microblogTextWidget,
				MoreObjects.<Widget> firstNonNull(posting, microblogLink));
	}

	/**
	 * Collects the attachments that the visitor can show into one comma-separated details row.
	 */
	private void addAttachment(
			@Nonnull final WorkstreamSearchResultBadgeModel model) {
		final Collection<Attachment> attachments = model.getAttachments();
		final FlowPanel attachmentsPanel = new FlowPanel();
		boolean hasAttachment = false;

		final WorkstreamAttachmentSearchBadgeVisitor workstreamAttachmentSearchBadgeVisitor = new WorkstreamAttachmentSearchBadgeVisitor();
		for (Attachment attachment : attachments) {
			Optional<? extends Widget> attachmentWidget = attachment
					.accept(workstreamAttachmentSearchBadgeVisitor);
			if (attachmentWidget.isPresent()) {
				// The separator is added only between shown widgets. For an image, link A and link
				// B the row reads "A, B", with no stray comma for the skipped image.
				if (hasAttachment) {
					attachmentsPanel.add(new InlineLabel(", "));
				}
				attachmentsPanel.add(attachmentWidget.get());
				hasAttachment = true;
			}
		}
		// When no attachment yields a widget, no details row is added at all.
		if (hasAttachment) {
			_view.addDetails(I18nMediator.WORKSTREAM.attachments(),
					attachmentsPanel);
		}
	}

	private static final class WorkstreamAttachmentSearchBadgeVisitor implements
			AttachmentVisitor<Optional<? extends Widget>> {

		@Override
		public Optional<? extends Widget> visit(final ImageAttachment attachment) {
			// Image attachments are never listed in the badge.
			return Optional.absent();
		}

		@Override
		public Optional<? extends Widget> visit(
				final InternalLinkAttachment linkAttachment) {
			final InlineHyperlink link = new InlineHyperlink();
			// Internal links navigate inside the application by using the cleaned URL as a history
			// token, not as an href.
			link.setTargetHistoryToken(linkAttachment.getUrlCleaned());
			link.setText(linkAttachment
					.getTitle(I18nMediator.LOCALIZED_MESSAGES));
			return Optional.<Widget> of(link);
		}

		@Override
		public Optional<? extends Widget> visit(
				final ExternalLinkAttachment linkAttachment) {
			return visitExternalOrMailtToLinkAttachment(linkAttachment);
		}

		@Override
		public Optional<? extends Widget> visit(
				final MailToLinkAttachment linkAttachment) {
			return visitExternalOrMailtToLinkAttachment(linkAttachment);
		}

		/**
		 * External and mailto links share this builder: a plain anchor to the raw URL, opened in a
		 * new window.
		 */
		@Nonnull
		private Optional<? extends Widget> visitExternalOrMailtToLinkAttachment(
				final @Nonnull LinkAttachment linkAttachment) {
			final Anchor link = new Anchor();
			link.setHref(linkAttachment.getUrl());
			link.setTarget("_blank");
			link.setText(linkAttachment
					.getTitle(I18nMediator.LOCALIZED_MESSAGES));
			return Optional.<Widget> of(link);
		}

		@Override
		public Optional<? extends Widget> visit(
				final DriveDocumentAttachment attachment) {
			final DriveDocumentId documentId = attachment.getId();
			// A drive document without an id cannot produce a preview link, so it is skipped like
			// an image.
			if (documentId == null) {
				return Optional.absent();
			}
			final InlineHyperlink link = new InlineHyperlink(
					attachment.getName(),
					PreviewManager.getPreviewLinkForCurrentLocation(documentId,
							null));
			return Optional.<Widget> of(link);
		}
	}

	private void addAuthor(@Nonnull final WorkstreamSearchResultBadgeModel model) {
		final PersonTeaserModel author = model.getAuthor();
		// A message without an author gets no author row.
		if (author != null) {
			_view.addDetails(
					WORKSTREAM.author(),
					PersonUtil.profileLink(author, _clientFactory,
							PersonUtil.PopupOption.WITH_POPUP));
		}
	}

	/**
	 * The icon-only anchor links to the same message token as the title and carries the "microblog
	 * posting" tooltip.
	 */
	private void setIcon(@Nonnull final IconType iconType,
			@Nonnull final WorkstreamMessageId id) {
		final JCIconOnlyAnchor icon = new JCIconOnlyAnchor(iconType, WorkstreamMessageHandler.token(id));
		icon.addStyleName("action");
		icon.addStyleName("badgeIcon");
		icon.addStyleName("app-news-color");
		icon.setTitle(WORKSTREAM.microblogPosting());
		_view.setIconWidget(icon);
	}

	private void setImage(@Nonnull final WorkstreamSearchResultBadgeModel model) {

		// Only microblog postings get an icon; for every other message type the icon widget is
		// left unset.
		if (WorkstreamMessageType.MICROBLOG_POSTING.equals(model
				.getWorkstreamMessageType())) {
			setIcon(model.getIcon(), model.getId());
		}

	}

	private static final class WorkstreamFieldNameResolver implements FieldNameResolver {

		@Override
		public String resolveFieldName(final BadgeField field) {
			// Three found-in names get localized labels, with "url_labels" labelled as
			// attachments. Any other name resolves to an empty string.
			if ("comments".equals(field.getName())) {
				return I18nMediator.COMMENTS.commentLabel();
			} else if ("url_links".equals(field.getName())) {
				return I18nMediator.WORKSTREAM.url();
			} else if ("url_labels".equals(field.getName())) {
				return I18nMediator.WORKSTREAM.attachments();
			} else {
				return "";
			}
		}
	}
}
