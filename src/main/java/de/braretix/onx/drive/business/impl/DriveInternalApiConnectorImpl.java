/*
 * Wraps the drive service's internal HTTP API. Each method appends a fixed path to the configured
 * base URL and issues one request. Plain trigger calls use the shared injected RestOperations.
 * File uploads instead build a new FileUploadRestTemplate for each call, sized from the payload's
 * byte count. Most failures are logged and rethrown as a ServiceException through logAndThrow.
 * isAvailable and deleteDocument log and return false instead, and checkHealth and
 * setPublicLinksEnabledForTenant catch only HTTP status errors.
 */
package de.braretix.onx.drive.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.chat.integration.persistence.file.model.MultipartFileResource;
import de.braretix.onx.common.server.FileUploadRestTemplate;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.business.model.DriveRestoreChangeResponse;
import de.braretix.onx.drive.business.model.DriveRestorePurpose;
import de.braretix.onx.drive.business.model.DriveTempFile;
import de.braretix.onx.drive.business.model.DriveUploadResultModel;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * Internal API for just-drive.
 */
@Service
@ParametersAreNonnullByDefault
public class DriveInternalApiConnectorImpl implements DriveInternalApiConnector {

	private static final Logger LOGGER = LoggerFactory.getLogger(DriveInternalApiConnectorImpl.class);

	/**
	 * Base URL from just-drive.internalApi.url; every path begins with a slash and is concatenated
	 * directly onto it.
	 */
	private final String _driveInternalApiUrl;

	/**
	 * Shared client for requests without file bodies; the upload methods create their own template
	 * per call instead.
	 */
	private final RestOperations _restTemplate;

	@Autowired
	public DriveInternalApiConnectorImpl(@Value("${just-drive.internalApi.url}") String driveInternalApiUrl,
			@Qualifier("defaultRestTemplate") RestOperations restTemplate) {
		_driveInternalApiUrl = driveInternalApiUrl;
		_restTemplate = restTemplate;
	}

