/*
 * Reads and changes the platform's default theme through the theme service. A superadmin sets a
 * random navigation colour and finds it in the returned theme, in a fresh read and in the compiled
 * style sheet fetched over HTTP, then restores the earlier theme in a finally block, since the
 * default theme is shared by all tests. An ordinary person reads the theme and the editable
 * attributes but is refused when updating it, and the stored colour stays as it was.
 */
package de.braretix.onx.design.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.client.model.FrontendThemeAttribute;
import de.braretix.onx.design.shared.ThemeController;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.onx.design.shared.model.WebResource;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * A super administrator changes the default design; the theme's compiled style sheet shows the new colour.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ThemeControllerImplTest {

    /**
     * The one attribute these tests change and check.
     */
    private static final ThemeAttributeType NAVIGATION = ThemeAttributeType.HORIZONTAL_NAVIGATION_BACKGROUND_COLOR;

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void superAdminChangesTheDefaultDesign() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        // A person without a tenant, given the SUPERADMIN role before logging in.
        final TestBrowser browser = new TestBrowser(_port).loginAs(persons.grantRoles(persons.createPerson(), "SUPERADMIN"));
        final GwtRpc admin = new GwtRpc(browser);
        final FrontendTheme before = admin.call(ThemeController.class, "getDefaultTheme");
        // nextInt(0x1000000) gives 0 to 16777215, formatted as six lowercase hex digits with
        // leading zeros, e.g. 255 becomes "#0000ff"; a random colour keeps a value left from an
        // earlier run from passing the checks.
        final String color = String.format("#%06x", new Random().nextInt(0x1000000));
        try {
            final FrontendTheme updated = admin.call(ThemeController.class, "updateDefaultTheme", with(before, color));

            // The update returns the stored theme, so the colour is checked before any reread.
            assertThat(updated.getAttribute(NAVIGATION).getValue()).isEqualTo(color);
            final FrontendTheme current = admin.call(ThemeController.class, "getDefaultTheme");
            assertThat(current.getAttribute(NAVIGATION).getValue()).isEqualTo(color);
            final WebResource css = ThemeWebResource.of(current.getId());
            // Asks for the current address of the theme's style sheet.
            final ImmutableMap<WebResource, String> uris = admin.call(ThemeController.class, "getCurrentResourceUris",
                    ImmutableSet.of(css));
            final String uri = uris.get(css);
            // The address holds the context path; the part after its first occurrence is the path
            // the browser fetches, and the compiled sheet must hold the colour as a
            // background-color.
            assertThat(browser.get(uri.substring(uri.indexOf(TestBrowser.CONTEXT_PATH) + TestBrowser.CONTEXT_PATH.length()))
                    .body()).contains("background-color: " + color);
        } finally {
            // Puts the theme read before the change back even when an assertion failed.
            admin.call(ThemeController.class, "updateDefaultTheme", before);
        }
    }

    @Test
    void editableAttributesLeaveOutTheEntityThemes() throws Exception {
        // Any logged-in person, without a special role, may ask for the editable attributes.
        final ImmutableSet<ThemeAttributeType> editable = new GwtRpc(new TestBrowser(_port).loginAs(
                new TestPersons(_context).createPerson())).call(ThemeController.class, "getEditableThemeAttributes");

        // The navigation and mail button colours are editable; the brand logo, app chat background
        // and navigation notification count colour are left out.
        assertThat(editable).contains(NAVIGATION, ThemeAttributeType.EMAIL_BUTTON_COLOR)
                .doesNotContain(ThemeAttributeType.BRAND_LOGO, ThemeAttributeType.APP_CHAT_BACKGROUND_COLOR,
                        ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR);
    }

    @Test
    void onlySuperAdminsChangeTheDesign() throws Exception {
        final TestPerson user = new TestPersons(_context).createPerson();
        final GwtRpc rpc = new GwtRpc(new TestBrowser(_port).loginAs(user));
        final FrontendTheme theme = rpc.call(ThemeController.class, "getDefaultTheme");

        // Any colour would do; the update is refused before anything is stored.
        assertThatThrownBy(() -> rpc.call(ThemeController.class, "updateDefaultTheme", with(theme, "#000001")))
                .isInstanceOf(PermissionDeniedException.class);
        // The type argument on call is needed here because the result is used in a chain instead
        // of being assigned.
        assertThat(rpc.<FrontendTheme> call(ThemeController.class, "getDefaultTheme").getAttribute(NAVIGATION).getValue())
                .isEqualTo(theme.getAttribute(NAVIGATION).getValue());
    }

    /**
     * Copies every attribute of the theme into a map keyed by type, then puts a new navigation
     * attribute with the theme's id over the old one, and builds a new theme with the same id,
     * name and default flag; the given theme is not changed.
     */
    private static FrontendTheme with(final FrontendTheme theme, final String navigationColor) {
        final Map<ThemeAttributeType, FrontendThemeAttribute> attributes = new HashMap<>();
        theme.getThemeAttributes().forEach(a -> attributes.put(a.getAttributeType(), a));
        attributes.put(NAVIGATION, new FrontendThemeAttribute(theme.getId(), NAVIGATION, navigationColor));
        return new FrontendTheme(theme.getId(), theme.getName(), theme.isDefaultTheme(), ImmutableMap.copyOf(attributes));
    }
}
