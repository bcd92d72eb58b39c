/*
 * Builds the actions menu for an entity's search-result badge. It asks the server which actions
 * the current user may take on the badge's id, then shows a vertical-ellipsis anchor in an action
 * container and fills a nav list with one link per allowed action: membership or event links
 * first, then administrative, subscription and entity links. Clicking a link calls a client
 * service, and on success many links refresh the allowed actions, which rebuilds the list. The set
 * of allowed actions in `_may` is shared by all link builders, so it must be assigned before
 * `updateLinks` runs.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.model.Promise;
import de.braretix.onx.common.presentation.client.ui.components.JoinEntityCallback;
import de.braretix.onx.common.presentation.client.ui.components.JoinEntityEvent;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.client.ui.NameEntityAdminPopup;
import de.braretix.onx.container.presentation.shared.model.EventMembershipChangeResult;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class JCEntityBadgeActionPopupPanel extends JCPopupPanel {
	/**
	 * Style name added to the anchor when it is clicked and removed again by the close handler, so
	 * the anchor is marked only while the menu is shown.
	 */
	private static final String OPEN_STYLE = "open";
	private final ClientFactory _clientFactory;
	private final EntityMemberClientFactory _entityMemberClientFactory;
	private final EntitySearchResultBadgeModel _badge;
	private final NavList _content = new NavList();
	private final SimplePanel _actionContainer = new SimplePanel();
	private final EntityConstants _entityConstants;
	/**
	 * Stays null until a non-empty set of allowed actions first arrives, because it is created
	 * lazily by getActionAnchor; code that runs earlier must check for null.
	 */
	private JCIconOnlyAnchor _actionAnchor;
	/**
	 * Starts as an empty set, so the `contains` checks cannot fail before the server answers.
	 * After a response it holds whatever set the server or an event-membership result supplied.
	 */
	private Set<Action> _may = ImmutableSet.of();

	public JCEntityBadgeActionPopupPanel(@Nonnull final EntitySearchResultBadgeModel badge,
	    @Nonnull final ClientFactory clientFactory) {
		super(true);
		_badge = badge;
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(_badge.getType());
		_clientFactory = clientFactory;
		_entityMemberClientFactory = clientFactory.entityMemberClientFactory();
		add(_content);
		// The first fetch starts in the constructor. The action panel therefore shows a spinner at
		// once, and links appear only when the asynchronous answer arrives.
		updateAllowedActions();
		addCloseHandler(new CloseHandler<PopupPanel>() {

			@Override
			public void onClose(final CloseEvent<PopupPanel> event) {
				// The popup can close before any allowed actions have arrived, and at that point
				// no anchor exists yet.
				if (_actionAnchor != null) {
					_actionAnchor.removeStyleName(OPEN_STYLE);
				}
			}
		});
	}

	@Nonnull
	public SimplePanel getActionPanel() {
		// The caller embeds this container. Its content switches between a spinner, the ellipsis
		// anchor, or nothing, depending on the state of the last fetch.
		return _actionContainer;
	}

	@Nonnull
	private JCIconOnlyAnchor getActionAnchor() {
		// Lazy creation keeps one anchor for the life of the panel, so repeated refreshes do not
		// stack extra click handlers or auto-hide partners.
		if (_actionAnchor == null) {
			_actionAnchor = new JCIconOnlyAnchor();
			_actionAnchor.setIcon(IconType.ELLIPSIS_VERTICAL);
			_actionAnchor.setIconSize(IconSize.LARGE);
			_actionAnchor.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					// Passes this popup, its own content widget and the anchor to the toggle
					// helper; the anchor is marked open right after.
					ShowPopupUtils.toggleRelativeTo(JCEntityBadgeActionPopupPanel.this, getWidget(),
					    _actionAnchor);
					_actionAnchor.addStyleName(OPEN_STYLE);
				}
			});
			// Registering the anchor as an auto-hide partner of the GWT PopupPanel means a click
			// on the anchor does not count as an outside click. Without this, the anchor's own
			// click handler and auto-hide would both react to the same click.
			addAutoHidePartner(_actionAnchor.getElement());
		}
		return _actionAnchor;
	}

	private void updateLinks() {
		// Clearing first is what keeps a refresh from duplicating links, since every add method
		// only appends. The final order of links is workflow, administrative, subscription, then
		// entity actions.
		_content.clear();
		// Only MEMBER and EVENT workflows get membership-style links. Any other workflow still
		// gets the administrative, subscription and entity groups below.
		switch (_badge.getMemberWorkflow()) {
			case MEMBER:
				addMembershipActions();
				break;
			case EVENT:
				addEventActions();
				break;
			default:
				break;
		}
		addAdministrativeActions();
		addSubscriptionActions();
		addEntityActions();
	}

	private void updateAllowedActions() {
		// The spinner replaces whatever was shown, including the anchor, until the server answers.
		_actionContainer.setWidget(new WaitSpinner());
		EntityMediator.getInstance()
		    .getAllowedEntitySearchActions(
		        _badge.getId(),
		        new ErrorHandlingAsyncCallback<ImmutableSet<Action>>() {

			        @Override
			        public void handleSuccess(@Nullable final ImmutableSet<Action> result) {
				        // This overload stores the set and decides whether to show the anchor.
				        updateAllowedActions(result);
			        }
		        });
	}

	/**
	 * Shared by the server fetch and by the event-membership links, which pass the action set
	 * returned with their result and so skip a second round trip.
	 */
	private void updateAllowedActions(@Nullable final ImmutableSet<Action> allowedActions) {
		_may = allowedActions;
		// With nothing allowed, the anchor is removed from the container and the nav list is not
		// rebuilt.
		if (CollectionUtil.isEmpty(_may)) {
			_actionContainer.setWidget(null);
			return;
		}
		_actionContainer.setWidget(getActionAnchor());
		updateLinks();
	}

	private void addSubscriptionActions() {
		// One callback serves both subscription links. On success it closes the menu and fetches
		// fresh allowed actions, so the next menu offers the opposite choice.
		final AsyncCallback<SubscriptionStatus> callback =
		    new ErrorHandlingAsyncCallback<SubscriptionStatus>() {

			    @Override
			    public void handleSuccess(final SubscriptionStatus result) {
				    hide();
				    updateAllowedActions();
			    }
		    };
		// Each flag is checked independently, so if the server allows both actions, both links are
		// added.
		final boolean subscribeVisible = _may.contains(StaticItemAction.LIKE_SUBSCRIBE);
		final boolean unsubscribeVisible = _may.contains(StaticItemAction.UNLIKE_UNSUBSCRIBE);
		if (subscribeVisible) {
			addSubscribeLink(callback);
		}
		if (unsubscribeVisible) {
			addUnsubscribeLink(callback);
		}
	}

	private void addSubscribeLink(final @Nonnull AsyncCallback<SubscriptionStatus> callback) {
		final JCNavWidget subscribeLink = new JCNavWidget();
		subscribeLink.setIcon(IconType.THUMBS_UP);
		subscribeLink.setTextAndTitle(I18nMediator.LIKE.subscribe());
		subscribeLink.setVisible(true);
		subscribeLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				// The popup is not hidden here but only in the shared callback after success. The
				// cast requires the badge id to be an `ItemId` at runtime; any other id type
				// throws ClassCastException on click.
				_clientFactory.likeClientFactory()
				    .getClientService()
				    .setSubscriptionsState((ItemId) _badge.getId(), _badge.getType(),
				        SubscriptionState.SUBSCRIBED, callback);
			}
		});
		_content.add(subscribeLink);
	}

	private void addUnsubscribeLink(final @Nonnull AsyncCallback<SubscriptionStatus> callback) {
		final JCNavWidget unsubscribeLink = new JCNavWidget();
		unsubscribeLink.setIcon(IconType.REMOVE_SIGN);
		unsubscribeLink.setTextAndTitle(I18nMediator.LIKE.unsubscribe());
		unsubscribeLink.setVisible(true);
		unsubscribeLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				// Mirrors the subscribe link but requests UNSUBSCRIBED, sharing the same refresh
				// callback.
				_clientFactory.likeClientFactory()
				    .getClientService()
				    .setSubscriptionsState((ItemId) _badge.getId(), _badge.getType(),
				        SubscriptionState.UNSUBSCRIBED, callback);
			}
		});
		_content.add(unsubscribeLink);
	}

	private void addMembershipActions() {
		// Join and join-request are checked separately, so both links appear if both actions are
		// allowed.
		if (_may.contains(StaticEntityAction.ENTITY_JOIN)) {
			_content.add(createJoinEntityLink());
		}
		if (_may.contains(StaticEntityAction.ENTITY_JOIN_REQUEST)) {
			_content.add(createJoinRequestLink());
		}
		// Accepting an invitation takes precedence over leaving. If both ENTITY_ACCEPT_INVITE and
		// ENTITY_LEAVE are allowed, only the accept link is shown.
		if (_may.contains(StaticEntityAction.ENTITY_ACCEPT_INVITE)) {
			_content.add(createAcceptInvitationLink());
		} else if (_may.contains(StaticEntityAction.ENTITY_LEAVE)) {
			_content.add(createLeaveEntityLink());
		}
		if (_may.contains(StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST)) {
			_content.add(createRemoveJoinRequestLink());
		}
		if (_may.contains(StaticEntityAction.ENTITY_INVITE)) {
			_content.add(createInviteLink());
		}
	}

	private void addEventActions() {
		if (_may.contains(StaticEntityAction.EVENT_ATTEND)) {
			_content.add(createAttendEventLink());
		}
		if (_may.contains(StaticEntityAction.EVENT_DONT_ATTEND)) {
			_content.add(createDontAttendEventLink());
		}
		if (_may.contains(StaticEntityAction.EVENT_MAYBE_ATTEND)) {
			_content.add(createMaybeAttendEventLink());
		}
		// Unlike the membership workflow, the event workflow requires ENTITY_LEAVE before anything
		// is shown here. If an invitation is also pending, the link becomes reject-invitation
		// instead of leave; with ACCEPT_INVITE alone, no link is added.
		if (_may.contains(StaticEntityAction.ENTITY_LEAVE)) {
			if (_may.contains(StaticEntityAction.ENTITY_ACCEPT_INVITE)) {
				_content.add(createRejectInvitationLink());
			} else {
				_content.add(createLeaveEntityLink());
			}
		}
		// EVENT_INVITE reuses the same invite link that ENTITY_INVITE produces for memberships.
		if (_may.contains(StaticEntityAction.EVENT_INVITE)) {
			_content.add(createInviteLink());
		}
	}

	private void addAdministrativeActions() {
		if (_may.contains(StaticEntityAction.ENTITY_MAKE_ADMIN)) {
			_content.add(createMakeAdminLink());
		}
		if (_may.contains(StaticEntityAction.ENTITY_MAKE_COADMIN)) {
			_content.add(createMakeCoAdminLink());
		}
	}

	private void addEntityActions() {
		if (_may.contains(StaticEntityAction.ENTITY_RECOMMEND)) {
			_content.add(createRecommendLink());
		}
		// Read once while the list is built, so the archive link keeps this version even if the
		// badge's version changes later.
		final EntityVersionClientModel entityVersion = _badge.getVersion();
		// Both the permission and a non-null version are needed, because the click handler sends
		// the version's id to the archive call.
		if (_may.contains(StaticEntityAction.ENTITY_ARCHIVE) && entityVersion != null) {
			_content.add(createArchiveLink(entityVersion));
		}
	}

	@Nonnull
	private JCNavWidget createArchiveLink(final @Nonnull EntityVersionClientModel entityVersion) {
		final JCNavWidget archiveLink = new JCNavWidget();
		archiveLink.setIcon(IconType.HDD);
		archiveLink.setTextAndTitle(I18nMediator.ENTITY_VERSION_CONSTANTS.archive());
		archiveLink.setVisible(true);
		archiveLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				// The menu closes before the server call. The refresh in the callback then updates
				// the anchor and links for the archived state.
				hide();
				_clientFactory.entityVersionFactory()
				    .controller()
				    .archiveVersion(_badge.getId(), entityVersion.getId(),
				        new ErrorHandlingAsyncCallback<EntityVersionClientModel>() {

					        @Override
					        public void handleSuccess(final EntityVersionClientModel result) {
						        updateAllowedActions();
					        }
				        });
			}
		});
		return archiveLink;
	}

	@Nonnull
	private JCNavWidget createMakeCoAdminLink() {
		final JCNavWidget makeCoAdminLink = new JCNavWidget();
		makeCoAdminLink.setIcon(IconType.ASTERISK);
		makeCoAdminLink.setTextAndTitle(_entityConstants.makeCoAdmin());
		makeCoAdminLink.setVisible(true);
		makeCoAdminLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				// Unlike the admin link, this popup has no success hook here, so the allowed
				// actions are not refreshed after naming a co-admin.
				final NameEntityAdminPopup popup =
				    new NameEntityAdminPopup(NameEntityAdminPopup.AdminOrCoAdmin.COADMIN, _badge);
				popup.center();
				// The person pager is loaded after the popup is centred.
				popup.updatePersonPager();
			}
		});
		return makeCoAdminLink;
	}

	@Nonnull
	private JCNavWidget createMakeAdminLink() {
		final JCNavWidget makeAdminLink = new JCNavWidget();
		makeAdminLink.setIcon(IconType.TROPHY);
		makeAdminLink.setTextAndTitle(_entityConstants.makeAdmin());
		makeAdminLink.setVisible(true);
		makeAdminLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				// The anonymous subclass refreshes the allowed actions once an admin has been
				// named successfully.
				final NameEntityAdminPopup popup =
				    new NameEntityAdminPopup(NameEntityAdminPopup.AdminOrCoAdmin.ADMIN, _badge) {

					    @Override
					    protected void runOnSuccess() {
						    updateAllowedActions();
					    }
				    };
				popup.center();
				popup.updatePersonPager();
			}
		});
		return makeAdminLink;
	}

	@Nonnull
	private JCNavWidget createInviteLink() {
		final JCNavWidget inviteLink = new JCNavWidget();
		inviteLink.setIcon(IconType.PLUS);
		inviteLink.setTextAndTitle(_entityConstants.inviteToEntity());
		inviteLink.setVisible(true);
		inviteLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				// The invite presenter receives the badge with two null arguments and is shown
				// with an empty set.
				_clientFactory.entityRecommendationClientFactory().createEntityInvitePresenter(_badge, null, null)
				    .show(ImmutableSet.of());
			}
		});
		return inviteLink;
	}

	@Nonnull
	private JCNavWidget createRecommendLink() {
		final JCNavWidget recommendLink = new JCNavWidget();
		recommendLink.setIcon(IconType.HAND_RIGHT);
		recommendLink.setTextAndTitle(_entityConstants.recommend());
		recommendLink.setVisible(true);
		recommendLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				// The recommendation presenter is built from the badge alone; no refresh follows.
				_clientFactory.entityRecommendationClientFactory().createEntityRecommendationPresenter(_badge)
				    .show(ImmutableSet.of());
			}
		});
		return recommendLink;
	}

	@Nonnull
	private JCNavWidget createJoinEntityLink() {
		final JCNavWidget joinEntityLink = new JCNavWidget();
		joinEntityLink.setIcon(IconType.SIGNIN);
		joinEntityLink.setTextAndTitle(_entityConstants.joinEntity());
		joinEntityLink.setVisible(true);
		joinEntityLink.addClickHandler(getJoinEntityClickHandler(false));
		return joinEntityLink;
	}

	@Nonnull
	private JCNavWidget createJoinRequestLink() {
		final JCNavWidget joinRequestLink = new JCNavWidget();
		joinRequestLink.setIcon(IconType.SIGNIN);
		joinRequestLink.setTextAndTitle(_entityConstants.sendJoinRequest());
		joinRequestLink.setVisible(true);
		joinRequestLink.addClickHandler(getJoinEntityClickHandler(true));
		return joinRequestLink;
	}

	@Nonnull
	private ClickHandler getJoinEntityClickHandler(final boolean joinRequest) {
		return new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				_entityMemberClientFactory.clientService().joinEntity(_badge.getId(),
				    _badge.getType(),
				    new JoinEntityCallback<EntityInfo>(_clientFactory, joinRequest, _badge) {

					    @Override
					    protected void runAfter(final EntityInfo result) {
						    // A JoinEntityEvent is published only when the callback delivers a
						    // non-null result. The allowed actions are refreshed in either case.
						    if (result != null) {
							    _clientFactory.eventManager().handleEvent(new JoinEntityEvent(result));
						    }
						    updateAllowedActions();
					    }
				    });
			}
		};
	}

	@Nonnull
	private JCNavWidget createLeaveEntityLink() {
		final JCNavWidget leaveEntityLink = new JCNavWidget();
		leaveEntityLink.setIcon(IconType.SIGNOUT);
		leaveEntityLink.setTextAndTitle(_entityConstants.leaveEntity());
		leaveEntityLink.setVisible(true);
		// Leaving requires confirmation. The YES/NO popup's confirm handler performs the leave and
		// refreshes through leaveEntityCallback on success.
		leaveEntityLink.addClickHandler(e -> {
			hide();
			final ErrorHandlingAsyncCallback<Void> leaveEntityCallback =
			    new ErrorHandlingAsyncCallback<Void>() {

				    @Override
				    public void handleSuccess(final Void result) {
					    updateAllowedActions();
				    }
			    };
			ConfirmPopup.makeConfirmPopup(_entityConstants.realyWantToLeaveEntity(),
			    new DoLeaveEntityOrEventClickHandler(_badge, leaveEntityCallback), null,
			    ConfirmPopup.ButtonType.YES_NO).show();
		});
		return leaveEntityLink;
	}

	@Nonnull
	private JCNavWidget createRemoveJoinRequestLink() {
		final JCNavWidget removeJoinRequestLink = new JCNavWidget();
		removeJoinRequestLink.setIcon(IconType.SIGNOUT);
		removeJoinRequestLink.setTextAndTitle(_entityConstants.removeJoinEntityRequest());
		removeJoinRequestLink.setVisible(true);
		removeJoinRequestLink.addClickHandler(e -> {
			hide();
			// Uses the promise-based API rather than an AsyncCallback. The success step refreshes
			// and passes the result on, and failures go to the default error handler.
			_entityMemberClientFactory.clientService()
			    .deleteJoinRequest(_badge.getId(), _badge.getType())
			    .then(result -> {
				    updateAllowedActions();
				    return result;
			    }, Promise.DEFAULT_ERROR_HANDLER);
		});
		return removeJoinRequestLink;
	}

	@Nonnull
	private JCNavWidget createAcceptInvitationLink() {
		final JCNavWidget acceptInvitationLink = new JCNavWidget();
		acceptInvitationLink.setTextAndTitle(_entityConstants.acceptInvitationOption());
		acceptInvitationLink.setIcon(IconType.SIGNIN);
		acceptInvitationLink.setVisible(true);
		acceptInvitationLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				_entityMemberClientFactory.clientService().acceptInvitation(_badge.getId(),
				    _badge.getType(), new ErrorHandlingAsyncCallback<Void>() {

					    @Override
					    public void handleSuccess(final Void result) {
						    // The event is built from the badge itself, since the accept call
						    // returns no value.
						    _clientFactory.eventManager().handleEvent(new JoinEntityEvent(_badge));
						    updateAllowedActions();
					    }
				    });
			}
		});
		return acceptInvitationLink;
	}

	@Nonnull
	private JCNavWidget createRejectInvitationLink() {
		final JCNavWidget actionLink = new JCNavWidget();
		actionLink.setIcon(IconType.SIGNOUT);
		actionLink.setTextAndTitle(_entityConstants.rejectInvitationToEvent());
		actionLink.setVisible(true);
		actionLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				// SEARCH_BADGES selects which actions come back with the result. Those actions are
				// applied directly, without another fetch.
				_entityMemberClientFactory.clientService().rejectInvitation(_badge.getId(),
				    _badge.getType(), VisibleActionSet.SEARCH_BADGES,
				    new ErrorHandlingAsyncCallback<EventMembershipChangeResult>() {

					    @Override
					    public void handleSuccess(final EventMembershipChangeResult result) {
						    updateAllowedActions(result.getActions());
					    }
				    });
			}
		});
		return actionLink;
	}

	@Nonnull
	private JCNavWidget createAttendEventLink() {
		final JCNavWidget actionLink = new JCNavWidget();
		actionLink.setIcon(IconType.CHECK);
		actionLink.setTextAndTitle(_entityConstants.attendEvent());
		actionLink.setVisible(true);
		actionLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				// Like the other event links, the returned actions replace `_may` and rebuild the
				// list in one step.
				_entityMemberClientFactory.clientService().eventAttend(_badge.getId(),
				    _badge.getType(), VisibleActionSet.SEARCH_BADGES,
				    new ErrorHandlingAsyncCallback<EventMembershipChangeResult>() {

					    @Override
					    public void handleSuccess(final EventMembershipChangeResult result) {
						    updateAllowedActions(result.getActions());
					    }
				    });
			}
		});
		return actionLink;
	}

	@Nonnull
	private JCNavWidget createDontAttendEventLink() {
		final JCNavWidget actionLink = new JCNavWidget();
		actionLink.setIcon(IconType.REMOVE);
		actionLink.setTextAndTitle(_entityConstants.dontAttendEvent());
		actionLink.setVisible(true);
		actionLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				// The returned action set may now include attend or maybe instead of don't-attend,
				// and the rebuilt list reflects that.
				_entityMemberClientFactory.clientService().eventDontAttend(_badge.getId(),
				    _badge.getType(), VisibleActionSet.SEARCH_BADGES,
				    new ErrorHandlingAsyncCallback<EventMembershipChangeResult>() {

					    @Override
					    public void handleSuccess(final EventMembershipChangeResult result) {
						    updateAllowedActions(result.getActions());
					    }
				    });
			}
		});
		return actionLink;
	}

	@Nonnull
	private JCNavWidget createMaybeAttendEventLink() {
		final JCNavWidget actionLink = new JCNavWidget();
		actionLink.setIcon(IconType.QUESTION_SIGN);
		actionLink.setTextAndTitle(_entityConstants.maybeAttendEvent());
		actionLink.setVisible(true);
		actionLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				hide();
				// Same flow as the attend links, with the maybe-attend service call.
				_entityMemberClientFactory.clientService().eventMaybeAttend(_badge.getId(),
				    _badge.getType(), VisibleActionSet.SEARCH_BADGES,
				    new ErrorHandlingAsyncCallback<EventMembershipChangeResult>() {

					    @Override
					    public void handleSuccess(final EventMembershipChangeResult result) {
						    updateAllowedActions(result.getActions());
					    }
				    });
			}
		});
		return actionLink;
	}

	public boolean hasActions() {
		// Counts the links currently built. This is false before the first response arrives and
		// when no allowed action matched any link builder.
		return _content.getWidgetCount() > 0;
	}
}
