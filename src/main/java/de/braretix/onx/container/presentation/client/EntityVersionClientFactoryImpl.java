/*
 * Builds the client-side pieces of the entity version screens. It makes one asynchronous
 * controller once, from the given client factory, and hands out fresh views, a pager and a
 * release-author presenter on each request. The release-author view is picked from the entity's
 * client configuration, and the presenter is given this factory itself. Text constants come from a
 * static holder rather than being created here.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.pager.PagerView;
import de.braretix.onx.common.presentation.client.pager.PagerViewImpl;
import de.braretix.onx.common.presentation.client.presenter.EntityReleaseAuthorSelectionPresenterImpl;
import de.braretix.onx.common.presentation.client.ui.EntityReleaseAuthorListBox;
import de.braretix.onx.common.presentation.client.ui.EntityReleaseAuthorSelectionView;
import de.braretix.onx.common.presentation.client.ui.EntityReleaseAuthorStaticText;
import de.braretix.onx.common.presentation.client.ui.EntityReleaseAuthorTypeAhead;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareInfoViewImpl;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareResultInfoView;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareRowView;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareRowViewImpl;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareView;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareViewImpl;
import de.braretix.onx.container.presentation.shared.EntityVersionControllerAsync;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementation of EntityVersionClientFactory.
 */
@ParametersAreNonnullByDefault
public class EntityVersionClientFactoryImpl implements EntityVersionClientFactory {

	/**
	 * The controller is built at once, so it is ready as soon as the factory exists; the client
	 * factory is only passed on to it and is not kept here.
	 */
	public EntityVersionClientFactoryImpl(final ClientFactory clientFactory) {
		_controller = new EntityVersionControllerAsyncImpl(clientFactory);
	}

	private final EntityVersionControllerAsync _controller;

	@Override
	public EntityVersionControllerAsync controller() {
		// Returns the same instance on every call, so all callers share one remote endpoint setup
		// and one set of event interceptors.
		return _controller;
	}

	@Override
	public EntityVersionCompareRowView entityVersionCompareRowView(final EntityVersionCompareRowView.Presenter presenter) {
		// Each view method returns a new object per call, so callers own what they get and must
		// not expect the same instance back.
		return new EntityVersionCompareRowViewImpl(presenter);
	}

	@Override
	public EntityVersionCompareView entityVersionCompareView() {
		return new EntityVersionCompareViewImpl();
	}

	@Override
	public EntityVersionConstants entityVersionConstants() {
		// Returns a shared static constant holder, so no object is created per call.
		return I18nMediator.ENTITY_VERSION_CONSTANTS;
	}

	@Override
	public PagerView pagerView() {
		return new PagerViewImpl();
	}

	@Override
	public EntityReleaseAuthorSelectionView entityReleaseAuthorSelectionView(
			final ClientEntityConfig entityConfig,
			final EntityId entityId,
			final EntityReleaseAuthorSelectionView.EntityReleaseAuthorSelectionPresenter presenter) {
		// There are three cases: if the author may change on release, a type-ahead is built when
		// the config asks for one, and a list box otherwise; if the author may not change, static
		// text is shown, which gets neither the entity id nor the presenter.
		return entityConfig.isAuthorChangeableOnRelease()
			? entityConfig.useTypeAheadForReviewerSelection()
			? new EntityReleaseAuthorTypeAhead(entityId, presenter)
			: new EntityReleaseAuthorListBox(entityId, presenter)
			: new EntityReleaseAuthorStaticText();
	}

	@Override
	public EntityReleaseAuthorSelectionView.EntityReleaseAuthorSelectionPresenter entityReleaseAuthorSelectionPresenter(
			final ClientEntityConfig entityConfig,
			final EntityId entityId,
			final PersonId author) {
		// This factory is passed in, so the presenter can reach the same shared controller and the
		// other factory methods here.
		return new EntityReleaseAuthorSelectionPresenterImpl(
				this,
				entityConfig,
				entityId,
				author);
	}

	@Override
	public EntityVersionCompareResultInfoView entityVersionCompareInfoView() {
		return new EntityVersionCompareInfoViewImpl();
	}

}
