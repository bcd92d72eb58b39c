/*
 * Opens a dialog that lists the child entities of one type under a current entity, each as a
 * JoinChildEntityItem, so the user can join or leave them. showIfHasChildEntityToJoin fetches the
 * first page and only builds the popup when that page holds items. The constructor then seeds the
 * pager with that page, shows the current entity as a disabled row, and sets labels and title from
 * the current entity's type. Later pages are loaded by the paging provider, which keeps the most
 * recent view data to build its next request.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMembershipInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.JoinChildEntityViewData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nonnull;

/**
 * Popup dialog to list and join root context specific child entities.
 */
public class JoinChildEntityPopup extends JCDialogBox {

    /**
     * The same page size is used for the first request and for the pager, so the first page
     * fetched at offset 0 with limit 5 matches one pager page.
     */
    private static final int ITEM_PER_PAGE = 5;

    private static final JoinChildEntityPopupUIBinder UI_BINDER = GWT.create(JoinChildEntityPopupUIBinder.class);

    @UiField
    FlowPanel _pagerDiv;

    @UiField
    FlowPanel _currentEntityInfo;

    @UiField
    Label _attendToLabel;

    @UiField
    Label _alsoAttendToLabel;

    private final JoinChildEntityPager _pager;
    private final JoinChildEntityPagingProvider _pagingProvider;

    @UiTemplate("templates/JoinChildEntityPopup.ui.xml")
    interface JoinChildEntityPopupUIBinder extends UiBinder<UIHtmlPanel, JoinChildEntityPopup> {
    }

    public static class JoinChildEntityPager extends PanelPagingWidget<EntityMembershipInfo> {

        public JoinChildEntityPager(@Nonnull final JoinChildEntityPagingProvider pagingProvider) {
            // Items are stacked in a VerticalPanel, and only the bottom pager is shown.
            super(ITEM_PER_PAGE, new VerticalPanel(), pagingProvider);

            setShowTopPager(false);
        }
    }

    private static class JoinChildEntityPagingProvider implements PanelPagingWidgetProvider<EntityMembershipInfo> {

        /**
         * Replaced by each successful response, so follow-up requests take the current entity id
         * and child type from the latest data.
         */
        private JoinChildEntityViewData _data;

        public JoinChildEntityPagingProvider(@Nonnull final JoinChildEntityViewData data) {
            _data = data;
        }

        @Override
        public void getListAndCount(final int offset, final int limit,
                        final AsyncCallback<ListAndCount<EntityMembershipInfo>> callback) {

            // Asks for the slice at the pager's offset and limit, for the same current entity and
            // child type as before.
            ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().getJoinChildEntityViewData(
                            _data.getCurrentEntity().getEntityInfo().getId(), _data.getChildType(), offset, limit,
                            new AsyncCallback<JoinChildEntityViewData>() {

                                @Override
                                public void onFailure(final Throwable caught) {
                                    // Errors go straight to the pager's callback, without the
                                    // ErrorHandlingAsyncCallback used when the popup is first
                                    // opened.
                                    callback.onFailure(caught);
                                }

                                @Override
                                public void onSuccess(final JoinChildEntityViewData result) {
                                    _data = result;
                                    // The full response is stored first; only its list-and-count
                                    // part goes to the pager.
                                    callback.onSuccess(result.getEntityMembershipInfos());
                                }
                            });

        }

        @Override
        public Widget createItemWidget(final EntityMembershipInfo data, final int index, final boolean firstItemOfPage,
                        final boolean lastItemOfPage) {
            // Each listed child gets its own item with a working join checkbox.
            return new JoinChildEntityItem(data);
        }
    }

    private final class CloseHandler implements ClickHandler {
        @Override
        public void onClick(final ClickEvent event) {
            JoinChildEntityPopup.this.hide();
        }
    }

    public JoinChildEntityPopup(final JoinChildEntityViewData data) {
        setContent(UI_BINDER.createAndBindUi(this));

        JCButton closeButton = new JCButton(I18nMediator.BASIC_CONSTANTS.close());
        closeButton.addClickHandler(new CloseHandler());
        addButton(closeButton);

        _pagingProvider = new JoinChildEntityPagingProvider(data);
        _pager = new JoinChildEntityPager(_pagingProvider);

        // Hands the already loaded first page to the pager, using the offset and limit stored in
        // the data, so the pager shows it without fetching it again.
        _pager.setCurrentPageData(data.getOffset(), data.getLimit(), data.getEntityMembershipInfos());

        _currentEntityInfo.clear();
        // The current entity is shown above the list for context.
        JoinChildEntityItem currentEntityItem = new JoinChildEntityItem(data.getCurrentEntity());
        // here it only makes sense to join or leave childs
        currentEntityItem.setEnabled(false);
        _currentEntityInfo.add(currentEntityItem);

        // Label and title texts follow the current entity's type, not the child type.
        EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(data.getCurrentEntity().getEntityInfo().getType());
        _attendToLabel.setText(entityConstants.attendTo());
        _alsoAttendToLabel.setText(entityConstants.alsoAttendTo());

        setText(entityConstants.attendToEntity());

        // The pager is attached only after it has been seeded with data.
        _pagerDiv.add(_pager);
    }

    @SuppressFBWarnings(value = { "UC_USELESS_VOID_METHOD" }, justification = "method opens popup")
    public static void showIfHasChildEntityToJoin(final EntityId id, final EntityType childType) {

        // Requests offset 0 with ITEM_PER_PAGE items; on failure ErrorHandlingAsyncCallback
        // handles the error and no popup appears.
        ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().getJoinChildEntityViewData(id,
                        childType, 0, ITEM_PER_PAGE, new ErrorHandlingAsyncCallback<JoinChildEntityViewData>() {

                            @Override
                            public void handleSuccess(final JoinChildEntityViewData result) {
                                // A null result or an empty first page opens nothing, so callers
                                // may use this without first checking whether any children exist.
                                if (result != null && !CollectionUtil.isEmpty(result.getEntityMembershipInfos())) {
                                    new JoinChildEntityPopup(result).center();
                                }
                            }
                        });

    }
}
