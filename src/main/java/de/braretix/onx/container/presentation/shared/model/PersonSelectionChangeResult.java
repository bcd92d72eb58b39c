/*
 * Serializable result holding a complete person set and a ListAndCount of person details to show,
 * both set once by the two-argument constructor. The selection service's change methods return it.
 */
package de.braretix.onx.container.presentation.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.container.shared.model.PersonDetails;

import java.io.Serializable;

import javax.annotation.Nonnull;

public final class PersonSelectionChangeResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ImmutableSet<Person> _completeResult;
	private ListAndCount<PersonDetails> _shownResult;

	@Deprecated
	public PersonSelectionChangeResult()
	{
	}

	public PersonSelectionChangeResult( @Nonnull final ImmutableSet<Person> completeResult,
			@Nonnull final ListAndCount<PersonDetails> shownResult )
	{
		_completeResult = completeResult;
		_shownResult = shownResult;
	}

	@Nonnull
	public ImmutableSet<Person> getCompleteResult()
	{
		return _completeResult;
	}

	@Nonnull
	public ListAndCount<PersonDetails> getShownResult()
	{
		return _shownResult;
	}

	@Override
	public String toString()
	{
		//@formatter:off
		return MoreObjects.toStringHelper( this )
				.add("completeResult", _completeResult)
				.add("shownResult", _shownResult)
				.toString();
		//@formatter:on
	}
}
