package de.braretix.connect.api.search.controller;

import static de.braretix.connect.api.search.controller.SearchTest.awaitHits;
import static de.braretix.connect.api.search.controller.SearchTest.hits;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.createGroup;
import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The search finds what the platform's other applications write into the search index (here their
 * stand-ins): the files of a group's folder, wiki articles, chats and news posts, for those who may see them, until
 * they are deleted there.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class IndexedItemsSearchTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private DriveInternalApiConnector _drive;

    @Value("${just-wiki.internalApi.url}")
    private String _wikiUrl;

    @Value("${just-chat-service.internalApi.url}")
    private String _chatUrl;

    @Value("${just-news.internalApi.url}")
    private String _newsUrl;

    private TestPersons _persons;
    private TestPerson _anna;
    private TestBrowser _annaBrowser;
    private String _name;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        // A unique token of 12 characters, "Zw" plus 10 hex digits, so hits from other runs or
        // tests never match. SearchIndexTest uses "Zx" and SearchTest "Zy".
        _name = "Zw" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    @Test
    void aFileInTheFolderOfAGroupIsListedAndFoundUntilItIsDeleted() throws Exception {
        final String group = createGroup(_annaBrowser, _anna, "Files " + _name);
        // the file may be seen by whoever may see the group, once the group is in the index
        assertThat(awaitHits(_annaBrowser, _name)).containsExactly(group);
        // The file name carries the token, so the document is found by it.
        final File file = Files.writeString(Files.createTempDirectory("drive").resolve(_name + "-minutes.txt"), "Minutes").toFile();

        // The upload goes through the drive connector into the group's folder as Anna, not through
        // HTTP.
        final DriveDocumentId document = _drive.uploadFile(ItemId.parse(group), file, _anna.getPersonId());

        // hits asks only once, so the document must be in the index by the time the upload
        // returns.
        assertThat(hits(_annaBrowser, _name, "DOCUMENTS")).containsExactly(document.asString());
        assertThat(_annaBrowser.get("/api/v1/document/documents/" + group).body()).contains(document.asString());
        _drive.deleteDocument(_anna.getPersonId(), document);
        // Deletion has to reach the index just as directly.
        assertThat(hits(_annaBrowser, _name, "DOCUMENTS")).isEmpty();
    }

    @Test
    void aWikiArticleIsFoundUntilItIsDeleted() throws Exception {
        final String article = UUID.randomUUID().toString();
        // The wiki and the article get random ids, and the wiki's parentId is Anna's tenant id.
        send("PUT", _wikiUrl + "/wikis/" + UUID.randomUUID(), "{\"name\":\"Handbook\",\"parentId\":\"" + _anna.getTenantId().asString()
                + "\",\"chapters\":[{\"name\":\"Start\",\"articles\":[{\"id\":\"" + article + "\",\"name\":\"" + _name + " policy\"}]}]}");

        // Hits for wiki articles, chats and news posts are the type and the id joined by a comma.
        assertThat(hits(_annaBrowser, _name, "WIKI_ARTICLES")).containsExactly("WIKI_ARTICLE," + article);
        send("DELETE", _wikiUrl + "/articles/" + article, null);
        assertThat(hits(_annaBrowser, _name, "WIKI_ARTICLES")).isEmpty();
    }

    @Test
    void aChatIsFoundByItsParticipantsUntilItIsDeleted() throws Exception {
        final String chat = UUID.randomUUID().toString();
        // Anna is the only participant.
        send("PUT", _chatUrl + "/chats/" + chat, "{\"name\":\"" + _name + " talk\",\"participants\":[\"" + _anna.getPersonId() + "\"]}");
        final TestBrowser colleague = new TestBrowser(_port).loginAs(_persons.createPerson(_anna.getTenantId()));

        assertThat(hits(_annaBrowser, _name, "CHATS")).containsExactly("CHAT," + chat);
        // A colleague of the same tenant who is not a participant finds nothing.
        assertThat(hits(colleague, _name, "CHATS")).isEmpty();
        send("DELETE", _chatUrl + "/chats/" + chat, null);
        assertThat(hits(_annaBrowser, _name, "CHATS")).isEmpty();
    }

    @Test
    void aNewsPostIsFoundUntilItIsDeleted() throws Exception {
        final String channel = UUID.randomUUID().toString();
        final String post = UUID.randomUUID().toString();
        // The channel is created first, because the post refers to it by channelId.
        send("PUT", _newsUrl + "/channels/" + channel, "{\"name\":\"News\",\"parentId\":\"" + _anna.getTenantId().asString() + "\"}");
        send("PUT", _newsUrl + "/posts/" + post, "{\"channelId\":\"" + channel + "\",\"title\":\"" + _name + " sighted\"}");

        assertThat(hits(_annaBrowser, _name, "NEWS_POSTS")).containsExactly("POST," + post);
        send("DELETE", _newsUrl + "/posts/" + post, null);
        assertThat(hits(_annaBrowser, _name, "NEWS_POSTS")).isEmpty();
    }

    /** A call of a stand-in's internal API, which must succeed. */
    private static void send(final String method, final String url, final String json) throws Exception {
        // A null json sends no body, as the DELETE calls need.
        final HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .build(), HttpResponse.BodyHandlers.ofString());
        // The response body becomes the assertion's description and is shown when the status is
        // not 200.
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
    }
}
