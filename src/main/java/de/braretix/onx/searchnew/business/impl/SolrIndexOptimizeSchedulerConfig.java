/*
 * Registers the Solr index optimize scheduler as a Spring bean only on the primary cluster node;
 * on any other node the bean method returns null, so no scheduler is created there.
 */
package de.braretix.onx.searchnew.business.impl;

import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.server.business.ClusterConfiguration;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ParametersAreNonnullByDefault
@Configuration
public class SolrIndexOptimizeSchedulerConfig {

	@Bean
	@Nullable
	public SolrIndexOptimizeScheduler solrOptimizeScheduler(
		final ClusterConfiguration configuration, final SearchService searchService) {

		if(!configuration.isPrimary())
			return null;
		
		return new SolrIndexOptimizeScheduler(searchService);
	}
}
