/*
 * Builds a section box from a UiBinder template with slots for the headline, visibility controls
 * and editor content, plus fold, move-up, move-down and delete icon actions whose clicks go to the
 * presenter. The enable setters change both the action state and a "disabled" style class.
 * setContentVisible likewise pairs the content toggle with a "folded" class. getHeadingElement
 * walks the editor container's DOM on every call to map a heading index to an h1–h6 element, which
 * openParentsAndScrollTo can then unfold and scroll to. While the view is attached, it registers a
 * FoldUtil open callback on the editor element so that opening a fold notifies the presenter. The
 * callback is removed again on detach.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ui.FoldUtil;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppWidget;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementation of the view for a MultiWiki section.
 */
@ParametersAreNonnullByDefault
public class MultiWikiSectionViewImpl extends Composite implements MultiWikiSectionView {

    @UiTemplate("templates/MultiWikiSectionViewImpl.ui.xml")
    interface MultiWikiSectionViewUiBinder extends UiBinder<InfoBoxWidget, MultiWikiSectionViewImpl> {
    }

    private static final MultiWikiSectionViewUiBinder BINDER = GWT.create(MultiWikiSectionViewUiBinder.class);

    @UiField
    InfoBoxWidget _container;

    @UiField
    SimplePanel _sectionHeadlineContainer;

    @UiField
    SimplePanel _sectionVisibilityContainer;

    @UiField
    JCIconOnlyAnchor _foldAction;

    @UiField
    JCIconOnlyAnchor _moveUpAction;

    @UiField
    JCIconOnlyAnchor _moveDownAction;

    @UiField
    JCIconOnlyAnchor _deleteAction;

    @UiField
    SimplePanel _editorContainer;

    private final Presenter _presenter;

    public MultiWikiSectionViewImpl(final Presenter presenter) {
        _presenter = presenter;
        // Binding fills every @UiField, so no getter or setter may be used before this call.
        initWidget(BINDER.createAndBindUi(this));

    }

    @Override
    public AcceptsOneWidget getHeadlineContainer() {
        return _sectionHeadlineContainer;
    }

    @Override
    public void setFoldIconType(final IconType icon) {
        _foldAction.setIcon(icon);
    }

    @Override
    public void setContentVisible(final boolean visible) {
        // The "folded" class is added when content is hidden, so CSS can style the collapsed box
        // as well as hide its body.
        _container.setStyleName("folded", !visible);
        _container.setContentVisible(visible);
    }

    @Override
    public AcceptsOneWidget getVisibilityContainer() {
        return _sectionVisibilityContainer;
    }

    @Override
    public AcceptsOneWidget getEditorContainer() {
        return _editorContainer;
    }

    /**
     * UiHandler names must match the ui:field names in the template, or binding fails.
     */
    @UiHandler("_foldAction")
    void onFold(final ClickEvent ev) {
        _presenter.onFold();
    }

    @UiHandler("_moveUpAction")
    void onMoveUp(final ClickEvent e) {
        _presenter.onMoveUp();
    }

    @UiHandler("_moveDownAction")
    void onMoveDown(final ClickEvent e) {
        _presenter.onMoveDown();
    }

    @UiHandler("_deleteAction")
    void onDelete(final ClickEvent e) {
        _presenter.onDelete();
    }

    @Override
    public void setMoveUpEnabled(final boolean enabled) {
        _moveUpAction.setEnabled(enabled);
        // The style class always mirrors the flag: setMoveUpEnabled(false) disables the anchor and
        // adds "disabled".
        _moveUpAction.setStyleName("disabled", !enabled);
    }

    @Override
    public void setMoveDownEnabled(final boolean enabled) {
        _moveDownAction.setEnabled(enabled);
        _moveDownAction.setStyleName("disabled", !enabled);
    }

    @Override
    public void setMoveActionsVisible(final boolean visible) {
        // Both move actions are always shown or hidden together.
        _moveUpAction.setVisible(visible);
        _moveDownAction.setVisible(visible);
    }

    @Override
    public void setDeleteActionVisible(final boolean visible) {
        _deleteAction.setVisible(visible);
    }

    @Override
    public void setDeleteEnabled(final boolean enabled) {
        _deleteAction.setEnabled(enabled);
        _deleteAction.setStyleName("disabled", !enabled);
    }

    @Override
    public Element getHeadingElement(final int headingIndex) {
        // The DOM is searched again on each call, so the index always refers to the editor's
        // current content.
        final List<Element> headingElements = findAllHeadings(_editorContainer.getElement());

        // Indexes past the end give null: with 3 headings, index 2 returns the third heading and
        // index 3 returns null.
        if (headingElements.size() <= headingIndex) {
            return null;
        } else {
            return headingElements.get(headingIndex);
        }
    }

    @Override
    public void openParentsAndScrollTo(@Nullable final Element headingElement) {
        // Without a heading, the whole section element is the target.
        if (headingElement == null) {
            final Element element = this.getElement();
            // Enclosing folds are opened before scrolling, so the target is displayed when it is
            // brought into view.
            FoldUtil.openParents(element);
            JustEntityAppWidget.scrollElementIntoViewTopAligned(element);
        } else {
            FoldUtil.openParents(headingElement);
            JustEntityAppWidget.scrollElementIntoViewTopAligned(headingElement);
        }
    }

    @Nonnull
    private List<Element> findAllHeadings(final Element element) {
        // The DOM may report HTML tag names in upper case, so names are lowercased before this
        // list is checked.
        final List<String> headingTags = Lists.newArrayList("h1", "h2", "h3", "h4", "h5", "h6");

        final ArrayList<Element> res = new ArrayList<Element>();
        final NodeList<Node> childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node item = childNodes.getItem(i);
            // Text and comment nodes are skipped and not searched.
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                final Element childElement = (Element) item;
                if (headingTags.contains(childElement.getNodeName().toLowerCase())) {
                    // A heading is added before its own subtree is searched, so the result is in
                    // document order: div>(h2, p>h3) gives [h2, h3].
                    res.add((Element) item);
                }
                res.addAll(findAllHeadings((Element) item));
            }
        }
        return res;
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // The callback is registered on attach because the element must be in the page for folds
        // to open it.
        FoldUtil.setOpenCallback(_editorContainer.getElement(), new FoldUtil.OpenCallback() {

            @Override
            public void onOpen(final Element element) {
                // The opened element is ignored: opening any fold under the editor asks the
                // presenter to open this section.
                _presenter.openSection();
            }
        });
    }

    @Override
    protected void onUnload() {
        // The callback is removed before the widget is detached, so a later open cannot reach a
        // detached view.
        FoldUtil.removeOpenCallback(_editorContainer.getElement());
        super.onUnload();
    }
}
