package de.braretix.onx.like.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LikeStatus {
}
