/*
 * Wraps the entity version RPC service on the client: each call is forwarded to a proxy made by
 * GWT.create and pointed at the "/entityVersion" path. Start, accept, cancel, restore, archive and
 * delete get their callback wrapped in one of three interceptor classes, which raise events on the
 * client factory's event manager on success. Reads, validation and the read-date update pass the
 * caller's callback straight through and raise no events. The proxy is set up once in the
 * constructor and shared by every call.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.presentation.ui.DelegatingCallback;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.EntityVersionDetailsClientModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.shared.EntityVersionController;
import de.braretix.onx.container.presentation.shared.EntityVersionControllerAsync;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import javax.annotation.Nonnull;

/**
 * Implementation that fires {@link EntityChangedEvent}s after successful changes.
 */
public class EntityVersionControllerAsyncImpl implements EntityVersionControllerAsync {

	/**
	 * Handles calls whose result is the changed version: on success it raises a version event with
	 * that model, then an entity event for the version's entity, always in that order.
	 */
	private final class EntityVersionChangedEventInterceptor extends
			DelegatingCallback<EntityVersionClientModel> {
		public EntityVersionChangedEventInterceptor(@Nonnull final AsyncCallback<EntityVersionClientModel> callback) {
			super(callback);
		}

		@Override
		protected void handleSuccess(final EntityVersionClientModel result) {
			_clientFactory.eventManager().handleEvent(new EntityVersionChangedEvent(result));
			// The entity id is read from the result, so a null result would fail here after the
			// version event has already been raised.
			_clientFactory.eventManager().handleEvent(new EntityChangedEvent(result.getEntityId(), null));
		}
	}

	/**
	 * A delete returns only the entity id, not a version model, so only the entity event is raised
	 * and no version event follows a delete.
	 */
	private final class EntityVersionDeletedEventInterceptor extends DelegatingCallback<EntityId> {
		public EntityVersionDeletedEventInterceptor(@Nonnull final AsyncCallback<EntityId> callback) {
			super(callback);
		}

		@Override
		public void handleSuccess(final EntityId entityId) {
			_clientFactory.eventManager().handleEvent(new EntityChangedEvent(entityId, null));
		}
	}

	/**
	 * Used for review outcomes (accept and cancel); on success it raises the same two events, in
	 * the same order, as the change interceptor.
	 */
	private final class EntityVersionReviewChangedInterceptor extends
			DelegatingCallback<EntityVersionClientModel> {
		public EntityVersionReviewChangedInterceptor(@Nonnull final AsyncCallback<EntityVersionClientModel> callback) {
			super(callback);
		}

		@Override
		protected void handleSuccess(final EntityVersionClientModel result) {
			_clientFactory.eventManager().handleEvent(
					new EntityVersionChangedEvent(result));
			_clientFactory.eventManager().handleEvent(new EntityChangedEvent(result.getEntityId(), null));
		}
	}

	/**
	 * Field initializers run before the constructor body, so this proxy already exists when its
	 * endpoint path is set below.
	 */
	private final EntityVersionControllerAsync _controller = GWT.create(EntityVersionController.class);
	private final ClientFactory _clientFactory;

	/**
	 * @param clientFactory the factory
	 */
	public EntityVersionControllerAsyncImpl(final ClientFactory clientFactory) {
		// The path must be set before any call is made; every later call on the proxy goes to it.
		UrlUtil.setRemoteServiceUrl(this._controller, "/entityVersion");
		_clientFactory = clientFactory;
	}

	@Override
	public void startReleaseProcess(final EntityVersionReleaseClientModel releaseData, final AsyncCallback<EntityVersionClientModel> callback) {
		// The caller's callback is wrapped, so the events are raised only once the server reports
		// success.
		this._controller.startReleaseProcess(releaseData, new EntityVersionChangedEventInterceptor(callback));
	}

