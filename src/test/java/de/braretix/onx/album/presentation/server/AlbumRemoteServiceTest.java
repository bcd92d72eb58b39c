/*
 * Exercises photo albums through the running application: album operations are GWT-RPC calls on
 * AlbumRemoteService made through GwtRpc, while images reach the server as multipart uploads to
 * /upload/mdlalbum. setUp creates a person, logs her into a TestBrowser and has her create a
 * group, and newAlbum puts every album of these tests under that group. upload first POSTs
 * /upload/csrftoken on the same browser and only then sends the form built by multipart, which
 * reuses the multipart helpers and PNG bytes of WorkstreamPostingTest. The tests check the JSON
 * status an upload answers with, album data read back by RPC, and the refusals for another person
 * and for an upload without the token.
 */
package de.braretix.onx.album.presentation.server;

import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.PNG;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.createGroup;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.multipartField;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.multipartFile;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.sendBytes;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.album.presentation.shared.AlbumRemoteService;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Photo albums of an entity - create an album, upload images into it (with the CSRF token of the uploads),
 * change titles and texts, list and delete; images uploaded for a workstream posting.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class AlbumRemoteServiceTest {

    /**
     * Parses the JSON answers of the upload endpoint.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * These four are replaced in setUp before each test, so no test sees another test's persons,
     * browser or group.
     */
    private TestPersons _persons;
    private TestPerson _anna;
    private TestBrowser _annaBrowser;
    private EntityId _group;

    @BeforeEach
    void setUp() throws Exception {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        // createGroup returns the new group's id as text; parsed, it is the parent of the albums
        // and of the posting upload.
        _group = EntityId.parse(createGroup(_annaBrowser, _anna, "Album group " + UUID.randomUUID()));
    }

    @Test
    void createFillChangeAndDeleteAnAlbum() throws Exception {
        final GwtRpc rpc = new GwtRpc(_annaBrowser);
        // call is generic, so its result takes the type of the variable it is assigned to, here
        // the id of the new album.
        final AlbumId albumId = rpc.call(AlbumRemoteService.class, "insertAlbum", newAlbum("Summer party"));

        // The only field pair is albumId with the album's number, which puts the image into this
        // album.
        final JsonNode uploaded = upload(_annaBrowser, "albumId", String.valueOf(albumId.getId()));
        assertThat(uploaded.path("status").asText()).as(uploaded.toString()).isEqualTo("ok");
        // The answer carries an images array; one file was sent, so its entry is at index 0.
        final JsonNode image = uploaded.path("images").get(0);
        assertThat(image.path("originalFilename").asText()).isEqualTo("party.png");
        assertThat(image.path("width").asInt()).isEqualTo(2);
        // The id arrives as text that is reduced to its digits, e.g. "img-42" would become 42,
        // before building the AlbumImageId.
        final AlbumImageId imageId = new AlbumImageId(Long.parseLong(image.path("id").asText().replaceAll("\\D", "")));

        // Each update changes a single field; getAlbumById below checks all of them together.
        rpc.call(AlbumRemoteService.class, "updateImageTitle", imageId, "Dancing");
        rpc.call(AlbumRemoteService.class, "updateAlbumTitle", albumId, "Summer party 2020");
        rpc.call(AlbumRemoteService.class, "updateAlbumLocation", albumId, "Garden");
        rpc.call(AlbumRemoteService.class, "updateAlbumDescription", albumId, "All of us");

        final Album album = rpc.call(AlbumRemoteService.class, "getAlbumById", albumId);
        assertThat(album.getTitle()).isEqualTo("Summer party 2020");
        assertThat(album.getLocation()).isEqualTo("Garden");
        assertThat(album.getDescription()).isEqualTo("All of us");
        assertThat(album.getImageCount()).isEqualTo(1);
        // After one upload the list reports a count of 1, and its first image carries the title
        // set above.
        final ListAndCount<AlbumImage> images = rpc.call(AlbumRemoteService.class, "getImageListByAlbumId", albumId, 0, 10);
        assertThat(images.getMaxCount()).isEqualTo(1);
        assertThat(images.get(0).getTitle()).isEqualTo("Dancing");
        // The method is looked up by this string, so it must match the service's method name
        // exactly; the only image is at position 0.
        assertThat((Integer) rpc.call(AlbumRemoteService.class, "getPostitionOfImage", imageId)).isZero();
        final ListAndCount<Album> albums = rpc.call(AlbumRemoteService.class, "getAlbumListByParentId", _group, 0, 10);
        // The group is new for this test, so the album just made is the only one under it.
        assertThat(albums).extracting(Album::getId).containsExactly(albumId);

        // The image is deleted before the album, and each deletion is confirmed by a count of
        // zero.
        rpc.call(AlbumRemoteService.class, "deleteImage", imageId);
        // The cast is needed here: inside an expression the generic result of call would be
        // Object, which has no getMaxCount.
        assertThat(((ListAndCount<AlbumImage>) rpc.call(AlbumRemoteService.class, "getImageListByAlbumId", albumId, 0, 10))
                .getMaxCount()).isZero();
        rpc.call(AlbumRemoteService.class, "deleteAlbum", albumId);
        assertThat(((ListAndCount<Album>) rpc.call(AlbumRemoteService.class, "getAlbumListByParentId", _group, 0, 10))
                .getMaxCount()).isZero();
    }

    @Test
    void imagesForAWorkstreamPostingAreStoredWithoutAnAlbum() throws Exception {
        // parentId and parentType take the place of albumId, so the image is uploaded for a
        // posting of the group rather than into an album.
        final JsonNode uploaded = upload(_annaBrowser, "parentId", String.valueOf(_group.getId()), "parentType", "ENTITY");
        assertThat(uploaded.path("status").asText()).as(uploaded.toString()).isEqualTo("ok");
        final JsonNode image = uploaded.path("images").get(0);
        // Such an image comes back without an id field, but with a non-empty filename.
        assertThat(image.has("id")).isFalse();
        assertThat(image.path("filename").asText()).isNotEmpty();
    }

    @Test
    void othersMayNeitherCreateAlbumsNorUploadAndUploadsNeedTheCsrfToken() throws Exception {
        // Anna creates the album herself, so she owns it.
        final AlbumId albumId = new GwtRpc(_annaBrowser).call(AlbumRemoteService.class, "insertAlbum", newAlbum("Private"));

        // Made by createPerson without a tenant argument and never added to Anna's group.
        final TestBrowser stranger = new TestBrowser(_port).loginAs(_persons.createPerson());
        // The RPC refusal shows as an exception thrown by call; only that one is thrown is
        // checked, not its type.
        assertThat(catchThrowable(() -> new GwtRpc(stranger).call(AlbumRemoteService.class, "insertAlbum",
                newAlbum("Not mine")))).isNotNull();
        // A refused upload still answers 200, as upload asserts, and reports status error in its
        // JSON.
        assertThat(upload(stranger, "albumId", String.valueOf(albumId.getId())).path("status").asText()).isEqualTo("error");

        // an upload without the CSRF token (only the login cookie, as a foreign page's form would send) is refused
        final HttpResponse<byte[]> withoutToken = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(_annaBrowser.url("/upload/mdlalbum")))
                .header("Content-Type", "multipart/form-data; boundary=b")
                .header("Cookie", "just-id=" + _annaBrowser.jwt())
                .POST(HttpRequest.BodyPublishers.ofByteArray(multipart("b", "albumId", String.valueOf(albumId.getId()))))
                .build(), HttpResponse.BodyHandlers.ofByteArray());
        // Here the whole request is refused with status 403, not answered with a JSON error as
        // above.
        assertThat(withoutToken.statusCode()).isEqualTo(403);
    }

    /**
     * Builds an unsaved album with only parent and title set; insertAlbum returns the id it gets.
     */
    private DBAlbum newAlbum(final String title) {
        final DBAlbum album = new DBAlbum();
        album.setParentId(_group);
        album.setTitle(title);
        return album;
    }

    /** Uploads party.png as the GWT client does: first the CSRF token, then the multipart form. */
    private static JsonNode upload(final TestBrowser browser, final String... parameters) throws Exception {
        // The token request must come first, on the same browser as the upload; the last test
        // shows an upload without it is refused.
        assertThat(browser.send("POST", "/upload/csrftoken", null, null).statusCode()).isEqualTo(200);
        // A random boundary, so it does not turn up by chance inside the fields or the PNG bytes.
        final String boundary = "album" + UUID.randomUUID();
        final HttpResponse<byte[]> response = sendBytes(browser, "POST", "/upload/mdlalbum",
                "multipart/form-data; boundary=" + boundary, multipart(boundary, parameters));
        // The body is decoded as UTF-8 only for the failure message; the raw bytes are what gets
        // parsed as JSON.
        assertThat(response.statusCode()).as(new String(response.body(), StandardCharsets.UTF_8)).isEqualTo(200);
        return JSON.readTree(response.body());
    }

    /**
     * parameters are name-value pairs read two at a time, e.g. ("parentId", id, "parentType",
     * "ENTITY") gives two fields; an odd count makes parameters[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] multipart(final String boundary, final String... parameters) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < parameters.length; i += 2) {
            multipartField(body, boundary, parameters[i], parameters[i + 1]);
        }
        // Every form ends with the same file part, named file, after all the fields.
        multipartFile(body, boundary, "file", "party.png", "image/png", PNG);
        // The closing delimiter, the boundary with two dashes before and after it, ends the
        // multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }
}
