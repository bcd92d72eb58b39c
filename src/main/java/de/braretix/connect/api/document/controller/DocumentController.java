/*
 * Serves drive documents under "${api.root}/v1/document". The two "/unauthorized" endpoints take
 * no auth context. Instead, they require an access token that is valid for the requested document
 * id. They then stream either the file from the internal drive API or a thumbnail URL from
 * ThumborService, passing on only the length, disposition and type headers of the upstream
 * resource. The other endpoints receive an @AuthorizedContext argument. They list an entity's file
 * documents through the search service, issue a download URL backed by a newly created access
 * token, or load one document after a read check.
 */
package de.braretix.connect.api.document.controller;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.common.exception.mvc.ApiViewException;
import de.braretix.connect.api.common.exception.mvc.IllegalArgumentApiViewException;
import de.braretix.connect.api.common.exception.mvc.PermissionDeniedApiViewException;
import de.braretix.connect.api.common.model.ThumbnailSize;
import de.braretix.connect.api.document.converter.DocumentTeaserConverterFactory;
import de.braretix.connect.api.document.model.Document;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.chat.model.ResourceWithHeaders;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.server.model.URLResourceWithHeaders;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.drive.business.DriveDocumentItemService;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacetContainsParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.thumbor.business.ThumborService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for documents.
 */
@Controller
@RequestMapping("${api.root}/v1/document")
@Tag(name = "Document")
@ParametersAreNonnullByDefault
public class DocumentController {

  /**
   * "download" appears both in this controller's unauthorized route and in the internal drive path
   * built by getDocumentDownloadPath.
   */
  public static final String DOCUMENT_DOWNLOAD = "download";
  public static final String DOCUMENT_THUMBNAIL = "thumbnail";

  private static final String DOCUMENT_ID_PATH_VARIABLE = "documentId";
  private static final String PARENT_ID_PATH_VARIABLE = "parentId";

  /**
   * The names are lowercased with a fixed locale so that createHeadersFromResource can compare
   * them without regard to case. For example, "CONTENT-TYPE" and "content-length" pass, while
   * "Set-Cookie" is dropped.
   */
  private static final ImmutableSet<String> DOWNLOAD_HEADERS = ImmutableSet.of(
      "Content-Length".toLowerCase(Locale.ENGLISH), "Content-Disposition".toLowerCase(Locale.ENGLISH),
      "Content-Type".toLowerCase(Locale.ENGLISH));

  private final DocumentService _documentService;
  private final DriveDocumentItemService _driveDocumentService;
  private final DocumentTeaserConverterFactory _converterFactory;
  private final UrlService _urlService;
  private final SearchService _searchService;
  private final ThumborService _thumborService;

  /**
   * Base URL for the file download endpoint; the thumbnail endpoint uses the host URL below
   * instead.
   */
  @Value("${just-drive.internalApi.url}")
  private String _internalDriveApiUrl;
  /**
   * Base URL put in front of the download path when the source URL is passed to the thumbnail
   * service.
   */
  @Value("${just-drive.internalApi.host.url}")
  private String _internalDriveApiHostUrl;

  /**
   * @param documentService       injected
   * @param driveDocumentService  injected
   * @param converterFactory      injected
   * @param urlservice            injected
   * @param searchService         injected
   * @param thumborService        injected
   */
  @Autowired
  public DocumentController(DocumentService documentService, DriveDocumentItemService driveDocumentService, 
      DocumentTeaserConverterFactory converterFactory, UrlService urlservice,
      SearchService searchService, ThumborService thumborService) {
    _documentService = documentService;
    _driveDocumentService = driveDocumentService;
    _converterFactory = converterFactory;
    _urlService = urlservice;
    _searchService = searchService;
    _thumborService = thumborService;
  }

  /**
   * @param documentId  the id of the document to download
   * @param token       the token to validate access to the document
   * @param inline      if true, the content is marked to be displayed inline
   * @return the content of the document
   */
  @RequestMapping(value = "/unauthorized/" + DOCUMENT_DOWNLOAD + "/{" + DOCUMENT_ID_PATH_VARIABLE + "}", method = RequestMethod.GET, produces = MediaType.ALL_VALUE)
  @Nonnull
  @Operation(description = "Get attachment within a conversation by it's document id")
  public ResponseEntity<Resource> getAttachmentUnauthorized(@PathVariable(DOCUMENT_ID_PATH_VARIABLE) DriveDocumentId documentId, @RequestParam("token") String token, @RequestParam("inline") boolean inline) throws ApiViewException {
    DocumentAccessTokenId accessTokenId = new DocumentAccessTokenId(token);
    // The token is checked against this particular document id. A token that is valid for a
    // different document still leads to PermissionDeniedApiViewException.
    if (!_documentService.isDocumentAccessTokenValid(accessTokenId, documentId)) {
      throw new PermissionDeniedApiViewException("The provided document access token " + token + "is invalid for document " + documentId);
    }
    // Builds the internal drive URL, for example "<internalApi.url>/file/<id>/download".
    final String documentDownloadUrl = getDocumentDownloadUrl(documentId);
    final ResourceWithHeaders resource = new DriveDocumentResource(documentDownloadUrl);
    // Only the whitelisted headers of the upstream resource reach the client response.
    MultiValueMap<String, String> headers = createHeadersFromResource(resource);
    if(inline) {
      // set replaces every Content-Disposition value taken from upstream with the single value
      // "inline".
      headers.set("Content-Disposition", "inline");
    }
    // The body is the resource itself, which Spring streams to the client through its resource
    // converter.
    return new ResponseEntity<>(resource, headers, HttpStatus.OK);
  }

