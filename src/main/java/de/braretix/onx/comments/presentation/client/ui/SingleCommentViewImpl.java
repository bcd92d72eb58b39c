/*
 * Renders one comment from a UiBinder template and forwards edit and delete clicks to the
 * presenter; delete first passes through a confirmation popup. Setters fill the author link and
 * image, the expandable text, the relative posting time, the edit marker and the custom info, and
 * toggle the edit and delete links. Each setter that can change the footer, including like updates
 * routed through a wrapper, recomputes which visible footer child counts as first, so that child
 * alone loses the "comment-footer-element-not-first" style. The recomputation runs only while
 * attached, and onLoad runs it once on attach.
 */
package de.braretix.onx.comments.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.presentation.ui.SpanPanel;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.ExpandablePanel;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientRelativeDateUtil;
import de.braretix.onx.common.presentation.client.LoginPopupClickHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.like.presentation.client.ui.LikeView;
import de.braretix.onx.like.presentation.client.ui.LikeViewLink;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A single comment.
 */
@ParametersAreNonnullByDefault
public class SingleCommentViewImpl extends Composite implements SingleCommentView {

  /**
   * GWT.create generates the binder implementation for the template named on the interface below.
   */
  private static final SingleCommentWidgetUiBinder BINDER = GWT.create(SingleCommentWidgetUiBinder.class);

  @UiField
  SimplePanel _profileImageContainer;
  @UiField
  SimplePanel _profileName;
  @UiField
  SimplePanel _text;
  @UiField
  InlineLabel _postedAt;
  @UiField
  InlineLabel _editedAt;
  @UiField
  InlineLabel _customInfo;
  @UiField
  LikeViewLink _likeView;
  @UiField
  SpanPanel _deleteLinkPanel;
  @UiField
  SpanPanel _editLinkPanel;
  @UiField
  FlowPanel _commentFooter;

  private final ClientFactory _clientFactory;

  private final Presenter _presenter;

  /**
   * Wraps the bound like link so that like status updates and the wait icon also refresh footer
   * styling. The UiField is read only when a method is called, which is after binding.
   */
  private final LikeView _likeViewWrapper = new LikeView() {
    @Override
    public void setPresenter(final Presenter presenter) {
      _likeView.setPresenter(presenter);
    }

    @Override
    public void setLikeStatus(final LikeStatus likeStatus) {
      _likeView.setLikeStatus(likeStatus);
      updateCommentFooterChildStyleNames();
    }

    @Override
    public void showWaitIcon() {
      _likeView.showWaitIcon();
      updateCommentFooterChildStyleNames();
    }
  };

  public SingleCommentViewImpl(final ClientFactory clientFactory, final Presenter presenter) {
    _clientFactory = clientFactory;
    _presenter = presenter;

    // The UiFields stay null until this binding runs, so it must come before any setter call.
    initWidget(BINDER.createAndBindUi(this));
  }

  @Override
  public void setText(final String text, final int maxDisplayLength) {
    // Null text becomes empty, and the show-entire and collapse labels come from the workstream
    // message bundle.
    _text.setWidget(new ExpandablePanel(ClientStringUtil.nullToEmpty(text), maxDisplayLength,
        I18nMediator.WORKSTREAM.showEntireMessage(), I18nMediator.WORKSTREAM.collapseMessage(), null, "app-color",
        ExpandablePanel.PanelType.INLINE));
  }

  @Override
  public void setPostedAt(final Date postedAt) {
    _postedAt.setText(ClientRelativeDateUtil.INSTANCE.getRelativeTime(postedAt));
    // The relative time is the visible text; the full formatted date and time is the hover title.
    _postedAt.setTitle(_clientFactory.dateFormatter().formatDateTime(postedAt));
  }

