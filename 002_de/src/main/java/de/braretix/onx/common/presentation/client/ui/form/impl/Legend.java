package de.braretix.onx.common.presentation.client.ui.form.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class Legend {
}