  /**
   * @param documentId  the id of the document of which to get the thumbnail
   * @param token       the token to validate access to the document
   * @return the thumbnail image
   */
  @RequestMapping(value = "/unauthorized/{" + DOCUMENT_ID_PATH_VARIABLE + "}/" + DOCUMENT_THUMBNAIL, method = RequestMethod.GET, produces = MediaType.ALL_VALUE)
  @Nonnull
  @Operation(description = "Get a thumbnail for drive document, if available")
  public ResponseEntity<Resource> getThumbnail(@PathVariable(DOCUMENT_ID_PATH_VARIABLE) DriveDocumentId documentId, @RequestParam("token") String token) throws ApiViewException {
    DocumentAccessTokenId accessTokenId = new DocumentAccessTokenId(token);
    if (!_documentService.isDocumentAccessTokenValid(accessTokenId, documentId)) {
      throw new PermissionDeniedApiViewException("The provided document access token " + token + "is invalid for document " + documentId);
    }
    // The token check runs before the lookup. getByIds returns a map keyed by id, so get returns
    // null when the id has no public document, and that case ends in NoSuchElementApiException.
    final DriveDocumentItem doc = _driveDocumentService.getByIds(DriveDocumentPublicity.PUBLIC, ImmutableSet.of(documentId)).get(documentId);
    if (doc == null) {
      throw new NoSuchElementApiException();
    }
    // Unlike the download endpoint, this URL is built on the internal host URL.
    final String documentDownloadUrl = getDocumentDownloadUrlForThumbnail(documentId);
    // The document's MIME type goes to the thumbnail service together with the source URL.
    return getThumbnailResource(documentDownloadUrl, doc.getMimeType());
  }

  @Nonnull
  private String getDocumentDownloadUrl(DriveDocumentId documentId) {
    // The result is the download base URL plus "/file/<id>/download".
    return _internalDriveApiUrl + getDocumentDownloadPath(documentId);
  }

  @Nonnull
  private String getDocumentDownloadUrlForThumbnail(DriveDocumentId documentId) {
    return _internalDriveApiHostUrl + getDocumentDownloadPath(documentId);
  }

  @Nonnull
  private String getDocumentDownloadPath(DriveDocumentId documentId) {
    // For example, id "abc" gives "/file/abc/download".
    return "/file/" + documentId.getId() + "/" + DOCUMENT_DOWNLOAD;
  }

  @Nonnull
  private ResponseEntity<Resource> getThumbnailResource(String imageUrl, String mimeType) throws IllegalArgumentApiViewException {
    try {
      // The size is fixed to MOBILE; callers cannot request another size.
      final ThumbnailSize thumbnailSize = ThumbnailSize.MOBILE;
      final String thumbnailUrl = _thumborService.getThumbnailUrl(imageUrl, mimeType, thumbnailSize.getWidth(), thumbnailSize.getHeight());
      // The service returned no thumbnail URL for this source and MIME type. This is reported as
      // IllegalArgumentApiViewException rather than as an empty body.
      if (thumbnailUrl == null) {
        throw new IllegalArgumentApiViewException("No thumbnail available.");
      }
  
      // Building the URL resource can throw MalformedURLException, which the catch below turns
      // into IllegalArgumentApiViewException.
      final ResourceWithHeaders resource = new URLResourceWithHeaders(thumbnailUrl);
      return new ResponseEntity<>(resource, createHeadersFromResource(resource), HttpStatus.OK);
    }
    catch (MalformedURLException e) {
      throw new IllegalArgumentApiViewException("Invalid imageURL");
    }
  }

  @Nonnull
  private MultiValueMap<String, String> createHeadersFromResource(ResourceWithHeaders resource) {
    // Keys are tested for null before lowercasing, so a null key is dropped instead of causing a
    // NullPointerException. The remaining keys are kept only if they are one of the three
    // whitelisted headers.
    Map<String, List<String>> filteredHeaders = Maps.filterKeys(resource.getHeaders(), header -> header != null
        && (DOWNLOAD_HEADERS.contains(header.toLowerCase(Locale.ENGLISH))));
    return new LinkedMultiValueMap<>(filteredHeaders);
  }

