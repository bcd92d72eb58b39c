/*
 * Triggers the Juco server version update check once the Spring application has fully started.
 */
package de.braretix.onx.server;

import de.braretix.onx.server.business.JucoServerVersionService;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class JucoVersionUpdateChecker
{
	private final JucoServerVersionService _jucoServerService;

	@Autowired
	public JucoVersionUpdateChecker(
		@Nonnull
		final JucoServerVersionService jucoServerService)
	{
		_jucoServerService = jucoServerService;
	}

	/**
	 * Runs on ApplicationReadyEvent, after the context is refreshed and startup runners have
	 * completed, so the check finds all beans ready.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void checkJucoVersionUpdate()
	{
		_jucoServerService.checkJucoVersionUpdate();
	}
}
