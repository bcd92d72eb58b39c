/*
 * A typed string identifier for a search text box filter. Jackson builds it from the JSON property
 * "id" through the annotated constructor.
 */
package de.braretix.onx.searchnew.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

public class SearchTextBoxFilterId extends StringId {

	private static final long serialVersionUID = 1L;

	@Deprecated
	public SearchTextBoxFilterId() {
		super();
	}

	@JsonCreator
	public SearchTextBoxFilterId(@Nonnull @JsonProperty("id") final String id) {
		super(id);
	}

}
