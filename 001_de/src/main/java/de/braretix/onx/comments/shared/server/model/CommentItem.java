package de.braretix.onx.comments.shared.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class CommentItem {
}
