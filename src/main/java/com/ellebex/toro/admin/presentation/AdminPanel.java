/*
 * Server-side wings panel that builds its content lazily. Its component listener waits until the
 * panel is first shown. It then fetches the settings property container bean from the Spring
 * context and wraps it in a property editor pane that checks rights through the given
 * authorization adapter. The pane is placed in a fixed-size tabbed pane. A flag turns later show
 * events into no-ops, so the tabs are added only once.
 */
package com.ellebex.toro.admin.presentation;

import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.uicomponent.BasePropertyEditorPane;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Color;

import org.springframework.context.ApplicationContext;
import org.wings.SDimension;
import org.wings.SPanel;
import org.wings.STabbedPane;
import org.wings.event.SComponentAdapter;
import org.wings.event.SComponentEvent;
import org.wings.event.SComponentListener;

@SuppressFBWarnings(value="SE_BAD_FIELD", justification="Server serializiert Backoffice Sessions nicht")
public class AdminPanel extends SPanel {

	private static final long serialVersionUID = -3051317142689183187L;
	/**
	 * Set only after the tabs have been added, so each later componentShown returns at once
	 * instead of adding a second tab pane.
	 */
	private boolean _initialized = false;
	private final ApplicationContext _appCtx;
	private final ConfigAuthorizationAdapter _authAdapter;

	public AdminPanel( final ApplicationContext appCtx, final ConfigAuthorizationAdapter authAdapter ) {
		super();
		_appCtx = appCtx;
		_authAdapter = authAdapter;
		addComponentListener( createComponentListener() );
	}

	private SComponentListener createComponentListener() {
		return new SComponentAdapter() {
			@Override
			public void componentShown( final SComponentEvent event ) {
				if ( _initialized ) { return; }
				final STabbedPane tabs = new STabbedPane();
				tabs.setPreferredSize( new SDimension( 800, 600 ) );
				tabs.setBackground( new Color( 0xefffff ) );
				tabs.setSelectionBackground( new Color( 0x8abebf ) );

				// The bean must exist under this name and be a SuperopertyContainer; otherwise
				// getBean or the cast throws inside the show event.
				final SuperopertyContainer container = (SuperopertyContainer) _appCtx.getBean( "settingsSuperopertyContainer" );
				final BasePropertyEditorPane pane = new BasePropertyEditorPane( container, _authAdapter );

				tabs.add( pane, "Default-Einstellungen" );
				add( tabs, "TABS" );
				_initialized = true;
			}
		};
	}
}