	@Override
	public void reindexDriveMetadata() {
		try {
			// POST with no body; any returned Location is ignored, so only success or a
			// RestClientException matters.
			_restTemplate.postForLocation(_driveInternalApiUrl + "/reindexMetadata", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to reindex drive metadata", e);
		}
	}

	@Override
	public boolean isAvailable() {
		try {
			// The response body is discarded; availability means only that the GET did not throw a
			// RestClientException.
			_restTemplate.getForObject(_driveInternalApiUrl + "/status", String.class);
			return true;
		} catch (final RestClientException e) {
			LOGGER.error("Failed get the status of the internal drive api", e);
			return false;
		}
	}

	@Override
	public void publishAllChanges() {
		try {
			_restTemplate.postForLocation(_driveInternalApiUrl + "/publishChanges", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to publish all drive changes.", e);
		}
	}

	@Override
	public void publishAllDocuments() {
		try {
			_restTemplate.postForLocation(_driveInternalApiUrl + "/publishDocuments", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to publish all drive documents.", e);
		}
	}

	@Override
	public void publishDrivePermissions() {
		try {
			_restTemplate.postForLocation(_driveInternalApiUrl + "/publishDrivePermissions", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to publish all drive permissions.", e);
		}
	}

	@Override
	public void runDriveHistoryCompactionJob() {
		try {
			_restTemplate.postForLocation(_driveInternalApiUrl + "/runDriveHistoryCompactionJob", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to run job to compact drive history.", e);
		}
	}

	@Override
	@Nonnull
	public DriveRestoreChangeResponse restoreDriveChange(DriveChangeId driveChange, PersonId personId,
			@Nullable DriveRestorePurpose purpose) {
		try {
			// The request body is serialized from this map, e.g. a change, a person and no purpose
			// give only the keys change and person, because purpose is added only when non-null.
			final Map<String, Object> reqContent = new HashMap<>();

			reqContent.put("change", driveChange.getId());
			reqContent.put("person", personId.idAsLongValue());
			if (purpose != null) {
				reqContent.put("purpose", purpose.getPurpose());
			}

			final DriveRestoreChangeResponse result =
					_restTemplate.postForObject(_driveInternalApiUrl + "/restoreDriveChange", reqContent,
							DriveRestoreChangeResponse.class);
			if (result == null) {
				// should not happen since the actual post is throwing an exception in the
				//error case
				throw logAndThrow("Failed to restore drive change " + driveChange + ".", null);
			}
			return result;
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to restore drive change " + driveChange + ".", e);
		}
	}

	@Override
	public ImmutableList<DriveTempFile> uploadTempFiles(PersonId ownerId, ImmutableList<MultipartFile> files) {

		// Total byte count of all parts, e.g. files of 1000 and 2500 bytes give 3500, which is
		// passed to the per-call upload template; an empty list gives 0.
		final long overallSize = files.stream().mapToLong(MultipartFile::getSize).sum();
		final RestTemplate rest = new FileUploadRestTemplate(overallSize);
		// LinkedMultiValueMap keeps insertion order and allows repeated keys, so the ownerId part
		// comes first and each file becomes its own part under the same key files.
		final MultiValueMap<String, Object> postData = new LinkedMultiValueMap<>();
		postData.add("ownerId", ownerId.idAsLongValue());
		try {
			for (MultipartFile file : files) {
				postData.add("files", new MultipartFileResource(file));
			}
			// The anonymous ParameterizedTypeReference keeps the List<DriveTempFile> element type,
			// which a plain class literal would lose to erasure.
			final ResponseEntity<List<DriveTempFile>> tempFiles =
					rest.exchange(_driveInternalApiUrl + "/tmp/upload", HttpMethod.POST, new HttpEntity<>(postData),
							new ParameterizedTypeReference<List<DriveTempFile>>() {
							});
			// ImmutableList.copyOf throws NullPointerException on a null body or null elements,
			// and the RestClientException handler below does not catch that.
			return ImmutableList.copyOf(tempFiles.getBody());
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to upload temporary files.", e);
		}

	}

	@Nonnull
	private static ServiceException logAndThrow(String msg, @Nullable Throwable e) {
		LOGGER.error(msg, e);
		return new ServiceException(msg + "See log for more details.", e);
	}

	@Nonnull
	@Override
	public DriveDocumentId replaceFile(ItemId itemId, File file, PersonId owner,
			@Nullable DriveChangePurpose purpose) {
		// The template is sized from this single file's length in bytes.
		final RestTemplate template = new FileUploadRestTemplate(file.length());

		final MultiValueMap<String, Object> postData = new LinkedMultiValueMap<>();
		// Here ownerId is the string form of the PersonId, whereas uploadFile sends the numeric
		// id.
		postData.add("ownerId", owner.toString());
		postData.add("file", new FileSystemResource(file));
		if (purpose != null) {
			postData.add("purpose", purpose.getPurpose());
		}
		try {
			// Posts to /item/{itemId}/replace; the purpose part is included only when a purpose
			// was given.
			final DriveUploadResultModel result =
					template.postForObject(_driveInternalApiUrl + "/item/" + itemId.asString() + "/replace", postData,
							DriveUploadResultModel.class);
			if (result == null) {
				// should not happen since the actual post is throwing an exception in the
				// error case
				throw logAndThrow("Failed to upload file." + file.getName(), null);
			}
			// Only the id of the upload result is handed back to the caller.
			return result.getId();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to upload file." + file.getName(), e);
		}

	}

	@Override
	@Nonnull
	public DriveDocumentId uploadFile(ItemId itemId, File file, PersonId owner) {
		final RestTemplate rest = new FileUploadRestTemplate(file.length());
		final MultiValueMap<String, Object> postData = new LinkedMultiValueMap<>();
		try {
			postData.add("ownerId", owner.idAsLongValue());
			postData.add("file", new FileSystemResource(file));
			// Same multipart shape as replaceFile, but posted to /item/{itemId} with no purpose
			// part.
			final DriveUploadResultModel result =
					rest.postForObject(_driveInternalApiUrl + "/item/" + itemId.asString(), postData,
							DriveUploadResultModel.class);

			if (result == null) {
				// should not happen since the actual post is throwing an exception in the error case
				throw logAndThrow("Failed to upload file: " + file.getName(), null);
			}
			LOGGER.info("uploadFile response: {}", result);

			return result.getId();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to upload temporary files.", e);
		}
	}

	@Override
	public boolean deleteDocument(PersonId deletingUser, DriveDocumentId documentToDelete) {
		try {
			// RestTemplate expands these URI template variables into the path and the query; the
			// user is expanded from the PersonId's string form.
			final Map<String, Object> urlVariables =
					ImmutableMap.of("documentId", documentToDelete.getId(), "userId", deletingUser);
			_restTemplate.delete(_driveInternalApiUrl + "/file/{documentId}/delete?deletingUser={userId}",
					urlVariables);
			// true means the DELETE succeeded; a RestClientException is logged and reported as
			// false rather than thrown.
			return true;
		} catch (final RestClientException e) {
			LOGGER.error("Failed to delete file '" + documentToDelete.asString() + "' with user '" + deletingUser
					+ "'.", e);
			return false;
		}
	}

	@Override
	public void checkHealth() {
		try {
			// Only HTTP error statuses become a ServiceException here, without logging; connection
			// failures and other RestClientExceptions reach the caller unchanged.
			_restTemplate.getForEntity(_driveInternalApiUrl + "/monitoring/health", JsonNode.class);
		} catch (HttpStatusCodeException e) {
			throw new ServiceException("Drive health check returned status: " + e.getMessage() + " ("
					+ e.getResponseBodyAsString() + ")");
		}
	}

	@Override
	public void setPublicLinksEnabledForTenant(TenantId tenantId, boolean enabled) {

		try {

			// The tenant and the flag are formatted into the path, e.g. enabled false ends the URL
			// in /publicLinks/false.
			final String url = String.format(_driveInternalApiUrl + "/settings/%s/publicLinks/%s", tenantId, enabled);
			// PATCH with no body; the JSON response is discarded, and only HTTP status errors are
			// caught.
			_restTemplate.patchForObject(url, null, JsonNode.class);
		} catch (HttpStatusCodeException e) {
			final String msg = String.format("Failed to set publicLinksEnabled to '%s' for tenant %s", enabled,
					tenantId);
			throw logAndThrow(msg, e);
		}
	}
}
