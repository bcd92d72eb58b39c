package de.braretix.onx.common.shared.model;

import java.io.Serializable;

/**
 * Common marker of all type safe ids (number, string or UUID based).
 */
public interface Id extends Serializable {
}
