package de.braretix.test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Reads the mails the program sent (SMTP 127.0.0.1:2500, GreenMail) from the inbox of an address over GreenMail's
 * IMAP (127.0.0.1:1143; authentication is off, so the address is the user and any password will do).
 * <pre>
 *   TestMails.Mail mail = TestMails.await(person.getEmail(), m -&gt; m.getSubject().contains("password"));
 *   String link = mail.link("/account/password/");
 * </pre>
 */
public final class TestMails {

    public static final String HOST = "127.0.0.1";
    public static final int IMAP_PORT = 1143;
    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>]+");

    private TestMails() {
    }

    /** A received mail: its subject and the text of all its text parts (plain and HTML). */
    public static final class Mail {
        private final String _subject;
        private final String _text;

        Mail(final String subject, final String text) {
            _subject = subject;
            _text = text;
        }

        public String getSubject() {
            return _subject;
        }

        public String getText() {
            return _text;
        }

        /** The first URL of the mail that contains the fragment; fails if there is none. */
        public String link(final String fragment) {
            final Matcher matcher = URL.matcher(_text);
            while (matcher.find()) {
                if (matcher.group().contains(fragment)) {
                    return matcher.group().replace("&amp;", "&");
                }
            }
            throw new AssertionError("No link with '" + fragment + "' in the mail '" + _subject + "':\n" + _text);
        }

        @Override
        public String toString() {
            return _subject;
        }
    }

    /** The mails in the inbox of the address, oldest first. */
    public static List<Mail> inbox(final String address) {
        final Properties properties = new Properties();
        properties.put("mail.imap.connectiontimeout", "5000");
        properties.put("mail.imap.timeout", "10000");
        try {
            final Store store = Session.getInstance(properties).getStore("imap");
            store.connect(HOST, IMAP_PORT, address, address);
            try {
                final Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_ONLY);
                final List<Mail> result = new ArrayList<>();
                for (final Message message : inbox.getMessages()) {
                    result.add(new Mail(String.valueOf(message.getSubject()), text(message)));
                }
                inbox.close(false);
                return result;
            } finally {
                store.close();
            }
        } catch (final MessagingException | IOException e) {
            throw new IllegalStateException("Could not read the inbox of " + address, e);
        }
    }

    /** Waits up to 30 seconds for a mail to the address that meets the condition. */
    public static Mail await(final String address, final Predicate<Mail> condition) {
        final long end = System.currentTimeMillis() + 30_000;
        List<Mail> mails;
        do {
            mails = inbox(address);
            for (final Mail mail : mails) {
                if (condition.test(mail)) {
                    return mail;
                }
            }
            sleep();
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("No such mail to " + address + "; received: " + mails);
    }

    private static String text(final Part part) throws MessagingException, IOException {
        if (part.isMimeType("text/*")) {
            return String.valueOf(part.getContent());
        }
        final StringBuilder out = new StringBuilder();
        if (part.isMimeType("multipart/*")) {
            final Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                out.append(text(multipart.getBodyPart(i))).append('\n');
            }
        }
        return out.toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(500);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
