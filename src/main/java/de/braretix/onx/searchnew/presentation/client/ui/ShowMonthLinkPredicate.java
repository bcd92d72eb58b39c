/*
 * Singleton filter-type predicate that decides whether a month link is shown. It gives false for
 * any non-entity filter type, and for an entity type it gives true unless that type's client
 * entity config sets the duration time option to OFF.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.util.client.HostPropertiesMediator;

import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;

final class ShowMonthLinkPredicate extends FilterTypeVisitor.FilterTypeVisitorPredicate
{

   public static final ShowMonthLinkPredicate INSTANCE = new ShowMonthLinkPredicate();


   /**
    * The private constructor keeps INSTANCE the only instance.
    */
   private ShowMonthLinkPredicate()
   {

   }


   @Override
   public Boolean visitDefault()
   {
      return Boolean.FALSE;
   }

   @Override
   public Boolean visitEntity( final EntityType entityType )
   {
      final ClientEntityConfig clientEntityConfig = HostPropertiesMediator.getClientEntityConfig( entityType );
      return clientEntityConfig.getDurationTimeOption() != EntityDurationTimeOption.OFF;
   }
}
