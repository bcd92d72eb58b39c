// Stand-in for ADFS sign-in (/adfs): a WS-Federation sign-in page that names the user it was given back to the relying party.
package stubserver;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GET /adfs/ls/?wa=wsignin1.0&wtrealm=..&wreply=..&wctx=.. shows a sign-in form; its POST answers
 * a page that posts the token (a RequestSecurityTokenResponse with an unsigned SAML 1.1 assertion
 * naming the user, for the realm, valid one hour) and wctx back to wreply, as ADFS does.
 * wa=wsignout1.0 signs out and goes back to wreply. The federation metadata is at
 * /adfs/FederationMetadata/2007-06/FederationMetadata.xml.
 */
final class AdfsService extends Service {

    AdfsService() {
        super("/adfs");
        get("/ls/?", this::signInPage);
        post("/ls/?", this::signIn);
        get("/FederationMetadata/2007-06/FederationMetadata.xml", this::metadata);
    }

    private void signInPage(final Exchange x) throws IOException {
        final String wa = x.query("wa");
        if ("wsignout1.0".equals(wa) || "wsignoutcleanup1.0".equals(wa)) {
            final String reply = x.query("wreply");
            if (reply != null) {
                x.redirect(reply);
            } else {
                x.sendHtml("<!DOCTYPE html><html><body><p>Signed out.</p></body></html>");
            }
            return;
        }
        if (!"wsignin1.0".equals(wa)) {
            throw new Exchange.Fail(400, "wa=wsignin1.0 or wa=wsignout1.0 expected");
        }
        // Any wtrealm is accepted here, unlike ADFS, which answers only for a relying party it has
        // been configured to trust.
        final String realm = required(x.query("wtrealm"), "wtrealm");
        final String reply = x.query("wreply") != null ? x.query("wreply") : realm;
        x.sendHtml("<!DOCTYPE html><html><head><title>Sign in</title></head><body><h1>Sign in</h1><p>to "
                + Exchange.escapeXml(realm) + "</p><form method=\"post\" action=\"" + Exchange.escapeXml(x.path()) + "\">"
                + "<label>User name <input name=\"UserName\" autofocus></label> <label>Password <input name=\"Password\" type=\"password\"></label>"
                + hidden("wa", "wsignin1.0") + hidden("wtrealm", realm) + hidden("wreply", reply)
                + hidden("wctx", x.query("wctx") != null ? x.query("wctx") : "") + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    /**
     * Takes any non-blank user name and never reads the Password field, unlike ADFS, which checks
     * the credentials before it issues a token.
     */
    private void signIn(final Exchange x) throws IOException {
        final Map<String, List<String>> form = x.form();
        final String user = required(first(form, "UserName"), "UserName").trim();
        final String realm = required(first(form, "wtrealm"), "wtrealm");
        final String reply = first(form, "wreply") != null ? first(form, "wreply") : realm;
        final String issuer = x.base() + "/adfs/services/trust";
        final Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        final Instant until = now.plus(Duration.ofHours(1));
        final String name = Exchange.escapeXml(user);
        // The assertion carries no XML signature, unlike ADFS, which signs it with its
        // token-signing certificate.
        final String token = "<t:RequestSecurityTokenResponse xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
                + "<t:Lifetime><wsu:Created xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" + now
                + "</wsu:Created><wsu:Expires xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
                + until + "</wsu:Expires></t:Lifetime>"
                + "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><wsa:EndpointReference xmlns:wsa=\"http://www.w3.org/2005/08/addressing\"><wsa:Address>"
                + Exchange.escapeXml(realm) + "</wsa:Address></wsa:EndpointReference></wsp:AppliesTo>"
                + "<t:RequestedSecurityToken><saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\" MajorVersion=\"1\" MinorVersion=\"1\""
                + " AssertionID=\"_" + UUID.randomUUID() + "\" Issuer=\"" + Exchange.escapeXml(issuer) + "\" IssueInstant=\"" + now + "\">"
                + "<saml:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + until + "\"><saml:AudienceRestrictionCondition><saml:Audience>"
                + Exchange.escapeXml(realm) + "</saml:Audience></saml:AudienceRestrictionCondition></saml:Conditions>"
                + "<saml:AttributeStatement><saml:Subject><saml:NameIdentifier>" + name + "</saml:NameIdentifier></saml:Subject>"
                + "<saml:Attribute AttributeName=\"upn\" AttributeNamespace=\"http://schemas.xmlsoap.org/ws/2005/05/identity/claims\"><saml:AttributeValue>"
                + name + "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement>"
                + "<saml:AuthenticationStatement AuthenticationMethod=\"urn:oasis:names:tc:SAML:1.0:am:password\" AuthenticationInstant=\"" + now + "\">"
                + "<saml:Subject><saml:NameIdentifier>" + name + "</saml:NameIdentifier></saml:Subject></saml:AuthenticationStatement>"
                + "</saml:Assertion></t:RequestedSecurityToken></t:RequestSecurityTokenResponse>";
        x.sendHtml("<!DOCTYPE html><html><head><title>Working...</title></head><body onload=\"document.forms[0].submit()\">"
                + "<form method=\"post\" action=\"" + Exchange.escapeXml(reply) + "\">" + hidden("wa", "wsignin1.0") + hidden("wresult", token)
                + hidden("wctx", first(form, "wctx") != null ? first(form, "wctx") : "")
                + "<noscript><button type=\"submit\">Continue</button></noscript></form></body></html>");
    }

    /**
     * The metadata lists no token-signing certificate, unlike ADFS's federation metadata, which
     * publishes it for relying parties to check tokens against.
     */
    private void metadata(final Exchange x) throws IOException {
        final String issuer = x.base() + "/adfs/services/trust";
        x.sendXml("application/samlmetadata+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<EntityDescriptor xmlns=\"urn:oasis:names:tc:SAML:2.0:metadata\" ID=\"_" + UUID.randomUUID() + "\" entityID=\""
                + Exchange.escapeXml(issuer) + "\"><RoleDescriptor xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:fed=\"http://docs.oasis-open.org/wsfed/federation/200706\" xsi:type=\"fed:SecurityTokenServiceType\""
                + " protocolSupportEnumeration=\"http://docs.oasis-open.org/wsfed/federation/200706\"><fed:PassiveRequestorEndpoint>"
                + "<wsa:EndpointReference xmlns:wsa=\"http://www.w3.org/2005/08/addressing\"><wsa:Address>" + Exchange.escapeXml(x.base() + "/adfs/ls/")
                + "</wsa:Address></wsa:EndpointReference></fed:PassiveRequestorEndpoint></RoleDescriptor></EntityDescriptor>");
    }

    private static String hidden(final String name, final String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Exchange.escapeXml(value) + "\">";
    }

    private static String required(final String value, final String name) {
        if (value == null || value.isBlank()) {
            throw new Exchange.Fail(400, name + " is missing");
        }
        return value;
    }

    private static String first(final Map<String, List<String>> form, final String name) {
        final List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
