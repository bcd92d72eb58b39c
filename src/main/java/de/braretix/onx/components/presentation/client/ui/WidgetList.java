/*
 * Collection of widgets that mirrors its membership into a parent container: adding a widget also
 * adds it to the parent, and removing through the iterator also removes it from the parent.
 * Visibility and style calls are passed on to each widget held.
 */
package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Collection of widgets which are added to and removed from a parent along with the collection.
 */
public class WidgetList extends AbstractCollection<Widget> {

	private final ArrayList<Widget> _delegate = new ArrayList<>();
	private final HasWidgets _parent;

	public WidgetList(final @Nonnull HasWidgets parent) {
		_parent = parent;
	}

	@Override
	public boolean add(final Widget e) {
		_parent.add(e);
		return _delegate.add(e);
	}

	@Override
	public int size() {
		return _delegate.size();
	}

	public void setVisible(final boolean visible) {
		for (final Widget w : _delegate) {
			w.setVisible(visible);
		}
	}

	public boolean isVisible() {
		// True if at least one widget is visible; an empty list reports false.
		for (final Widget w : _delegate) {
			if (w.isVisible()) {
				return true;
			}
		}
		return false;
	}

	public void addStyleName(final @Nonnull String style) {
		for (final Widget w : _delegate) {
			w.addStyleName(style);
		}
	}

	@Override
	public Iterator<Widget> iterator() {
		return new Iterator<Widget>() {
			private final Iterator<Widget> _it = _delegate.iterator();
			private Widget _last = null;

			@Override
			public boolean hasNext() {
				return _it.hasNext();
			}

			@Override
			public Widget next() {
				_last = _it.next();
				return _last;
			}

			@Override
			public void remove() {
				// AbstractCollection's remove, removeAll and clear go through this method, so they
				// also take widgets out of the parent.
				_parent.remove(_last);
				_last = null;
				_it.remove();
			}
		};

	}
}
