/*
 * Hands out one lazily created album mediator, made through GWT deferred binding of a proxy
 * interface that names AlbumMediatorImpl as its concrete type.
 */
package de.braretix.onx.album.presentation.client;

import com.google.gwt.core.client.GWT;

import de.braretix.gwt.user.client.AsyncProxy;

public final class AlbumMediator {
    @AsyncProxy.ConcreteType(AlbumMediatorImpl.class)
    interface AlbumMediatorProxy
        extends AsyncProxy<AlbumMediatorInterface>, AlbumMediatorInterface {
    }

    private static AlbumMediatorInterface _instance;

    private AlbumMediator() { /* empty */ }

    public static AlbumMediatorInterface getInstance() {
        // Created on the first call only; later calls return the same object.
        if (_instance == null) {
            _instance = GWT.create(AlbumMediatorProxy.class);
        }
        return _instance;
    }
}
