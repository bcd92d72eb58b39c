/*
 * Hidden internal endpoint that starts the import queue; the controller only forwards the request
 * to ImportServiceQueue.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.onx.migration.business.ImportServiceQueue;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@ParametersAreNonnullByDefault
@Hidden
@RestController
@RequestMapping("/internal/import")
public class InternalImportController {
	
	private final ImportServiceQueue _importServiceQueue;
	
	@Autowired
	public InternalImportController(ImportServiceQueue importServiceQueue) {
		_importServiceQueue = importServiceQueue;
	}
    
    @Operation(description="Start the import queue.")
    @RequestMapping(method=RequestMethod.GET, path="/startImport")
    public void startImport() {
    	// The side effect is bound to GET, so every GET to /internal/import/startImport calls
    	// startImport again. What a repeated call does is up to the queue.
    	_importServiceQueue.startImport();
    }
}