  /**
   * @param parentId    the id of the entity whose (drive) documents to return
   * @param limit       the maximum number of documents to return
   * @param offset      the offset with which to fetch the documents
   * @param authContext injected automatically
   * @return a list of (drive) documents beloning to the entity with given parent id, ordered by modification date
   */
  @RequestMapping(value = "/documents/{" + PARENT_ID_PATH_VARIABLE + "}", method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  @Operation(description = "Return documents by parent id, ordered by modification date.")
  public ImmutableList<Document> getDocumentsByParentId(@PathVariable(PARENT_ID_PATH_VARIABLE) GlobalId parentId, @RequestParam(value = "limit", defaultValue = "10") int limit, @RequestParam(value = "offset", defaultValue = "0") int offset, @AuthorizedContext SearchAuthorizationCheckContext authContext) {
    // The facet limits the results to entries whose drive document type is FILE.
    final SearchFacetParameters searchFacetParameters = new SearchFacetContainsParameters(StaticSearchFacet.DRIVE_DOCUMENT_TYPE, DriveDocumentSearchResultBadgeModel.DocumentType.FILE.name());

    // The query "*" with the DOCUMENTS filter, scoped to the parent entity and sorted by ACTIVITY,
    // returns a page of entries. offset and limit pass straight through, with defaults of 0 and
    // 10.
    SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search("*", ImmutableSet.of(StaticFilterType.DOCUMENTS), SortType.ACTIVITY, SearchContextModel.create(SearchContext.ENTITY, parentId), null, searchFacetParameters, offset, limit, authContext);
    // Only entries of the DriveDocumentSearchResultBadgeModel type are kept, and conversions that
    // return null are dropped. A page can therefore hold fewer than limit documents even when more
    // matches exist.
    return FluentIterable.from(searchResult.getResults()).
    filter(DriveDocumentSearchResultBadgeModel.class).
    transform(_converterFactory::convertDocumentFromSearchResultEntry).
    filter(Predicates.notNull()).
    toList();
  }

  /**
   * @param documentId    the id of the document whose url to return
   * @param inline        whether the url should mark the content to be displayed inline
   * @param authContext   injected automatically
   * @return the url with which the document can be accessed/downloaded
   */
  @RequestMapping(value = "/url/{" + DOCUMENT_ID_PATH_VARIABLE + "}", method = RequestMethod.GET)
  @ResponseBody
  @CheckForNull
  @Operation(description = "Return the URL for downloading the drive-document with the given id, or null if the document does not exist.")
  public StringLiteral getDocumentDownloadUrl(@PathVariable(DOCUMENT_ID_PATH_VARIABLE) DriveDocumentId documentId, @RequestParam(value = "inline", defaultValue = "false") boolean inline, @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
    // The DOCUMENT_READ check on the id runs before any access token is created.
    authContext.check(documentId, StaticAction.DOCUMENT_READ);
    final DocumentAccessTokenId accessToken = _documentService.createDocumentAccessToken(documentId);
    if (accessToken == null) {
      // A missing token ends in an exception rather than a null result.
      throw new IllegalStateException("Could not create a document access token.");
    }
    // The URL is wrapped in a StringLiteral so that it is returned as the response body.
    return StringLiteral.fromString(_urlService.getDocumentDownloadUrl(documentId, accessToken, inline));
  }

  /**
   * @param documentId            the id of the document to fetch
   * @param authorizationContext  injected automatically
   * @return the drive document for the given id
   */
  @RequestMapping(value = "/{" + DOCUMENT_ID_PATH_VARIABLE + "}", method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  @Operation(description = "Returns the document with the given ID.")
  public Document getDriveDocumentById(@PathVariable(DOCUMENT_ID_PATH_VARIABLE) DriveDocumentId documentId, @AuthorizedContext AuthorizationCheckContextWithUserId authorizationContext) {
    // This loads the public document first. A missing id raises NoSuchElementApiException before
    // any authorization check is made.
    final DriveDocumentItem driveDoc = _driveDocumentService.getByIds(DriveDocumentPublicity.PUBLIC, ImmutableSet.of(documentId)).get(documentId);
    if (driveDoc == null) {
      throw new NoSuchElementApiException();
    }
    // Here the read check runs on the loaded item rather than on the id, as getDocumentDownloadUrl
    // does.
    authorizationContext.check((Item) driveDoc, StaticAction.DOCUMENT_READ);
    return _converterFactory.convertFromDriveDocument(driveDoc);
  }

}
