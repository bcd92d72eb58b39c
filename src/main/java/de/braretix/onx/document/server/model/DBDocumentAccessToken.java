/*
 * Mutable bean with a no-argument constructor, holding a token id, the id of the document as plain
 * text and an expiry time; every field is null until its setter is called, and none is checked.
 */
package de.braretix.onx.document.server.model;

import org.joda.time.DateTime;

/**
 * A stored access token: the document it grants access to and until when.
 */
public class DBDocumentAccessToken {

    private DocumentAccessTokenId _token;

    private String _documentId;

    /**
     * Joda-Time DateTime; nothing here compares it with the current time.
     */
    private DateTime _tokenExpiry;

    public DBDocumentAccessToken() {
    }

    public DocumentAccessTokenId getToken() {
        return _token;
    }

    public void setToken(final DocumentAccessTokenId token) {
        _token = token;
    }

    public String getDocumentId() {
        return _documentId;
    }

    public void setDocumentId(final String documentId) {
        _documentId = documentId;
    }

    public DateTime getTokenExpiry() {
        return _tokenExpiry;
    }

    public void setTokenExpiry(final DateTime tokenExpiry) {
        _tokenExpiry = tokenExpiry;
    }
}
