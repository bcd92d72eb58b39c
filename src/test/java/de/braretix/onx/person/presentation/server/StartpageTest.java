/*
 * Asks StartpageController over GWT-RPC for the start page of a newly created person and checks
 * where its components sit. CENTER must hold exactly one workstream component, TOP_RIGHT one
 * birthdays component and TOP_LEFT one top news component. The top news component must refer to
 * the person's own start page, whose id converts to the person's id.
 */
package de.braretix.onx.person.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.person.presentation.shared.StartpageController;
import de.braretix.onx.person.shared.model.BirthdaysStartpageComponent;
import de.braretix.onx.person.shared.model.TopNewsStartpageComponent;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;
import de.braretix.onx.workstream.shared.model.WorkstreamStartpageComponent;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The personal start page: the GWT client asks for the components of the logged-in person's start page,
 * placed as the platform configuration says (top news of the own start page, workstream, birthdays).
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class StartpageTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void startPageHasTheConfiguredComponents() throws Exception {
        final TestPerson anna = new TestPersons(_context).createPerson();

        final StartpageModel startpage = new GwtRpc(new TestBrowser(_port).loginAs(anna))
                .call(StartpageController.class, "startpageForPerson");

        // singleElement fails if the position holds no component or several, and also if get
        // returns null.
        assertThat(startpage.getComponents().get(ComponentPosition.CENTER)).singleElement()
                .isInstanceOf(WorkstreamStartpageComponent.class);
        assertThat(startpage.getComponents().get(ComponentPosition.TOP_RIGHT)).singleElement()
                .isInstanceOf(BirthdaysStartpageComponent.class);
        // isInstanceOfSatisfying casts to the top news type before checking its start page id.
        assertThat(startpage.getComponents().get(ComponentPosition.TOP_LEFT)).singleElement()
                .isInstanceOfSatisfying(TopNewsStartpageComponent.class,
                        news -> assertThat(news.getStartPageId().asPersonId()).isEqualTo(anna.getPersonId()));
    }
}
