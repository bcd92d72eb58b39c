/*
 * GWT widget that lists one parent item's comments, with an optional composer for new ones and a
 * link to load the rest. fillGUI(parent) fetches up to maxCommentsShown comments through
 * CommentsMediator, and the success callback rebuilds every row via fillGUI(list, mode, parent).
 * Adding or deleting a comment goes through the RPC proxy, and on success a CommentsChangedEvent
 * is broadcast. Every loaded widget showing the same parent, the sender included, re-renders from
 * that event's list. _commentsCurrentlyShown is the limit sent back to the server, so a refreshed
 * list keeps its length after an add or a delete.
 */
package de.braretix.onx.comments.presentation.client.ui;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.user.client.ui.MessageComposerPresenter;
import de.braretix.gwt.user.client.ui.MessageComposerWidgetView;
import de.braretix.onx.comments.presentation.client.CommentsMediator;
import de.braretix.onx.comments.presentation.client.events.CommentsChangedEvent;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.comments.shared.model.HasComments;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

public class CommentListWidget extends Composite {

	@UiTemplate("templates/CommentListWidget.ui.xml")
	interface CommentListWidgetUiBinder extends
	UiBinder<HTMLPanel, CommentListWidget> {
	}

	/**
	 * The two templates differ only in file; the constructor picks one by newestFirst.
	 */
	@UiTemplate("templates/CommentListWidgetNewestFirst.ui.xml")
	interface CommentListWidgetNewestFirstUiBinder extends
	UiBinder<HTMLPanel, CommentListWidget> {
	}

	private static final CommentListWidgetUiBinder NORMAL_BINDER = GWT
			.create(CommentListWidgetUiBinder.class);

	private static final CommentListWidgetNewestFirstUiBinder NEWEST_FIRST_BINDER = GWT
			.create(CommentListWidgetNewestFirstUiBinder.class);

	@UiField
	HTMLPanel _container;

	@UiField
	FlowPanel _comments;

	@UiField
	SimplePanel _composerPanel;

	@UiField
	DivElement _errors;

	@UiField
	DivElement _moreCommentsContainer;

	@UiField
	Anchor _moreCommentsLink;

	@UiField
	WaitSpinner _waitIcon;

	/**
	 * Null whenever the parent may not comment; setFocus depends on that.
	 */
	private MessageComposerPresenter<?> _composer = null;

	/**
	 * Chooses the template and is sent with every fetch, add and delete, so the server orders the
	 * list the way the template expects.
	 */
	private final boolean _newestFirst;

	/**
	 * Limit for the first fetch only; the "further comments" link fetches with Integer.MAX_VALUE
	 * instead.
	 */
	private final int _maxCommentsShown;

	private final EventManager.EventManagerHelper _eventManagerHelper;

	/**
	 * Read when each row presenter is built, so a change shows only after the next fillGUI
	 * rebuilds the rows.
	 */
	private String _customInfoDescription;

	/**
	 * Limit sent with add and delete requests. Add raises it by one and delete lowers it by one
	 * before the request. Each fillGUI resets it from the list received.
	 */
	private int _commentsCurrentlyShown = 0;

	/**
	 * Null until the first fetch or fill; the event listener and the composer's getParentId read
	 * it.
	 */
	private HasComments _parent;

	private final ClientFactory _clientFactory;

	/**
	 * Sent with every new comment.
	 */
	private String _customInfo;
	/**
	 * SHOW_INIT_OR_EXTEND counts the comments received; SHOW_ALL counts the parent's total.
	 */
	public enum ListUpdateMode {
		SHOW_INIT_OR_EXTEND, SHOW_ALL
	}

	public CommentListWidget(final int maxCommentsShown,
			final boolean newestFirst, @Nonnull final ClientFactory clientFactory) {
		_maxCommentsShown = maxCommentsShown;
		_newestFirst = newestFirst;
		_clientFactory = clientFactory;
		_eventManagerHelper = new EventManager.EventManagerHelper(
				_clientFactory.eventManager());

		// The binder must be chosen before initWidget, because createAndBindUi fills the @UiField
		// members.
		final UiBinder<HTMLPanel, CommentListWidget> binder = newestFirst ? NEWEST_FIRST_BINDER
				: NORMAL_BINDER;
				initWidget(binder.createAndBindUi(this));
	}

