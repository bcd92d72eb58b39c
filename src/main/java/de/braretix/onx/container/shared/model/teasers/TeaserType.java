package de.braretix.onx.container.shared.model.teasers;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * How the teasers of entities are shown: a {@link StaticTeaser} or a teaser with settings such as
 * the {@link MemoTeaser}.
 */
public interface TeaserType extends Serializable {

    <T> T accept(@Nonnull TeaserTypeVisitor<T> visitor);
}