	@Override
	public void getCurrentEntityVersion(final EntityId baseEntityId, final AsyncCallback<EntityVersionClientModel> callback) {
		this._controller.getCurrentEntityVersion(baseEntityId, callback);
	}

	@Override
	public void getVersionDetails(final EntityId baseEntityId, final int limit, final int offset,
			final AsyncCallback<ListAndCount<EntityVersionDetailsClientModel>> callback) {
		// The arguments are passed as limit then offset, unlike getMyDrafts below, which takes
		// start before limit; keep each order when calling.
		this._controller.getVersionDetails(baseEntityId, limit, offset, callback);
	}

	@Override
	public void updateReadDateByEntityVersionId(
			final EntityVersionId entityVersionId, final AsyncCallback<Void> callback) {
		// This goes through without an interceptor, so updating the read date raises no event.
		this._controller.updateReadDateByEntityVersionId(entityVersionId, callback);
	}

	@Override
	public void getVersionReviewData(
			final EntityVersionId entityVersionId,
			final AsyncCallback<EntityVersionReviewData> callback) {
		this._controller.getVersionReviewData(entityVersionId, callback);
	}

	@Override
	public void acceptRelease(EntityVersionId versionId,
		final DateWithoutTimezone newReleaseDate,
		final DateWithoutTimezone newExpirationDate,
		final AsyncCallback<EntityVersionClientModel> callback) {
		// Accept and cancel both use the review interceptor, so either outcome raises the version
		// event and then the entity event.
		this._controller.acceptRelease(versionId, newReleaseDate, newExpirationDate, new EntityVersionReviewChangedInterceptor(callback));
	}

	@Override
	public void cancelReleaseProcess(EntityVersionId versionId,
			String declineMessage, AsyncCallback<EntityVersionClientModel> callback) {
		this._controller.cancelReleaseProcess(versionId, declineMessage, new EntityVersionReviewChangedInterceptor(callback));
	}

	@Override
	public void getWikiCompareData(EntityVersionId firstVersion, EntityVersionId secondVersionId, AsyncCallback<String> callback) {
		this._controller.getWikiCompareData(firstVersion, secondVersionId, callback);
	}

	@Override
	public void getWikiVersionAsHtmlString(EntityVersionId id, AsyncCallback<String> callback) {
		this._controller.getWikiVersionAsHtmlString(id, callback);
	}

	@Override
	public void deleteVersion(
			final EntityVersionId entityVersionId, final AsyncCallback<EntityId> callback) {
		// Uses the delete interceptor, whose result type is the entity id returned by the server.
		this._controller.deleteVersion(entityVersionId, new EntityVersionDeletedEventInterceptor(callback));
	}

	@Override
	public void restoreVersion(
			final EntityVersionId entityVersionId, final AsyncCallback<EntityVersionClientModel> callback) {
		// Restore reuses the change interceptor, like starting a release and archiving.
		this._controller.restoreVersion(entityVersionId, new EntityVersionChangedEventInterceptor(callback));
	}

	@Override
	public void getMyDrafts(int start, int limit, AsyncCallback<ListAndCount<EntityBadge>> callback) {
		// Here start comes before limit, the reverse of getVersionDetails above.
		this._controller.getMyDrafts(start, limit, callback);
	}

	@Override
	public void getMyDraftCount(AsyncCallback<Integer> callback) {
		this._controller.getMyDraftCount(callback);
	}

	@Override
	public void validate(final EntityVersionReviewData validationModel,
			final AsyncCallback<ImmutableSet<JucoConstraintViolation>> callback) {
		// The violation set goes straight to the caller, and no event is raised.
		this._controller.validate(validationModel, callback);
	}

	@Override
	public void archiveVersion(
			final EntityId entityId,
			final EntityVersionId entityVersionId, final AsyncCallback<EntityVersionClientModel> callback) {
		// On success the entity event uses the entity id from the returned model, not the entityId
		// argument given here.
		this._controller.archiveVersion(entityId, entityVersionId, new EntityVersionChangedEventInterceptor(callback));
	}
}
