package de.braretix.onx.person.presentation.client.ui.presenter;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DeclinedReviewsPresenter {
}
