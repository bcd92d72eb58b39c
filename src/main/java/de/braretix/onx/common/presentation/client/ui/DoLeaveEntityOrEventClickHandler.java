/*
 * Turns a click into a request to leave the entity or event described by an EntityInfo, choosing
 * the service call from the entity's member workflow. The id, type and workflow are read once in
 * the constructor, so later changes to the EntityInfo have no effect. Both service calls end in
 * the same Void callback, so callers handle success and failure the same way for either workflow.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.presentation.shared.model.EventMembershipChangeResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The click handler to leave entity groups or events.
 */
@ParametersAreNonnullByDefault
public final class DoLeaveEntityOrEventClickHandler implements ClickHandler {

	private final EntityId _entityId;
	private final EntityType _entityType;
	private final AsyncCallback<Void> _callback;
	private final EntityMemberWorkflow _workflow;

	/**
	 * @param entityInfo
	 *            the entity info to leave
	 * @param callback
	 *            the callback to call on success or failure
	 */
	public DoLeaveEntityOrEventClickHandler(final EntityInfo entityInfo, final AsyncCallback<Void> callback) {
		// Captured up front so that onClick needs only these fields and the callback.
		_entityId = entityInfo.getId();
		_entityType = entityInfo.getType();
		_workflow = entityInfo.getMemberWorkflow();
		_callback = callback;
	}

	@Override
	public void onClick(final ClickEvent event) {

		// Any workflow other than MEMBER or EVENT falls to the default branch, which sends no
		// request and never calls the callback.
		switch (_workflow) {
		case MEMBER:
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService()
					.leaveEntity(_entityId, _entityType, _callback);
			break;
		case EVENT:
			ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService()
					.eventLeave(_entityId, _entityType, /* remark */ null, new AsyncCallback<EventMembershipChangeResult>() {

						@Override
						public void onSuccess(final EventMembershipChangeResult result) {
							// The event result is dropped; the caller's Void callback gets null.
							_callback.onSuccess(null);
						}

						@Override
						public void onFailure(final Throwable caught) {
							_callback.onFailure(caught);
						}

					});
			break;
		default:
			break;
		}

	}


}
