/*
 * Tracks whether workstreams are read. init sets the configuration, register attaches a boolean
 * callback for a workstream id and returns a handle that detaches it, and markWorkstreamRead marks
 * one workstream read.
 */
package de.braretix.onx.menu.presentation.client;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import javax.annotation.Nonnull;

public interface WorkstreamReadMediator {
    void markWorkstreamRead(@Nonnull ItemId _id);

    @Nonnull
    HandlerRegistration register(@Nonnull ItemId _id, @Nonnull AsyncCallback<Boolean> callback);

    void init(WorkstreamReadConfig workstreamReadConfig);
}
