package de.braretix.onx.mail.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public class SendMailException {
}
