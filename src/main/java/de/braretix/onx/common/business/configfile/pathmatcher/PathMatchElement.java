package de.braretix.onx.common.business.configfile.pathmatcher;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A single {@link Path} element: a word together with context data.
 *
 * @param <C> 
 * Context data, available for each path element while matching a {@link Path}
 */
public final class PathMatchElement<C>
{
	private final C _context;
	
	private final String _word;
	
	public PathMatchElement(@Nonnull final String word, @Nonnull final C context)
	{
		_word = word;
		_context = context;
	}
	
	@Nonnull
	String getWord()
	{
		return _word;
	}
	
	@Nonnull
	C getContext()
	{
		return _context;
	}
	
	@Override
	public int hashCode()
	{
		// Mixing in the class name keeps the hash apart from that of a bare array with the same
		// word and context.
		return getClass().getName().hashCode() ^ Arrays.hashCode(new Object[] {_word, _context});
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		// Exact class match rather than instanceof; the class is final, so this only excludes
		// other types.
		return (this == obj)
			|| ((obj != null) && getClass().equals(obj.getClass())
				&& Objects.equals(_word, ((PathMatchElement<?>)obj)._word)
				&& Objects.equals(_context, ((PathMatchElement<?>)obj)._context));
	}
}
