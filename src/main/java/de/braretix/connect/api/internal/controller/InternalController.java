/*
 * Hidden internal endpoints under /internal/ that delegate directly to two services. One resets a
 * tenant's custom home screen app positions, and the other reports license problems. Neither
 * method adds logic beyond the call, so results and errors come from the services.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.license.business.LicenseDto;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.person.business.PersonSettingService;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@ParametersAreNonnullByDefault
@Hidden
@RestController
@RequestMapping("/internal/")
public class InternalController {
	
	private final PersonSettingService _personSettingsService;
	private final LicenseService _licenseService;
	
	@Autowired
	public InternalController(PersonSettingService personSettingsService, LicenseService licenseService) {
		_personSettingsService = personSettingsService;
		_licenseService = licenseService;
	}
    
    @Operation(description="Used to reset all custom home screens positions for given tenant back to default home screen positions defined in ADA.")
    @DeleteMapping("home-screen-app-positions/{tenantId}")
    public void deleteHomeScreenApps(@PathVariable("tenantId") TenantId tenantId) {
    	// Spring converts the tenantId path segment to a TenantId before this runs. The void
    	// return gives an empty success response.
    	_personSettingsService.deleteHomeScreenApps(tenantId);
    }
    
    @Operation(description="Used to check for license problems.")
    @GetMapping(value = "/license-problems", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<LicenseDto> checkLicenseProblems() {
    	// The service's list becomes the JSON body; an empty list serializes as [].
    	return _licenseService.testLicense();
    }
}
