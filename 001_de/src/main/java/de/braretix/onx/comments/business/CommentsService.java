package de.braretix.onx.comments.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface CommentsService {
}
