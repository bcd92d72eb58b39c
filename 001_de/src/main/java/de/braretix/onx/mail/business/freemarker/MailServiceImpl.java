package de.braretix.onx.mail.business.freemarker;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MailServiceImpl {
}
