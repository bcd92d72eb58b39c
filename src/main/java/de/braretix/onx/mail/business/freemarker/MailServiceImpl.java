/*
 * Builds and sends mails that have both an HTML and a text part, rendered from FreeMarker
 * templates. Every send goes through sendTemplateMail, which copies the caller's model and adds
 * the receiver, the subject and the shared header, footer and theme models. It then renders
 * "<name>.html" and "<name>.txt" in the receiver's locale and hands both parts to MailSender. For
 * kinds of mail a receiver can turn off, it also builds a one-click unsubscribe URL whose token is
 * created here and checked by decodeOneClickUnsubscribeToken. Both sides rely on sign, so tokens
 * verify only with the key they were signed with.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.mail.RenderedEmail;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailSender;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.impl.MailTemplateRenderer;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.NotificationListMailModel;
import de.braretix.onx.mail.business.model.ProfileDataMailModel;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

/**
 * {@link MailService} over the FreeMarker templates below {@code /mail/} and the {@link MailSender}.
 * Mails that a recipient can switch off carry a one-click unsubscribe link whose token is the
 * address and the kind of mail, signed with HMAC-SHA256.
 */
@Service
@ParametersAreNonnullByDefault
public class MailServiceImpl implements MailService {

    /**
     * The kinds of mails a one-click unsubscribe link turns off.
     */
    public enum MailNotificationType {
        CHATS,
        NOTIFICATIONS
    }

    private static final Logger LOG = LoggerFactory.getLogger(MailServiceImpl.class);
    /**
     * Name of the Mac algorithm; it is also the key algorithm when a configured secret is wrapped
     * in a SecretKeySpec.
     */
    private static final String HMAC = "HmacSHA256";
    /**
     * Separates the encoded payload from the encoded signature. The URL-safe Base64 alphabet has
     * no '.', so the first dot in a token is always this separator.
     */
    private static final char TOKEN_SEPARATOR = '.';
    /**
     * Separates the address from the type inside the payload; enum names contain no newline, so
     * splitting at the last newline recovers both parts.
     */
    private static final char PAYLOAD_SEPARATOR = '\n';

    private final MailSender _mailSender;
    private final MailTemplateRenderer _renderer;
    private final MailModelService _mailModelService;
    private final InternalLinkService _internalLinkService;
    /**
     * Built once at construction; each token is appended directly after the trailing slash.
     */
    private final String _unsubscribePath;
    private final byte[] _tokenSecret;
    private final SecretService _secretService;

    @Autowired
    public MailServiceImpl(final MailSender mailSender, final MailTemplateRenderer renderer,
            final MailModelService mailModelService, final InternalLinkService internalLinkService,
            @Value("${api.root}") final String apiRoot,
            @Value("${mail.oneClickUnsubscribe.secret:}") final String tokenSecret, final SecretService secretService) {
        _mailSender = mailSender;
        _renderer = renderer;
        _mailModelService = mailModelService;
        _internalLinkService = internalLinkService;
        _unsubscribePath = apiRoot + "/v1/account/unauthorized/oneclickunsubscribe/";
        _tokenSecret = tokenSecret.getBytes(StandardCharsets.UTF_8);
        _secretService = secretService;
    }

    @Override
    public void sendEmail(final NotificationListMailModel model) {
        // Notification lists always carry the NOTIFICATIONS unsubscribe link. The boolean send
        // result is not passed on, and failures are only logged along the way.
        sendTemplateMail("notification_list", ImmutableMap.of("model", model), model.getReceiver(), model.getSubject(),
                MailNotificationType.NOTIFICATIONS);
    }

    @Override
    public void sendProfileData(final ProfileDataMailModel model) {
        // Missing name parts are skipped. A first name "Ann" with no last name gives "Ann ", which
        // trims to "Ann"; with neither name the subject is "Profile data changed: " followed by
        // nothing.
        final String name = (model.getFirstname() == null ? "" : model.getFirstname() + " ")
                + (model.getLastname() == null ? "" : model.getLastname());
        // A null type sends this mail without an unsubscribe link or header.
        sendTemplateMail("profile_data", ImmutableMap.of("model", model), model.getReceiver(),
                "Profile data changed: " + name.trim(), null);
    }

