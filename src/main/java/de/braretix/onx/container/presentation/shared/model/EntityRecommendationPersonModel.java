/*
 * Serializable value pairing a person's teaser model with an entity-visible flag, set once by the
 * two-argument constructor and only read afterwards.
 */
package de.braretix.onx.container.presentation.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityRecommendationPersonModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean _entityVisible;
	private PersonTeaserModel _personTeaserModel;

	/**
	 * Leaves the teaser null and the flag false; GWT RPC deserialization needs a no-argument
	 * constructor and then fills the fields.
	 */
	@Deprecated
	public EntityRecommendationPersonModel()
	{
	}

	public EntityRecommendationPersonModel( final PersonTeaserModel personTeaserModel, boolean entityVisible )
	{
		_personTeaserModel = personTeaserModel;
		_entityVisible = entityVisible;
	}

	public boolean isEntityVisible()
	{
		return _entityVisible;
	}

	@Nonnull
	public PersonTeaserModel getPersonTeaserModel()
	{
		return _personTeaserModel;
	}

	@Override
	public String toString()
	{
		//@formatter:off
		return MoreObjects.toStringHelper( this )
				.add("personTeaserModel", _personTeaserModel)
				.add("entityVisible", _entityVisible)
				.toString();
		//@formatter:on
	}
}
