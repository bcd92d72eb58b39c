/*
 * Builds one EntityMemberClientServiceImpl when the factory is constructed and returns that same
 * instance on every clientService call.
 */
package de.braretix.onx.container.presentation.client;

public class EntityMemberClientFactoryImpl implements EntityMemberClientFactory {

    private final EntityMemberClientService _entityMemberClientService = new EntityMemberClientServiceImpl();

    @Override
    public EntityMemberClientService clientService() {
        return _entityMemberClientService;
    }
}
