/*
 * Detail view for a media content item: a title with file-type icon and author, a type-specific
 * editable area, an info panel, like and recent-likers views, comments, and an options popup. The
 * constructor binds the UiBinder template and then fills these parts. The title and the editable
 * area's editables are collected in _editables, which drives the Edit link, edit mode and saving.
 * Choosing Edit switches every editable into edit mode and shows the save button, which saves each
 * editable in edit mode, hides itself and calls the supplied OnSave.
 */
package de.braretix.onx.common.presentation.client.ui.overlay;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.comments.presentation.client.ui.CommentListWidget;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InPlaceEditLabel;
import de.braretix.onx.common.presentation.client.ui.InPlaceEditable;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.presentation.client.ui.JCNavWidget;
import de.braretix.onx.common.presentation.client.ui.JCPopupPanel;
import de.braretix.onx.common.presentation.client.ui.OptionsWidget;
import de.braretix.onx.common.presentation.client.ui.components.MediaCaption;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.presentation.client.presenter.LikePresenter;
import de.braretix.onx.like.presentation.client.ui.LikeViewJoiner;
import de.braretix.onx.like.presentation.client.ui.LikeViewLink;
import de.braretix.onx.like.presentation.client.ui.RecentLikersView;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.i18n.WorkstreamMessages;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ContentDetailsWidget<T extends JCMediaContent<?>> extends Composite {

	@UiTemplate("templates/ContentDetailsWidget.ui.xml")
	interface ContentDetailsWidgetUiBinder extends UiBinder<HTMLPanel, ContentDetailsWidget<?>> {
	}

	private static final ContentDetailsWidgetUiBinder UIBINDER = GWT.create(ContentDetailsWidgetUiBinder.class);

	private static final BasicConstants BASIC_CONSTANTS = I18nMediator.BASIC_CONSTANTS;

	@UiField
	FlowPanel _actionContainer;
	@UiField
	JCIconOnlyAnchor _optionsAnchor;
	@UiField
	HTMLPanel _commentsContainer;
	@UiField
	CommentListWidget _commentListWidget;
	@UiField
	SimplePanel _editableContentPanel;
	@UiField
	SimplePanel _infoPanel;
	@UiField
	MediaCaption _title;
	@UiField
	JCButton _saveButton;
	@UiField
	LikeViewLink _likeView;
	@UiField
	RecentLikersView _recentLikersView;
	@UiField
	Anchor _commentLink;
	@UiField
	JCIconOnlyAnchor _commentIcon;
	@UiField
	Panel _commentLinkPanel;

	/**
	 * Filled by setContentTitle and setEditableContent in the constructor. createOptionsPopover,
	 * switchToEditMode and saveTags all read it, so it must be complete before
	 * createOptionsPopover runs.
	 */
	private final List<InPlaceEditable> _editables = new ArrayList<>();
	private final OptionsWidget _menu = new OptionsWidget();
	private final JCPopupPanel _menuPopupPanel = new JCPopupPanel(true);
	private final LikePresenter _likePresenter;
	private final OnSave _onSave;
	private final ClientFactory _clientFactory;

	/**
	 * Callback run after the save button has asked the editables to save. NOOP suits callers with
	 * nothing more to do.
	 */
	public interface OnSave {
		public static final OnSave NOOP = new OnSave() {
			@Override
			public void onSave() {
				// do nothing
			}
		};

		void onSave();
	}

	public ContentDetailsWidget(@Nonnull final T content, @Nonnull final InPlaceEditLabel title, @Nonnull final OnSave onSave,
			@Nonnull final EditableContentDetailsTypeSpecificWidget editableContent, @Nonnull final Widget info,
			@Nonnull final ClientFactory clientFactory) {
		// _clientFactory must be assigned before createAndBindUi, because the @UiFactory methods
		// that binding triggers for the comment list and recent likers read it.
		_onSave = onSave;
		_clientFactory = clientFactory;
		// Binding fills the @UiField fields, so no code below may run before it.
		initWidget(UIBINDER.createAndBindUi(this));

		_likePresenter = new LikePresenter(clientFactory, new LikeViewJoiner(_likeView, _recentLikersView));
		// The content's id is cast to ItemId, so the content passed here must carry an ItemId.
		_likePresenter.setId((ItemId) content.getId());

		_commentIcon.addStyleName("app-hover-color");
		// The comment link and icon are shown only when the content allows commenting. Clicking
		// either one reveals the comments container as a block and focuses the comment list. The
		// list is filled and the link panel shown in both cases.
		if (content.mayComment()) {
			final ClickHandler commentClickHandler = new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					_commentsContainer.getElement().getStyle().setDisplay(Style.Display.BLOCK);
					_commentListWidget.setFocus(true);
				}
			};
			_commentLink.addClickHandler(commentClickHandler);
			_commentIcon.addClickHandler(commentClickHandler);
			_commentLink.setVisible(true);
			_commentIcon.setVisible(true);
		} else {
			_commentLink.setVisible(false);
			_commentIcon.setVisible(false);
		}
		_commentListWidget.fillGUI(content);
		_commentLinkPanel.setVisible(true);

		final Image icon = new Image(ImageUrlUtil.getFullFileTypeImageUrl(content.getIconUrl()));
		setIcon(icon);
		setContentTitle(title);
		setSubtitle(content.getAuthor());
		setEditableContent(editableContent);
		_infoPanel.setWidget(info);
		// Called last, because whether the Edit link appears depends on the editables collected by
		// setContentTitle and setEditableContent just above.
		createOptionsPopover();
	}

	/**
	 * Returns true as soon as one collected editable reports it is editable; an empty list yields
	 * false.
	 */
	private boolean isEditable() {
		for (final InPlaceEditable editable : _editables) {
			if (editable.isEditable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With no editable part and no links added later, the menu stays empty and
	 * updateOptionsAnchorVisibility hides the anchor.
	 */
	private void createOptionsPopover() {
		if (isEditable()) {
			// The Edit link hides the popup and then switches all editables into edit mode.
			_menu.addLink(IconType.EDIT, BASIC_CONSTANTS.edit(), new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					_menuPopupPanel.hide();
					switchToEditMode();
				}
			});
		}

		// The anchor becomes an auto-hide partner, so a click on it is left to
		// toggleOptionsPopover instead of also counting as a click outside the popup.
		_menuPopupPanel.addAutoHidePartner(_optionsAnchor.getElement());
		updateOptionsAnchorVisibility();
	}

	/**
	 * Removes every link, including those added through addOptionsLink, then rebuilds only the
	 * Edit link from the current editables. Callers must re-add their own links afterwards.
	 */
	public void resetOptionsPopover() {
		clearOptionLinks();
		createOptionsPopover();
	}

	private void updateOptionsAnchorVisibility() {
		// For example, non-editable content with no added links has a link count of 0, so the
		// anchor is hidden.
		_optionsAnchor.setVisible(_menu.getLinkCount() > 0);
	}

	@Nonnull
	public JCNavWidget addOptionsLink(@Nonnull final IconType iconType, @Nonnull final String text,
			@Nullable final ClickHandler clickHandler) {
		final JCNavWidget link = _menu.addLink(iconType, text, clickHandler);
		// Each added link also closes the popup when clicked, on top of the caller's handler. The
		// overload below passes a null handler.
		link.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				_menuPopupPanel.hide();
			}
		});
		updateOptionsAnchorVisibility();
		return link;
	}

	@Nonnull
	public JCNavWidget addOptionsLink(@Nonnull final IconType iconType, @Nonnull final String text) {
		return addOptionsLink(iconType, text, null);
	}

	public void clearOptionLinks() {
		_menu.clearOptions();
		updateOptionsAnchorVisibility();
	}

	private void setIcon(@Nonnull final Image icon) {
		_title.setIcon(icon);
	}

	private void setContentTitle(@Nonnull final InPlaceEditLabel title) {
		// Registering the title as an editable makes it take part in edit mode and saving.
		_editables.add(title);
		_title.setCaption(title);
	}

	@UiHandler("_optionsAnchor")
	public void toggleOptionsPopover(@Nullable final ClickEvent event) {
		ShowPopupUtils.toggleRelativeTo(_menuPopupPanel, _menu, _optionsAnchor);
	}

	@UiHandler("_saveButton")
	public void saveTags(@Nullable final ClickEvent event) {
		// Only editables currently in edit mode save. The button then stays hidden until
		// switchToEditMode shows it again, and _onSave runs only after all editables have been
		// asked to save.
		for (final InPlaceEditable editable : _editables) {
			editable.saveIfInEditMode();
		}
		_saveButton.setVisible(false);
		_onSave.onSave();
	}

	@UiFactory
	@Nonnull
	public BasicConstants createBasicConstants() {
		return I18nMediator.BASIC_CONSTANTS;
	}

	@UiFactory
	@Nonnull
	public WorkstreamMessages createWorkstreamMessages() {
		return I18nMediator.WORKSTREAM_MSG;
	}

	@UiFactory
	@Nonnull
	public CommentListWidget createCommentListWidget() {
		// Reads _clientFactory, which is why the constructor assigns it before binding.
		return new CommentListWidget(2, false, _clientFactory);
	}

	@UiFactory
	@Nonnull
	RecentLikersView makeRecentLikersView() {
		return new RecentLikersView(_clientFactory);
	}

	private void switchToEditMode() {
		for (final InPlaceEditable editable : _editables) {
			editable.switchToEditMode();
		}
		// Shows the save button that saveTags hides again.
		_saveButton.setVisible(true);
	}

	public void setSubtitle(@Nullable final PersonTeaserModel authorModel) {
		// A null author yields an empty label, so the subtitle then reads only the "from" text.
		final Widget authorLink = authorModel == null ? new Label() : PersonUtil.profileLink(authorModel, _clientFactory,
				PersonUtil.PopupOption.WITH_POPUP);
		_title.setSubcaption(new InlineLabel(BASIC_CONSTANTS.from() + " "));
		_title.addSubcaption(authorLink);
	}

	private void setEditableContent(@Nonnull final EditableContentDetailsTypeSpecificWidget editableContent) {
		_editableContentPanel.setWidget(editableContent);
		// Adding the type-specific editables lets the Edit link, edit mode and saving cover them
		// alongside the title.
		_editables.addAll(editableContent.getEditables());
	}

	@Nonnull
	public JCIconOnlyAnchor getOptionsAnchor() {
		// Returns the bound anchor itself, so any visibility the caller sets on it can be
		// overridden by updateOptionsAnchorVisibility on the next link change.
		return _optionsAnchor;
	}

	public void setCommentsCustomInfo(@Nonnull final String customInfoDescription, @Nonnull final String customInfo) {
		// Both values are passed straight to the comment list.
		_commentListWidget.setCustomInfoDescription(customInfoDescription);
		_commentListWidget.setCustomInfo(customInfo);
	}
}