	private void addComment(@Nonnull final GenericComment comment,
			final boolean atTop) {
		// Anonymous subclass. The instance initializer runs after SingleCommentPresenter's
		// constructor, so the comment is shown as soon as the row exists.
		final SingleCommentPresenter presenter = new SingleCommentPresenter(
				_clientFactory, _customInfoDescription) {

			{ // initializer
				showComment(comment);
			}

			@Override
			protected void onDelete(final GenericComment c) {
				// Lowered before the request: with 6 shown, the delete asks for 5 back.
				decreaseCommentsCurrentlyShown();
				_clientFactory.commentClientFactory().controller().deleteComment(c.getId(),
						getCommentsCurrentlyShown(), _newestFirst,
						new ErrorHandlingAsyncCallback<ListAndCount<GenericComment>>() {

							@Override
							public void handleSuccess(final ListAndCount<GenericComment> result) {
								// The result is broadcast instead of rendered here; the onLoad
								// listener then refills this widget and any other showing the same
								// parent.
								_clientFactory.eventManager().handleEvent(new CommentsChangedEvent(c.getParentId(), result));
							}

						});
			}

		};

		// fillGUI only ever passes false, so rows keep the server's order.
		if (atTop) {
			_comments.insert(presenter.getView(), 0);
		} else {
			_comments.add(presenter.getView());
		}
	}

	/**
	 * Starts a request to fetch the comments of the given parent from the server.
	 * 
	 * @param parent
	 * @param limit
	 * @param updateAction
	 */
	private void fetchComments(@Nonnull final HasComments parent, final int limit, final ListUpdateMode updateAction) {
		// Set before the request, so events arriving during the fetch are matched against the new
		// parent.
		_parent = parent;

		CommentsMediator.getInstance().getCommentsByParentId(parent.getCommentParentId(), limit, _newestFirst,
				new AsyncCallback<ListAndCount<GenericComment>>() {

			@Override
			public void onFailure(final Throwable caught) {
				// Not being logged in shows no message in the widget.
				if (! (caught instanceof NotLoggedInException)) {
					displayError(I18nMediator.COMMENTS.errorFetchingComments());
				}
			}

			@Override
			public void onSuccess(final ListAndCount<GenericComment> comments) {
				// Passes the parent captured for this request, not the current _parent field.
				fillGUI(comments, updateAction, parent);
			}

		}
				);
	}

	/**
	 * Shows an error message.
	 * 
	 * @param message
	 */
	private void displayError(final String message) {
		_errors.getStyle().setDisplay(Style.Display.BLOCK);
		// setInnerText, so the message is shown as text and never parsed as HTML.
		_errors.setInnerText(message);
	}

	/**
	 * Sets the width of the inner container.
	 * 
	 * @param width
	 */
	@Override
	public void setWidth(final String width) {
		// Applies to the template's _container panel instead of the Composite's default target.
		_container.setWidth(width);
	}

