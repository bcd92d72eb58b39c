/*
 * Exposes entity operations to page JavaScript as functions on one JavaScriptObject, built once
 * into INSTANCE, whose init method binds each property to a static Java method. Each entry point
 * takes plain strings from JavaScript and parses them into ids or actions. If parsing fails, it
 * logs the error, rejects the promise or closes the handler, and stops there. Valid input goes
 * through the ClientFactory's controllers, mediators and services asynchronously. The
 * ErrorHandlingAsyncCallback results then open popups, fire client events or navigate. The version
 * action chains two calls: review data first, then, depending on the status, either the current
 * version for the release popup or the review state presenter.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.account.presentation.ui.PersonalStartPageHandler;
import com.ellebex.toro.client.Toro;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.base.Enums;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.gwt.user.client.ui.CopyToClipboardIcon;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.model.JsPromise;
import de.braretix.onx.common.presentation.client.model.Promise;
import de.braretix.onx.common.presentation.client.ui.components.EntityReleaseProcessPopup;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.presenter.EntityReleaseStatePopupPresenter;
import de.braretix.onx.container.presentation.client.ui.WriteMessageToEntityMembersWidget;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.DeleteEntityReferenceException;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.db.EmailModel;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class GwtToJsEntityApi extends JavaScriptObject {
	/**
	 * Class initialisation runs create before CLIENT_FACTORY is assigned. This is harmless because
	 * init only binds functions, and the bound static methods read CLIENT_FACTORY only when
	 * JavaScript calls them.
	 */
	public static final GwtToJsEntityApi INSTANCE = create();

	private static final ClientFactory CLIENT_FACTORY = ClientFactoryImpl.INSTANCE;

	protected GwtToJsEntityApi() {
		// must have a protected or public constructor for JSNI and JS-JSNI
	}

	/**
	 * Tries to convert the given string into a {@link StaticEntityAction} or a {@link StaticAction}.
	 *
	 * @param action string to convert
	 * @return the action if there's a match, otherwise {@code null}
	 */
	@CheckForNull
	private static Action parseEntityOptionsAction(final String action) {
		// StaticEntityAction is checked before StaticAction, so a name present in both resolves to
		// the entity action. For example, "ENTITY_DELETE" yields StaticEntityAction.ENTITY_DELETE.
		// Enums.getIfPresent returns absent for an unknown name instead of throwing.
		Optional<StaticEntityAction> staticEntityAction = Enums.getIfPresent(StaticEntityAction.class, action);
		if (staticEntityAction.isPresent()) {
			return staticEntityAction.get();
		}

		Optional<StaticAction> staticAction = Enums.getIfPresent(StaticAction.class, action);
		if (staticAction.isPresent()) {
			return staticAction.get();
		}

		return null;
	}

	/**
	 * Creates a token to compare entity versions.
	 *
	 * @param entityId string of target entity under consideration.
	 * @return the history token, or {@code null} if the entity id is invalid
	 */
	@CheckForNull
	public static String getVersionCompareHistoryToken(final String entityId) {
		EntityId id = EntityId.parse(entityId);

		// An unparsable id is only logged, and JavaScript receives null as the token.
		if (id == null) {
			LoggingUtil.error("GwtToJsEntityApi", "EntityId not defined or invalid.");
			return null;
		}

		return CLIENT_FACTORY.historyManager().createHistoryItem(HistoryToken.ENTITY_VERSION_COMPARE, id);
	}

	/**
	 * Builds the callback for the second step of the version action, after the entity's current
	 * version has been fetched.
	 */
	@Nonnull
	private static AsyncCallback<EntityVersionClientModel> getStartReleasePopupCallback(
			final EntityVersionId entityVersionId, final EntityVersionReviewData reviewData,
			final ReviewsView.PopupClosedCallback closeHandler) {
		return new ErrorHandlingAsyncCallback<EntityVersionClientModel>() {
			@Override
			public void handleSuccess(final EntityVersionClientModel currentVersion) {
				// The release process popup opens only when the fetched current version is the one
				// the action was requested for. Otherwise the close handler is told the step did
				// not succeed, which refreshes the page.
				if (entityVersionId.equals(currentVersion.getId())) {
					EntityReleaseProcessPopup popup = new EntityReleaseProcessPopup(currentVersion,
							reviewData.getToReview().getType(), reviewData.getToReview().getTimeZone(),
							reviewData.getExpirationDateLastPublishedVersion(), reviewData.mayReview(),
							reviewData.getMaxDaysAsActiveVersion(), CLIENT_FACTORY, closeHandler);
					popup.center();
				} else {
					closeHandler.onClose(false);
				}
			}
		};
	}

	/**
	 * Builds the callback for the first step of the version action. It chooses the next UI from
	 * the version status in the review data.
	 */
	@Nonnull
	private static AsyncCallback<EntityVersionReviewData> getNextReviewStepCallback(
			final EntityVersionId entityVersionId, final ReviewsView.PopupClosedCallback closeHandler) {
		return new ErrorHandlingAsyncCallback<EntityVersionReviewData>() {
			@Override
			public void handleSuccess(final EntityVersionReviewData reviewData) {
				// an unknown status just closes the popup
				ReleaseProcessStatus staticStatus = ReleaseProcessStatus.fromStatusIfExists(reviewData
						.getVersionStatus());
				// A status string that matches no ReleaseProcessStatus closes with false right
				// away, so the page is still refreshed.
				if (staticStatus == null) {
					closeHandler.onClose(false);
					return;
				}
				switch (staticStatus) {
				case ARCHIVED:
				case DECLINED:
				case RELEASED:
				case PUBLISHED:
				// Each of these settled or draft states fetches the entity's current version. The
				// result then goes to the start-release callback, which compares it against the
				// requested version id.
				case DRAFT:
					CLIENT_FACTORY
							.entityVersionFactory()
							.controller()
							.getCurrentEntityVersion(
									reviewData.getToReview().getId(),
									getStartReleasePopupCallback(entityVersionId, reviewData, closeHandler));
					break;

				case IN_REVIEW:
					// A version under review shows the review state presenter, which receives the
					// same close handler.
					EntityReleaseStatePopupPresenter presenter = new EntityReleaseStatePopupPresenter(
							CLIENT_FACTORY.entityVersionFactory(), CLIENT_FACTORY.dateFormatter(), reviewData,
							closeHandler);
					presenter.show();
					break;
				// Any other known status does nothing and never calls the close handler, so the
				// page is not refreshed in that case.
				default:
					// nothing to do here...
					break;
				}
			}
		};
	}

	public static void handleEntityVersionAction(final String entityVersionIdString) {
		EntityVersionId entityVersionId = EntityVersionId.parse(entityVersionIdString);
		// The close handler ignores the success flag and always refreshes the current history
		// token. The page therefore re-renders whether the popup finished, was skipped or never
		// opened.
		ReviewsView.PopupClosedCallback closeHandler = (final boolean success) -> {
			CLIENT_FACTORY.historyManager().refreshCurrentToken();
		};

		if (entityVersionId != null) {
			CLIENT_FACTORY
					.entityVersionFactory()
					.controller()
					.getVersionReviewData(entityVersionId,
							getNextReviewStepCallback(entityVersionId, closeHandler));
		} else {
			// An unparsable version id triggers the refresh immediately, without any server call.
			closeHandler.onClose(false);
		}
	}

	public static void handleEntityOptionAction(final String entityId, final String action) {
		EntityId id = EntityId.parse(entityId);

		// Both the entity id and the action are checked before the entity details are loaded. Each
		// failure only logs and returns.
		if (id == null) {
			LoggingUtil.error("GwtToJsEntityApi", "EntityId not defined or invalid.");
			return;
		}

		Action parsedAction = parseEntityOptionsAction(action);

		if (parsedAction == null) {
			LoggingUtil.error("GwtToJsEntityApi", "Action '" + action + "' unknown.");
			return;
		}

		// The details are loaded first because every handler needs the full EntityDetails. The
		// boolean from handleAction is discarded, and the entity is passed on unchanged. An action
		// parsed as a StaticAction passes validation here, but handleAction returns false for it,
		// so nothing visible happens.
		CLIENT_FACTORY.entityFactory().mediator().getDetailsById(id).then((entity) -> {
			handleAction(entity, parsedAction);
			return entity;
		}, Promise.DEFAULT_ERROR_HANDLER);
	}

	private static void showDeleteEntityConfirmPopup(final EntityDetails entity) {
		final EntityConstants entityConstants = CLIENT_FACTORY.entityFactory().entityConstants(entity.getType());
		ConfirmPopup.makeConfirmPopup(entityConstants.realyWantToDeleteEntity(), new ClickHandler() {
			@Override
			public void onClick(final ClickEvent clickEvent) {
				final EntityId entityId = entity.getId();
				// The loading dialog is hidden on both the success and failure paths.
				LoadingDialog dialog = new LoadingDialog();
				dialog.show();
				EntityMediator.getInstance().deleteEntity(entityId, new ErrorHandlingAsyncCallback<Void>() {
					@Override
					public void handleSuccess(final Void result) {
						// On success, the deletion event is fired first so listeners can react.
						// The view then navigates to the personal start page.
						CLIENT_FACTORY.eventManager().handleEvent(
								new EntityDeletedOrMemberRoleChangedEvent(entityId, entity.getType(), true));
						History.newItem(PersonalStartPageHandler.token());
						EntityMediator entityMediator = EntityMediator.getInstance();
						// The deleted entity may be the one supplying the current layout or the
						// current entity. In either case the default entity style is restored so
						// its styling does not persist.
						if (entityId.equals(entityMediator.getCurrentLayoutEntityId())
								|| entityId.equals(entityMediator.getCurrentEntityId())) {
							Toro.switchToDefaultEntityStyle();
						}
						dialog.hide();
					}

					@Override
					public void handleFailure(final Throwable cause) {
						dialog.hide();
						// Reference errors get their own popup. Any other failure falls back to
						// the default error handling in super.
						if (!handleDeleteEntityError(entityConstants, cause)) {
							super.handleFailure(cause);
						}
					}
				});
			}

		}).show();
	}

	/**
	 * Returns true when it has consumed the error, which happens only for
	 * DeleteEntityReferenceException. In that case a message box lists the referencing entities as
	 * links or labels, and clicking one hides the box. It returns true even when no message box
	 * instance is available.
	 */
	private static boolean handleDeleteEntityError(final EntityConstants entityConstants, final Throwable cause) {
		if (cause instanceof DeleteEntityReferenceException) {
			final MessagePopup popup = WidgetUtil.getFakeSingletonMessageBox();
			DeleteEntityReferenceException refEx = (DeleteEntityReferenceException) cause;
			FlowPanel panel = new FlowPanel();
			panel.add(new Label(entityConstants.deleteNotPossibleAssigmentAvailable()));
			panel.add(EntityUtils.createEntityNameLinksOrLabels(refEx.getReferences(), new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					popup.hide();
				}
			}));
			if (popup != null) {
				popup.setType(1);
				popup.setMessage(panel);
				popup.show();
			}
			return true;
		}
		return false;
	}

	/**
	 * Only StaticEntityAction values are dispatched. The return value says whether an action was
	 * started.
	 */
	private static boolean handleAction(final EntityDetails entity, final Action action) {
		if (action instanceof StaticEntityAction) {
			return handleStaticEntityAction(entity, (StaticEntityAction) action);
		}

		return false;
	}

	/**
	 * Each handled case returns true as soon as its popup or request has been started, not when
	 * the work completes.
	 */
	private static boolean handleStaticEntityAction(final EntityDetails entity, final StaticEntityAction action) {
		switch (action) {
		case ENTITY_RECOMMEND:
			CLIENT_FACTORY.entityRecommendationClientFactory().createEntityRecommendationPresenter(entity)
					.show(ImmutableSet.of());
			return true;

		case ENTITY_SEND_NEWSLETTER:
			new WriteMessageToEntityMembersWidget(entity).show();
			return true;

		case ENTITY_DELETE:
			showDeleteEntityConfirmPopup(entity);
			return true;

		case ENTITY_ARCHIVE:
			EntityVersionClientModel entityVersion = entity.getVersion();

			// An entity without a version cannot be archived, so false is returned and no request
			// is sent.
			if (entityVersion == null) {
				return false;
			}

			CLIENT_FACTORY
					.entityVersionFactory()
					.controller()
					.archiveVersion(entity.getId(), entityVersion.getId(),
							new ErrorHandlingAsyncCallback<EntityVersionClientModel>() {
								@Override
								public void handleSuccess(final EntityVersionClientModel result) {
									// After a successful archive, an EntityChangedEvent lets
									// listeners reload the entity.
									CLIENT_FACTORY.eventManager().handleEvent(
											new EntityChangedEvent(entity.getId(), entity.getType()));
								}
							});
			return true;

		default:
			return false;
		}
	}

	/**
	 * Creates a promise to get an email url with a provided feedback email model.
	 *
	 * @param entityId Specifies the feedback receiver.
	 */
	@Nonnull
	public static JsPromise<String, String> getSendFeedbackUrl(final String entityId) {
		// Parsing happens inside the executor, so an invalid id rejects the promise instead of
		// throwing to the JavaScript caller.
		return JsPromise.create((resolve, reject) -> {
			EntityId id = EntityId.parse(entityId);

			if (id == null) {
				reject.call("EntityId not defined or invalid.");
				return;
			}

			CLIENT_FACTORY
					.entityMemberClientFactory()
					.clientService()
					.getEmailModelForFeedbackEmailToAdmins(id, new ErrorHandlingAsyncCallback<EmailModel>() {
						@Override
						public void handleSuccess(final EmailModel link) {
							if (link == null) {
								return;
							}

							// Participants are joined with ";", and the subject and body are
							// appended unchanged. For example, participants [a@x, b@y], subject
							// "Hi" and body "Text" give "mailto:a@x;b@y?subject=Hi&body=Text".
							StringBuilder mailToLink = new StringBuilder();
							mailToLink.append("mailto:");
							Joiner.on(";").appendTo(mailToLink, link.getParticipants());
							mailToLink.append("?subject=").append(link.getSubject()).append("&body=")
									.append(link.getBody());
							resolve.call(mailToLink.toString());
						}

						@Override
						public void handleFailure(final Throwable cause) {
							// The default error handling runs first, then the promise is rejected
							// with the failure message.
							super.handleFailure(cause);
							reject.call(cause.getMessage());
						}
					});
		});
	}

	/**
	 * Creates a copy icon with the page-address text provider and its labels, then triggers the
	 * copy directly. The icon is never added to a widget.
	 */
	public static void handleCopyAddress() {
		new CopyToClipboardIcon(CopyToClipboardIcon.COPY_ADDRESS_TEXT_PROVIDER,
				I18nMediator.BASIC_CONSTANTS.copyAddressToClipboard(),
				I18nMediator.BASIC_CONSTANTS.currentPageAddress()).handleCopyToClipboard();
	}

	/**
	 * Each function is wrapped in $entry so calls from JavaScript go through GWT's entry point
	 * handling. The JSNI method signatures must match the Java parameter lists exactly, so
	 * changing a method's parameters requires updating the matching string here.
	 */
	public final native void init()/*-{
		this.handleCopyAddress = $entry(function() {
			@de.braretix.onx.container.presentation.client.GwtToJsEntityApi::handleCopyAddress()();
		});

		this.getVersionCompareHistoryToken = $entry(function(entityId) {
			return @de.braretix.onx.container.presentation.client.GwtToJsEntityApi::getVersionCompareHistoryToken(Ljava/lang/String;)(entityId);
		});

		this.handleEntityVersionAction = $entry(function(entityVersionId) {
			return @de.braretix.onx.container.presentation.client.GwtToJsEntityApi::handleEntityVersionAction(Ljava/lang/String;)(entityVersionId);
		});

		this.handleEntityOptionAction = $entry(function(entityId, action) {
			return @de.braretix.onx.container.presentation.client.GwtToJsEntityApi::handleEntityOptionAction(Ljava/lang/String;Ljava/lang/String;)(entityId, action);
		});

		this.getSendFeedbackUrl = $entry(function(entityId) {
			return @de.braretix.onx.container.presentation.client.GwtToJsEntityApi::getSendFeedbackUrl(Ljava/lang/String;)(entityId);
		});
	}-*/;

	@Nonnull
	private static GwtToJsEntityApi create() {
		// createObject yields an empty plain JavaScript object, which is cast to this overlay type
		// and then filled with the functions by init.
		final GwtToJsEntityApi result = JavaScriptObject.createObject().cast();
		result.init();
		return result;
	}

}
