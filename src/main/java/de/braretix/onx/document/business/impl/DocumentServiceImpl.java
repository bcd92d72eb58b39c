/*
 * Resolves file types from a cached catalogue and issues, checks and removes short-lived document
 * access tokens. File type lookups read one of two cached maps, both filled from the DAO, and
 * match first by mime type and then by file name extension. Tokens are random UUID strings stored
 * through the DAO with an expiry computed from the injected clock. Validation reads the stored
 * token back, compares its document id and expiry, and deletes it as soon as it is found expired.
 */
package de.braretix.onx.document.business.impl;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableSet;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.integration.persistence.DocumentDAO;
import de.braretix.onx.document.server.model.DBDocumentAccessToken;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.document.shared.model.FileType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("documentService")
public class DocumentServiceImpl implements DocumentService {

	/**
	 * Supplies the cache name under which both file type maps are stored.
	 */
	private enum DocumentServiceCacheName implements CacheName {
		GENERIC("DocumentService.Generic"),;

		private final String _cacheName;

		private DocumentServiceCacheName(@Nonnull final String cacheName) {
			_cacheName = cacheName;
		}

		@Override
		public String getCacheName() {
			return _cacheName;
		}
	}

	/**
	 * Key for the map of file types by id; FILE_TYPES below keys the map by extension, and both
	 * live in the same generic cache.
	 */
	private static final CacheKey FILE_TYPES_KEY = new CacheKey(DocumentServiceCacheName.GENERIC, "DOCUMENT_FILE_TYPES");
	private static final CacheKey FILE_TYPES = new CacheKey(DocumentServiceCacheName.GENERIC, "FILE_TYPES");

	/**
	 * 300 * 1000 = 300000 ms, so a token created at time t expires at t + 300000 ms, five minutes
	 * later.
	 */
	private static final int DOCUMENT_ACCESS_TOKEN_VALIDITY = 300 * 1000; // ms

	private final CacheHelper _cacheHelper;
	private final Clock _clock;
	private final DocumentDAO _documentDAO;

	@ParametersAreNonnullByDefault
	@Autowired
	public DocumentServiceImpl(final DocumentDAO documentDAO, final CacheHelper cacheHelper, final Clock clock) {
		_documentDAO = documentDAO;
		_cacheHelper = cacheHelper;
		_clock = clock;
	}

	@Override
	public String getIconUrl(final String fileName) {
		return getFileTypeByFileName(fileName).getIconUrl();
	}

	@Override
	public Map<Long, FileType> getFileTypes() {
		// The lambda turns the DAO's list into an id-keyed map and hands it to the cache helper; a
		// later type with the same id replaces an earlier one.
		return _cacheHelper.getFromCache(
				FILE_TYPES_KEY,
				() -> {
					final Map<Long, FileType> ftMap = new HashMap<>();
					for (final FileType t: _documentDAO.getFileTypes()) {
						ftMap.put(t.getId(), t);
					}
					return ftMap;
				});
	}

	@Nonnull
	private Map<String, FileType> getFileTypesMap() {
		// Extension-keyed map from the DAO, cached under its own key so it is kept apart from the
		// id-keyed map.
		return _cacheHelper.getFromCache(
				FILE_TYPES,
				_documentDAO::getFileTypesMap);
	}

	@Override
	public FileType getFileTypeByFileName(final String filename) {
		return getFileTypeByMimeTypeOrFileName(null, filename);
	}

	@Override
	public FileType getFileTypeByMimeTypeOrFileName(final String mimeType, final String filename) {
		final Map<String, FileType> types = getFileTypesMap();
		// Mime types are compared exactly and case-sensitively, and the first match in the map's
		// iteration order wins; a blank mime type skips straight to the file name check.
		if (StringUtils.isNotBlank(mimeType)) {
			for (final FileType type: types.values()) {
				if (type.getMimeType().equals(mimeType)) {
					return type;
				}
			}
		}
		if (StringUtils.isNotBlank(filename)) {
			// The name is lowercased, so "Report.PDF" becomes "report.pdf" and matches a type
			// whose extension is "pdf"; the leading dot keeps "mypdf" from matching.
			final String lowerFilename = filename.toLowerCase();
			for (final FileType type: types.values()) {
				if (lowerFilename.endsWith("." + type.getExtension())) {
					return type;
				}
			}
		}
		// With no match, or with blank inputs, returns the entry stored under the empty key.
		return types.get("");
	}

	@Override
	public boolean isDocumentAccessTokenValid(final DocumentAccessTokenId token, final ItemId documentId) {
		return isDocumentAccessTokenValid(token, documentId.asString());
	}

	@Override
	public boolean isDocumentAccessTokenValid(final DocumentAccessTokenId token, final String documentId) {
		// An unknown token comes back as null and counts as invalid.
		final DBDocumentAccessToken accessToken = _documentDAO.getDocumentAccessToken(token);
		if (accessToken == null) {
			return false;
		}
		// Because of short-circuiting, expiry is checked, and an expired token deleted, only when
		// the document id matches.
		return documentId.equals(accessToken.getDocumentId()) && !checkTokenExpired(accessToken);
	}

	private boolean checkTokenExpired(@Nonnull final DBDocumentAccessToken token) {
		// Uses isBefore, so a token whose expiry equals the current time still counts as valid.
		final boolean isExpired = token.getTokenExpiry().isBefore(_clock.now());
		if (isExpired) {
			// token expired, remove it
			_documentDAO.deleteDocumentAccessTokens(ImmutableSet.of(token.getToken()));
		}
		return isExpired;
	}

	@Override
	public DocumentAccessTokenId createDocumentAccessToken(final ItemId documentId) {
		return createDocumentAccessToken(documentId.asString());
	}

	@Override
	public DocumentAccessTokenId createDocumentAccessToken(final String documentId) {
		final DocumentAccessTokenId token = createNewToken();
		final DateTime tokenExpiry = _clock.now().plusMillis(DOCUMENT_ACCESS_TOKEN_VALIDITY);
		final int rowsAffected = _documentDAO.createDocumentAccessToken(token, tokenExpiry, documentId);
		// Callers get null instead of a token when the DAO reports anything other than one
		// inserted row.
		return rowsAffected == 1 ? token : null;
	}

	@Nonnull
	private DocumentAccessTokenId createNewToken() {
		// A random UUID string serves as the token value.
		return new DocumentAccessTokenId(UUID.randomUUID().toString());
	}

	@Override
	public void deleteExpiredDocumentAccessTokens() {
		// Bulk clean-up of expired tokens that are never validated again and so escape the
		// deletion in checkTokenExpired.
		_documentDAO.removeTokensExpiredBefore(_clock.now());
	}
}
