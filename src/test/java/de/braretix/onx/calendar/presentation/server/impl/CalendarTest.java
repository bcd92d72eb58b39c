/*
 * Exercises the personal iCal feed and the single-event ICS export end to end. The feed test
 * fetches the access token by RPC and shows that the feed URL is refused while it is inactive. It
 * then switches the feed on, polls until the new appointment appears, resets the link and shows
 * that the old token is refused. The export test downloads one appointment as ICS, then checks
 * that a group yields 404 and that another person gets 403.
 */
package de.braretix.onx.calendar.presentation.server.impl;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.calendar.presentation.shared.CalendarRemoteService;
import de.braretix.onx.calendar.shared.model.ICalAccessToken;
import de.braretix.onx.container.presentation.server.TestEntities;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The personal iCal feed of a person's events (token, activation, reset) and the ICS export of one event.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class CalendarTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void theFeedListsMyEventsOnceItIsSwitchedOnAndAResetLinkReplacesTheOldOne() throws Exception {
        final TestPerson anna = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(anna);
        final GwtRpc rpc = new GwtRpc(browser);
        final String name = TestEntities.uniqueName("Summer fest");
        new TestEntities(rpc).create(EntityType.APPOINTMENT, name);

        // A fresh token starts inactive, and its feed URL embeds the token value.
        final ICalAccessToken token = rpc.call(CalendarRemoteService.class, "getICalAccessToken");
        assertThat(token.isActive()).isFalse();
        assertThat(token.getICalUrl()).contains(token.getToken());
        // No login: the feed is reached by its token alone, as an external calendar app would
        // reach it.
        final TestBrowser calendarApp = new TestBrowser(_port);
        assertThat(calendarApp.get("/ical?cal=" + token.getToken()).statusCode()).isEqualTo(403);

        rpc.call(CalendarRemoteService.class, "updateCalendarSyncStatus", true);
        // the feed finds the events through the search index, which is updated every few seconds
        HttpResponse<String> feed = calendarApp.get("/ical?cal=" + token.getToken());
        // Polls at most 200 times with 300 ms between tries, about one minute. It stops early on
        // any non-200 answer, so the assertion below reports the status instead of waiting.
        for (int i = 0; i < 200 && feed.statusCode() == 200 && !feed.body().contains(name); i++) {
            Thread.sleep(300);
            feed = calendarApp.get("/ical?cal=" + token.getToken());
        }
        assertThat(feed.statusCode()).isEqualTo(200);
        assertThat(feed.body()).startsWith("BEGIN:VCALENDAR").contains("SUMMARY:" + name);

        // Resetting issues a different token; the old one is then refused with 403.
        final ICalAccessToken reset = rpc.call(CalendarRemoteService.class, "resetICalLink");
        assertThat(reset.getToken()).isNotEqualTo(token.getToken());
        assertThat(calendarApp.get("/ical?cal=" + token.getToken()).statusCode()).isEqualTo(403);
    }

    @Test
    void oneEventIsExportedAsIcsForThoseWhoSeeIt() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson anna = persons.createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(anna);
        final TestEntities entities = new TestEntities(new GwtRpc(browser));
        final String name = TestEntities.uniqueName("Workshop");
        final EntityId event = entities.create(EntityType.APPOINTMENT, name);

        // The export takes the numeric entity id, not its string form.
        final HttpResponse<String> ics = browser.get("/resource/icsexport.ics?id=" + event.getId());
        assertThat(ics.statusCode()).isEqualTo(200);
        // startsWith lets a charset parameter follow the media type.
        assertThat(ics.headers().firstValue("Content-Type")).hasValueSatisfying(t -> assertThat(t).startsWith("text/calendar"));
        assertThat(ics.body()).contains("BEGIN:VEVENT").contains("SUMMARY:" + name).contains("DTSTART");

        // groups have no dates
        final EntityId group = entities.create(EntityType.GROUP, TestEntities.uniqueName("Group"));
        assertThat(browser.get("/resource/icsexport.ics?id=" + group.getId()).statusCode()).isEqualTo(404);
        // A person with no relation to the event is refused with 403 rather than 404.
        final TestBrowser stranger = new TestBrowser(_port).loginAs(persons.createPerson());
        assertThat(stranger.get("/resource/icsexport.ics?id=" + event.getId()).statusCode()).isEqualTo(403);
    }
}