    @Override
    public boolean sendTemplateMail(final String templateName, final Map<String, ?> model, final MailReceiver receiver,
            final String subject, @Nullable final MailNotificationType unsubscribeType) {
        // Copying leaves the caller's map unchanged, which also works for the immutable maps the
        // callers pass. The fixed keys are put afterwards, so they override same-named keys from
        // the model.
        final Map<String, Object> templateModel = new HashMap<>(model);
        templateModel.put("receiver", receiver);
        templateModel.put("subject", subject);
        templateModel.put("header", _mailModelService.getHeaderMailModel());
        templateModel.put("footer", _mailModelService.getFooterMailModel());
        templateModel.put("theme", _mailModelService.getThemeMailModel());
        // The URL is built only when a type is given. The token encodes the receiver's address and
        // the type, and the path plus token goes through
        // InternalLinkService.addHostWithContextPath.
        final String unsubscribeUrl = unsubscribeType == null ? null
                : _internalLinkService.addHostWithContextPath(
                        _unsubscribePath + createOneClickUnsubscribeToken(receiver.getEmail(), unsubscribeType));
        // Templates see "unsubscribeUrl" only when a link exists, so they have to cope with the
        // key being absent.
        if (unsubscribeUrl != null) {
            templateModel.put("unsubscribeUrl", unsubscribeUrl);
        }
        final RenderedEmail email;
        try {
            // Both parts render from the same model, each from a one-element template list in the
            // receiver's locale; the HTML part renders first.
            final String html = _renderer.render(ImmutableList.of(templateName + ".html"), receiver.getLocale(),
                    templateModel);
            final String text = _renderer.render(ImmutableList.of(templateName + ".txt"), receiver.getLocale(),
                    templateModel);
            // The text body is passed first, then the HTML body, both as UTF-8.
            email = new RenderedEmail(text, html, StandardCharsets.UTF_8, ImmutableList.of());
        } catch (final IOException | TemplateException e) {
            // A rendering failure in either part is logged with the template name and the address,
            // and the call returns false without sending anything.
            LOG.error("Could not render mail " + templateName + " for " + receiver.getEmail(), e);
            return false;
        }
        // Returns the sender's result. The same URL goes to the sender, which per its contract
        // uses it for the List-Unsubscribe header, or adds none when it is null.
        return _mailSender.sendMail(receiver.getEmail(), subject, email, unsubscribeUrl);
    }

    /**
     * The token of a one-click unsubscribe link.
     */
    @Nonnull
    public String createOneClickUnsubscribeToken(final String email, final MailNotificationType type) {
        // For example, address "x" and type CHATS give the UTF-8 bytes of "x\nCHATS".
        final byte[] payload = (email + PAYLOAD_SEPARATOR + type.name()).getBytes(StandardCharsets.UTF_8);
        // The URL-safe alphabet without padding keeps the token usable as a path segment without
        // escaping.
        final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // The token is base64url(payload) + "." + base64url(signature); the signature covers the
        // raw payload bytes, not the encoded text.
        return encoder.encodeToString(payload) + TOKEN_SEPARATOR + encoder.encodeToString(sign(payload));
    }

    @Override
    @CheckForNull
    public Pair<String, MailNotificationType> decodeOneClickUnsubscribeToken(final String token) {
        // A token without a dot is rejected with IllegalArgumentException rather than returning
        // null.
        final int separator = token.indexOf(TOKEN_SEPARATOR);
        if (separator < 0) {
            throw new IllegalArgumentException("Invalid unsubscribe token");
        }
        final Base64.Decoder decoder = Base64.getUrlDecoder();
        // Malformed Base64 in either half makes decode throw IllegalArgumentException; missing
        // padding is accepted.
        final byte[] payload = decoder.decode(token.substring(0, separator));
        final byte[] signature = decoder.decode(token.substring(separator + 1));
        // The signature is recomputed from the decoded payload and compared with
        // MessageDigest.isEqual, whose comparison time does not depend on where the arrays first
        // differ; a mismatch throws.
        if (!MessageDigest.isEqual(sign(payload), signature)) {
            throw new IllegalArgumentException("Invalid signature of unsubscribe token");
        }
        final String text = new String(payload, StandardCharsets.UTF_8);
        // Splitting at the last newline keeps any earlier newline inside the address part.
        final int payloadSeparator = text.lastIndexOf(PAYLOAD_SEPARATOR);
        if (payloadSeparator < 0) {
            // Null is returned only for a correctly signed payload that contains no newline.
            return null;
        }
        // A type name that matches no constant makes valueOf throw IllegalArgumentException.
        return Pair.of(text.substring(0, payloadSeparator),
                MailNotificationType.valueOf(text.substring(payloadSeparator + 1)));
    }

    @Nonnull
    private byte[] sign(final byte[] payload) {
        try {
            // A new Mac is created on each call, so concurrent callers share no Mac state.
            final Mac mac = Mac.getInstance(HMAC);
            // Without a configured secret the installation's stored key signs the tokens.
            mac.init(_tokenSecret.length == 0 ? _secretService.getSecretKey(SecretKeyName.MAIL_UNSUBSCRIBE_SECRET)
                    : new SecretKeySpec(_tokenSecret, HMAC));
            // HmacSHA256 always yields a 32-byte signature, whatever the payload length.
            return mac.doFinal(payload);
        } catch (final NoSuchAlgorithmException | InvalidKeyException e) {
            // The failure is wrapped in an unchecked exception, so a signing failure propagates
            // out of both token creation and token decoding.
            throw new IllegalStateException("Cannot sign unsubscribe token", e);
        }
    }
}
