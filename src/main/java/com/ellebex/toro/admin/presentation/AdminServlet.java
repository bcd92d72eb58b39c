/*
 * Builds the configuration tool's login screen in the current wings session and swaps it for the
 * admin UI after a successful login. The constructor sets the session inactivity limit, finds the
 * Spring root context in the servlet context and takes the authentication and authorization
 * services from it. It then shows a frame holding the login form. Submitting the form
 * authenticates the user and asks the authorization context about the settings-edit action. A
 * non-empty answer replaces the frame content with a Config tab holding an AdminPanel and a Logout
 * tab. Showing the Logout tab clears the fields and puts the same login form back in the frame.
 */
package com.ellebex.toro.admin.presentation;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;
import de.braretix.onx.security.service.JustConnectAuthenticationService;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.wings.SForm;
import org.wings.SFrame;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.SPasswordField;
import org.wings.STabbedPane;
import org.wings.STextField;
import org.wings.event.SComponentAdapter;
import org.wings.event.SComponentEvent;
import org.wings.session.Session;
import org.wings.session.SessionManager;

public class AdminServlet {
	/**
	 * Thirty minutes converted to seconds, which is 1800, narrowed to int because
	 * setMaxInactiveInterval takes seconds as an int.
	 */
	private static final int MINIMUM_SESSION_TIMEOUT = Numbers.longToInt( TimeUnit.MINUTES.toSeconds( 30 ) );
	private static final Logger LOG = LoggerFactory.getLogger( AdminServlet.class );

	private final ApplicationContext _adminAppCxt;
	private final AuthorizationContextProvider _authorizationContextProvider;
	private final SForm _loginForm;
	private final JustConnectAuthenticationService _authenticationService;

	public AdminServlet() {
		final Session wingsSession = SessionManager.getSession();
		HttpSession session = wingsSession.getServletRequest().getSession();
		// ensure, all sessions are lost after 30 minutes of inactivity
		session.setMaxInactiveInterval( MINIMUM_SESSION_TIMEOUT );
		// getAttribute yields null when no root context was registered, and then the bean lookups
		// on the next lines throw NullPointerException.
		_adminAppCxt = (ApplicationContext) wingsSession.getServletContext().getAttribute(
				WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE );
		_authorizationContextProvider = _adminAppCxt.getBean( AuthorizationContextProvider.class );
		_authenticationService = _adminAppCxt.getBean( JustConnectAuthenticationService.class );

		final SFrame frame = new SFrame( "Configuration" );
		frame.setTitle( "Configuration" );
		_loginForm = new SForm();
		final STextField username = new STextField();
		final SPasswordField password = new SPasswordField();
		final SLabel msg = new SLabel();
		final SLabel title = new SLabel();
		title.setText( "Configuration Tool" );

		_loginForm.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent ev ) {
				final String user = username.getText();
				final String pass = password.getText();
				final AuthorizationContext authCtx = login( user, pass );
				// A failed login leaves authCtx null, which maps to the empty NOT_ALLOWED set and
				// so leads to the failure branch.
				final ImmutableSet<Action> may = ( authCtx != null ) ? authCtx.may( ImmutableSet.<Action> of( StaticAction.ADMIN_SUPEROPERTY_SETTINGS_EDIT ) ) : NOT_ALLOWED;
				if ( !may.isEmpty() ) {
					// Edit and view rights in the config pane depend only on whether the returned
					// set contains the settings-edit action.
					final ConfigAuthorizationAdapter configAuthAdapter = new ConfigAuthorizationAdapter( may.contains( StaticAction.ADMIN_SUPEROPERTY_SETTINGS_EDIT ) );
					final SPanel adminPanel = new AdminPanel( _adminAppCxt, configAuthAdapter );
					final STabbedPane tabs = new STabbedPane( 4 );
					tabs.setBackground( Color.white );
					tabs.setSelectionBackground( new Color( 0x8abebf ) );
					tabs.add( adminPanel, "Config" );
					final SForm applicationTabs = new SForm();
					applicationTabs.add( tabs, "application-tabs" );
					applicationTabs.setEncodingType( "multipart/form-data" );
					final SPanel logout = new SPanel();
					// The Logout tab has no content; selecting it fires componentShown, which acts
					// as the logout trigger.
					logout.addComponentListener( new SComponentAdapter() {
						@Override
						public void componentShown( final SComponentEvent scomponentevent ) {
							// remove component and set login form
							frame.getContentPane().removeAll();
							// The fields are cleared before the form is shown again, so the
							// previous credentials and message do not reappear.
							password.setText( "" );
							username.setText( "" );
							msg.setText( "" );
							frame.getContentPane().add( _loginForm );
						};
					} );
					tabs.add( logout, "Logout" );
					frame.getContentPane().removeAll();
					frame.getContentPane().addComponent( applicationTabs );
				}
				else {
					msg.setText( "Login failed" );
					// Only the password is cleared, so the user name stays in place for the next
					// attempt.
					password.setText( "" );
				}
			}

			@CheckForNull
			private AuthorizationContext login( final String user, final String pass ) {
				try {
					final DBPerson authenticatedUser = _authenticationService.authenticate( user, pass );
					return _authorizationContextProvider.getAuthorizationContextForUser( authenticatedUser.getId() );
				}
				catch ( final LoginException le ) {
					LOG.warn( "Login for user {} failed", user );
					return null;
				}
			}
		} );
		_loginForm.add( title, "title" );
		_loginForm.add( username, "login-username" );
		_loginForm.add( password, "login-password" );
		_loginForm.add( msg, "login-msg" );
		frame.getContentPane().add( _loginForm );
		frame.show();
	}

	/**
	 * Static, so it is set when the class loads, before any listener created in the constructor
	 * can read it, even though it is declared last.
	 */
	private static final ImmutableSet<Action> NOT_ALLOWED = ImmutableSet.of();
}
