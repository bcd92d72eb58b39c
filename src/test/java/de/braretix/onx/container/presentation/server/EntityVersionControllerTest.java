/*
 * Moves a publication's versions through draft, review, publication, decline, restore, deletion
 * and archiving, as author, reviewer and a plain reader of one fresh tenant. Each test starts with
 * a new publication whose current version for the author is a draft, and with the reviewer already
 * joined to it. Whether a version has reached the readers shows in getCurrentEntityVersion for the
 * reader, which is null until a version is published. Every release is started by the author and
 * names the same single reviewer.
 */
package de.braretix.onx.container.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableList;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.shared.EntityMemberController;
import de.braretix.onx.container.presentation.shared.EntityVersionController;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The release process of entity versions through the GWT-RPC service EntityVersionController. Publications
 * (entity type PUBLICATION) need a release, a major release a review (juco-config.json).
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class EntityVersionControllerTest {

    /**
     * The random port of the started server.
     */
    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPerson _author;
    private TestPerson _reviewer;
    private GwtRpc _asAuthor;
    private GwtRpc _asReviewer;
    private GwtRpc _asReader;
    /**
     * Created anew for each test by the author.
     */
    private EntityId _publication;

    @BeforeEach
    void aPublicationWithAReviewer() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TenantId tenant = persons.createTenant();
        _author = persons.createPerson(tenant);
        _reviewer = persons.createPerson(tenant);
        _asAuthor = new GwtRpc(new TestBrowser(_port).loginAs(_author));
        _asReviewer = new GwtRpc(new TestBrowser(_port).loginAs(_reviewer));
        _asReader = new GwtRpc(new TestBrowser(_port).loginAs(persons.createPerson(tenant)));
        _publication = new TestEntities(_asAuthor).create(EntityType.PUBLICATION, TestEntities.uniqueName("Guideline"));
        // The reviewer joins the publication before any release names him as reviewer.
        _asReviewer.call(EntityMemberController.class, "joinEntity", _publication);
    }

    /**
     * The same call answers per caller: the author sees the draft, the reader nothing until a
     * version is published.
     */
    private EntityVersionClientModel current(final GwtRpc rpc) throws Exception {
        return rpc.call(EntityVersionController.class, "getCurrentEntityVersion", _publication);
    }

    /**
     * Always sent as the author, who is also named as the releasing person, for the given draft
     * with this test's reviewer as the only reviewer; the last constructor argument is left null.
     */
    private EntityVersionClientModel startRelease(final EntityVersionClientModel draft, final EntityVersionType type,
            final String changeMessage) throws Exception {
        return _asAuthor.call(EntityVersionController.class, "startReleaseProcess", new EntityVersionReleaseClientModel(
                _author.getPersonId(), draft.getId(), type, ImmutableList.of(_reviewer.getPersonId()), changeMessage, null));
    }

    @Test
    void aReviewedMajorReleaseIsPublishedForTheReaders() throws Exception {
        final EntityVersionClientModel draft = current(_asAuthor);
        // Status is compared by its name.
        assertThat(draft.getStatus().getName()).isEqualTo("DRAFT");
        assertThat((int) _asAuthor.call(EntityVersionController.class, "getMyDraftCount")).isGreaterThanOrEqualTo(1);
        // A draft stays hidden from the reader.
        assertThat(current(_asReader)).isNull();

        // A major release does not publish at once but waits in review.
        final EntityVersionClientModel inReview = startRelease(draft, EntityVersionType.MAJOR, "First edition");
        assertThat(inReview.getStatus().getName()).isEqualTo("IN_REVIEW");
        assertThat(current(_asReader)).isNull();

        // Only the version id is given; both further arguments are null.
        _asReviewer.call(EntityVersionController.class, "acceptRelease", inReview.getId(), null, null);

        final EntityVersionClientModel published = current(_asReader);
        assertThat(published.getStatus().getName()).isEqualTo("PUBLISHED");
        // The first major release is numbered 1.0.0.
        assertThat(published.getVersionString()).isEqualTo("1.0.0");
        final ListAndCount<?> versions = _asAuthor.call(EntityVersionController.class, "getVersionDetails", _publication, 10, 0);
        // One released version after the first release.
        assertThat(versions).hasSize(1);
    }

    @Test
    void releaseAndDeclineNeedTheirMessages() throws Exception {
        final EntityVersionClientModel draft = current(_asAuthor);
        // A release without a change message is refused with a violation that names the field.
        assertThatThrownBy(() -> startRelease(draft, EntityVersionType.MAJOR, null))
                .isInstanceOf(JucoConstraintViolationException.class)
                .hasMessageContaining("changeMessage");

        final EntityVersionClientModel inReview = startRelease(draft, EntityVersionType.MAJOR, "First edition");
        // A two-letter decline message is refused while the full sentence below is accepted.
        assertThatThrownBy(() -> _asReviewer.call(EntityVersionController.class, "cancelReleaseProcess", inReview.getId(), "no"))
                .isInstanceOf(JucoConstraintViolationException.class)
                .hasMessageContaining("declineMessage");

        _asReviewer.call(EntityVersionController.class, "cancelReleaseProcess", inReview.getId(), "Chapter 2 is missing");
        // The declined version stays the author's current one, and the reader still sees nothing.
        assertThat(current(_asAuthor).getStatus().getName()).isEqualTo("DECLINED");
        assertThat(current(_asReader)).isNull();
    }

    @Test
    void onlyTheReviewerDeclines() throws Exception {
        final EntityVersionClientModel inReview = startRelease(current(_asAuthor), EntityVersionType.MAJOR, "First edition");
        // A fourth person of the author's tenant, created through a new TestPersons.
        final GwtRpc asMember = new GwtRpc(new TestBrowser(_port).loginAs(new TestPersons(_context).createPerson(
                _author.getTenantId())));
        // Joining makes this person a member, so the denial below shows that membership alone does
        // not allow declining.
        asMember.call(EntityMemberController.class, "joinEntity", _publication);

        assertThatThrownBy(() -> asMember.call(EntityVersionController.class, "cancelReleaseProcess", inReview.getId(),
                "Chapter 2 is missing")).isInstanceOf(PermissionDeniedException.class);
        // The refused call leaves the release in review.
        assertThat(current(_asAuthor).getStatus().getName()).isEqualTo("IN_REVIEW");
    }

    @Test
    void aMinorReleaseNeedsNoReviewAndTheAdministratorArchivesThePublication() throws Exception {
        // A minor release is published at once, so the version startRelease returns is already the
        // reader's current one.
        final EntityVersionClientModel released = startRelease(current(_asAuthor), EntityVersionType.MINOR, "Typos");
        final EntityVersionClientModel published = current(_asReader);
        assertThat(published.getId()).isEqualTo(released.getId());
        assertThat(published.getStatus().getName()).isEqualTo("PUBLISHED");

        // Restoring a published version yields a new draft, which is deleted again before the
        // publication is archived.
        final EntityVersionClientModel draft = _asAuthor.call(EntityVersionController.class, "restoreVersion", published.getId());
        assertThat(draft.getStatus().getName()).isEqualTo("DRAFT");
        _asAuthor.call(EntityVersionController.class, "deleteVersion", draft.getId());

        // Takes the publication and the published version's id and returns the archived version.
        final EntityVersionClientModel archived = _asAuthor.call(EntityVersionController.class, "archiveVersion",
                _publication, published.getId());
        assertThat(archived.getStatus().isArchived()).isTrue();
        // An archived version is still the reader's current version, not null.
        assertThat(current(_asReader).getStatus().isArchived()).isTrue();
    }
}