  @Override
  public void setAuthor(final PersonTeaserModel author) {
    // Without an author the name slot is cleared, but an image is still shown, built from a null
    // logo.
    _profileName.setWidget(author != null
        ? PersonUtil.profileInlineLink(author, _clientFactory, PersonUtil.PopupOption.WITH_POPUP) : null);

    final Image profileImage = new Image(ImageUrlUtil.getFullXSmallUserImageUrl(author != null ? author.getLogo() : null));
    _profileImageContainer.setWidget(profileImage);

    if (author != null) {
      final PersonId authorId = author.getId();
      // Only authors who have an id, are visible and are not deleted get a clickable image that
      // opens their profile, plus a profile popup.
      if (authorId != null && author.isVisible() && !author.isDeleted()) {
        final String token = ReactProfileComponent.token(authorId);
        // The history handler for the profile token is wrapped in a login popup click handler
        // before it is attached.
        final ClickHandler clickHandler = LoginPopupClickHandler.createWrappedClickHandler(
            _clientFactory.historyManager().createNewItemHandler(token));
        profileImage.addClickHandler(clickHandler);
        profileImage.addStyleName("clickable");

        PersonUtil.createProfilePopup(author, _clientFactory, profileImage, false);
      }
    }
  }

  @UiHandler("_deleteLink")
  void onDelete(final ClickEvent e) {
    // The presenter is called only when the user confirms in the popup; dismissing it does
    // nothing.
    ConfirmPopup.makeConfirmPopup(I18nMediator.COMMENTS.sureToDelete(), new ClickHandler() {
      @Override
      public void onClick(final ClickEvent confirmEvent) {
        _presenter.onDelete();
      }
    }).show();
  }

  @UiHandler("_editLink")
  void onEdit(final ClickEvent e) {
    _presenter.onEdit();
  }

  @Override
  public void setCustomInfoDescription(final String description) {
    // Null hides the custom info label; any non-null string, even an empty one, shows it.
    final boolean descriptionVisible = description != null;
    _customInfo.setVisible(descriptionVisible);
    _customInfo.setText(description);

    updateCommentFooterChildStyleNames();
  }

  @Override
  public void setEditAllowed(final boolean editAllowed) {
    _editLinkPanel.setVisible(editAllowed);

    updateCommentFooterChildStyleNames();
  }

  @Override
  public void setDeleteAllowed(final boolean deleteAllowed) {
    _deleteLinkPanel.setVisible(deleteAllowed);

    updateCommentFooterChildStyleNames();
  }

  @Override
  public void setEditedAt(final Date editedAt) {
    final boolean editedAtVisible = editedAt != null;
    _editedAt.setVisible(editedAtVisible);
    // Only visibility and the hover title change here; the label's text is left as it is.
    _editedAt.setTitle(editedAtVisible ? _clientFactory.dateFormatter().formatDateTime(editedAt) : null);

    updateCommentFooterChildStyleNames();
  }

  @Override
  protected void onLoad() {
    super.onLoad();

    // Footer style names are only computed while attached.
    updateCommentFooterChildStyleNames();
  }

  private void updateCommentFooterChildStyleNames() {
    if (!isAttached()) {
      return;
    }

    // found counts the visible attached children seen so far, so it stays at 1 from the first such
    // child until the next visible one.
    int found = 0;
    for (final Widget w : _commentFooter) {
      if (w.isVisible() && w.isAttached()) {
        found++;
      }
      // Take footer children hidden customInfo, visible postedAt and visible editedAt. customInfo
      // has found 0 and gets the style, postedAt has found 1 and loses it, and editedAt has found
      // 2 and gets it. Hidden children before the first visible one also get the style, which has
      // no visible effect.
      w.setStyleName("comment-footer-element-not-first", found != 1);
    }
  }

  @Override
  public LikeView likeView() {
    return _likeViewWrapper;
  }

  @UiTemplate("templates/SingleCommentViewImpl.ui.xml")
  interface SingleCommentWidgetUiBinder extends UiBinder<HTMLPanel, SingleCommentViewImpl> {

  }
}
