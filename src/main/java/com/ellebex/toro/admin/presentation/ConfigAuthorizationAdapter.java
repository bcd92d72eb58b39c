/*
 * Answers each view and edit check it overrides with the single flag given at construction. A user
 * can therefore see and edit either all base and domain properties or none of them. The path and
 * domain arguments are ignored.
 */
package com.ellebex.toro.admin.presentation;

import com.ellebex.superoperty.uicomponent.SimpleAuthorizationAdapter;

public class ConfigAuthorizationAdapter extends SimpleAuthorizationAdapter {

	/**
	 * AdminServlet sets this from whether the authorization result contains the settings-edit
	 * action.
	 */
	private final boolean _isAdmin;

	public ConfigAuthorizationAdapter( final boolean isAdmin ) {
		super();
		_isAdmin = isAdmin;
	}

	@Override
	public boolean mayEditBaseProperties() {
		return _isAdmin;
	}

	@Override
	public boolean mayEditBaseProperty( final String path ) {
		return _isAdmin;
	}

	@Override
	public boolean mayEditDomainProperties( final String domain ) {
		return _isAdmin;
	}

	@Override
	public boolean mayEditDomainProperty( final String path, final String domain ) {
		return _isAdmin;
	}

	@Override
	public boolean mayViewBaseProperties() {
		return _isAdmin;
	}

	@Override
	public boolean mayViewBaseProperty( final String path ) {
		return _isAdmin;
	}

	@Override
	public boolean mayViewDomainProperties( final String domain ) {
		return _isAdmin;
	}

	@Override
	public boolean mayViewDomainProperty( final String path, final String domain ) {
		return _isAdmin;
	}
}