	/**
	 * fill GUI with the passed list of comments and optionally create a link to
	 * further comments
	 */
	public void fillGUI(@Nonnull final ListAndCount<GenericComment> comments,
			final ListUpdateMode updateAction, @Nonnull final HasComments parent) {
		_parent = parent;

		// Every fill rebuilds all rows from scratch.
		_comments.clear();
		// Switching on a null mode throws a NullPointerException.
		switch (updateAction) {
		case SHOW_INIT_OR_EXTEND:
			setCommentsCurrentlyShown(comments.size());
			break;
		case SHOW_ALL:
			// After a MAX_VALUE fetch the list is complete, so this equals the number of rows
			// shown.
			setCommentsCurrentlyShown(comments.getMaxCount());
			break;
		default:
			// nothing to do
		}

		// The link and errors are hidden first and shown again below only when needed.
		_moreCommentsContainer.getStyle().setDisplay(Style.Display.NONE);
		_errors.getStyle().setDisplay(Style.Display.NONE);

		// The composer is rebuilt on each fill, and setWidget replaces the old one, so any text
		// typed into it is lost.
		if (parent.mayComment()) {
			createCommentComposer();
		} else {
			_composer = null;
			_composerPanel.setWidget(null);
		}
		for (final GenericComment comment : comments) {
			addComment(comment, false);
		}

		// Example: 5 comments received out of 12 gives a link for 7 further comments.
		if (comments.size() < comments.getMaxCount()) {
			_moreCommentsLink.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					// The spinner stays visible until the SHOW_ALL fill hides it at the end of
					// fillGUI.
					_waitIcon.setVisible(true);
					fetchComments(parent, Integer.MAX_VALUE,
							ListUpdateMode.SHOW_ALL);
				}
			});
			final int furtherComments = comments.getMaxCount() - comments.size();
			_moreCommentsLink.setText(I18nMediator.COMMENTS_MESSAGES
					.showFurtherComments(furtherComments));
			_moreCommentsContainer.getStyle().setDisplay(Style.Display.BLOCK);
		}

		// Runs at the end of every fill, so the spinner shown by the link is hidden once all
		// comments arrive.
		_waitIcon.setVisible(false);
	}

	/**
	 * fetches the comments of the given parent and fills the GUI with them
	 * 
	 * @param parent
	 */
	public void fillGUI(final HasComments parent) {
		// Initial load, limited to the number given at construction.
		fetchComments(parent, _maxCommentsShown,
				ListUpdateMode.SHOW_INIT_OR_EXTEND);
	}

	public void setCustomInfoDescription(final String description) {
		_customInfoDescription = description;
	}

	public void setCustomInfo(final String customInfo) {
		_customInfo = customInfo;
	}

	public void setFocus(final boolean focused) {
		if (_composer != null) {
			// A parent without comment rights has no composer, so focus calls do nothing.
			_composer.setFocus(focused);
		}
	}

	/**
	 * creates the comment composer on top for writing a new message.
	 */
	private void createCommentComposer() {
		final MessageComposerWidgetView composerView = _clientFactory
				.commonClientFactory().messageComposerView(
						I18nMediator.COMMENTS.writeAComment());

		_composer = new MessageComposerPresenter<ListAndCount<GenericComment>>(
				_clientFactory, new MessageComposerPresenter.ParentPresenter<ListAndCount<GenericComment>>() {

			@Override
			public void onSubmit(final String text, final AsyncCallback<ListAndCount<GenericComment>> callback) {
				// Raised before the request: with 5 shown, the server is asked for 6, so the new
				// comment fits the returned list.
				increaseCommentsCurrentlyShown();
				_clientFactory.commentClientFactory().controller().addComment(text, _customInfo, getParentId(), getCommentsCurrentlyShown(),
						_newestFirst, callback);
			}

			@Nonnull
			private ItemId getParentId() {
				// Reads _parent at submit time, so the comment goes to the parent shown now, not
				// the one present when the composer was built.
				return _parent.getCommentParentId();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onSubmitFailure() {
			}

			@Override
			public void onSubmitSuccess(final ListAndCount<GenericComment> result) {
				final ItemId parentId = getParentId();
				// The composer does not render its own result; the event refills the list.
				_clientFactory.eventManager().handleEvent(new CommentsChangedEvent(parentId, result));
			}

		}, composerView);
		_composer.setAutoHideSubmitPanel(true);
		// The empty string is forbidden, so an empty comment is never submitted.
		_composer.setForbiddenTexts(ImmutableSet.of(""));
		_composer.setSubmitButtonText(I18nMediator.COMMENTS.comment());
		_composerPanel.setWidget(composerView);
	}

	@Override
	protected void onLoad() {
		super.onLoad();

		// Registered on every load and removed on unload, so a detached widget stops refilling
		// itself.
		_eventManagerHelper.registerListener(CommentsChangedEvent.class,
				new EventListener<CommentsChangedEvent>() {

			@Override
			public void handleEvent(final CommentsChangedEvent event) {
				final ListAndCount<GenericComment> updatedList = event.getUpdatedList();

				// Events arriving before the first fill, or for another parent, are ignored.
				if (_parent != null && event.getParentId()
						.equals(_parent.getCommentParentId())) {
					// Resets the count to the returned list's size, which then replaces the
					// optimistic increment or decrement.
					fillGUI(updatedList, ListUpdateMode.SHOW_INIT_OR_EXTEND,
							_parent);
				}
			}
		});
	}

	@Override
	protected void onUnload() {
		super.onUnload();

		// Removes every listener registered through this helper, the onLoad one included.
		_eventManagerHelper.onUnloadRemoveHandlersFromManager();
	}

	private void increaseCommentsCurrentlyShown() {
		_commentsCurrentlyShown++;
	}

	private void decreaseCommentsCurrentlyShown() {
		_commentsCurrentlyShown--;
	}

	private int getCommentsCurrentlyShown() {
		return _commentsCurrentlyShown;
	}

	private void setCommentsCurrentlyShown(final int commentsShown) {
		_commentsCurrentlyShown = commentsShown;
	}

	public void clear() {
		// Only the rows and the count are reset. _parent, the composer and the link stay, so a
		// later CommentsChangedEvent for the same parent refills the list.
		_commentsCurrentlyShown = 0;
		_comments.clear();
	}
}
