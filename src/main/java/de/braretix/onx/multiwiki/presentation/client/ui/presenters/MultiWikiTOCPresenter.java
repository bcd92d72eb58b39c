/*
 * Builds the table of contents for the wiki sections in one of three modes chosen at construction.
 * FULL lists every non-blank h1–h6 heading found in each section's HTML. SECTION_HEADLINES lists
 * one entry per section. NONE keeps a hidden view. setSections refills the view and shows it only
 * when at least one entry was added. A selected entry goes to the scroll handler, by section id
 * and heading position or by section index.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.presenters;

import com.ellebex.toro.common.shared.util.Tuple;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.HTML;

import de.braretix.onx.multiwiki.presentation.client.MultiWikiComponentFactory;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiTOCView;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiTOCPresenter implements MultiWikiTOCView.Presenter
{
	/**
	 * Matches heading tag names h1 to h6 in either case, since DOM tag names may come back in
	 * upper case.
	 */
	private static final String HEADLINE_PATTERN = "[hH][1-6]";
	private final MultiWikiComponentFactory _componentFactory;
	private final ScrollHandler _scrollHandler;
	private final MultiWikiTOCView _view;
	private final MultiWikiTocType _type;

	@ParametersAreNonnullByDefault
	public interface ScrollHandler
	{
		void scrollTo(int sectionIndex);

		void scrollTo(@Nullable MultiWikiSectionId sectionId, int headingPosition);
	}

	public MultiWikiTOCPresenter(final ScrollHandler scrollHandler, final MultiWikiComponentFactory componentFactory,
		final MultiWikiTocType type)
	{
		_scrollHandler = scrollHandler;
		_componentFactory = componentFactory;
		_type = type;

		switch (_type)
		{
			case FULL:
				_view = _componentFactory.tocHeadlinesView(this);
				break;
			case NONE:
				_view = _componentFactory.tocSectionsView(this);
				_view.setVisible(false);
				break;
			case SECTION_HEADLINES:
				_view = _componentFactory.tocSectionsView(this);
				break;
			default:
				// Thrown for any enum value not handled above; the same check is in setSections.
				throw new IllegalArgumentException("unknown TOC type " + type.toString());
		}
	}

	private boolean initializeHeadlinesTOC(final ImmutableList<MultiWikiSectionClientModel> sections)
	{
		_view.clear();
		boolean hasHeadlines = false;
		for (final MultiWikiSectionClientModel section : sections)
		{
			// Heading positions restart at 0 for each section and count only collected headings,
			// so a blank heading does not use up a position.
			int headingIndex = 0;

			// Children are put at the front in reverse order, which walks the DOM depth-first in
			// document order. Take <div><h2/><p><h3/></p></div><h1/>: the stack goes [div, h1],
			// then [h2, p, h1], then [h3, h1], so the headings come out as h2, h3, h1.
			final LinkedList<Element> stack = new LinkedList<>();
			final ArrayList<Tuple<String, Short>> headlines = new ArrayList<>();

			// The HTML widget is used only to parse the section text into a DOM tree to walk.
			final HTML html = new HTML(section.getText());
			addChildrenToStack(stack, html.getElement());
			while (!stack.isEmpty())
			{
				final Element element = stack.remove();
				checkForHeadline(headlines, element);
				addChildrenToStack(stack, element);
			}

			for (final Tuple<String, Short> element : headlines)
			{
				_view.addSection(element.getA(), section.getId(), headingIndex++, element.getB().shortValue());
				hasHeadlines = true;
			}
		}
		return hasHeadlines;
	}

	private void checkForHeadline(final ArrayList<Tuple<String, Short>> headlines, final Element element)
	{
		if (element.getTagName().matches(HEADLINE_PATTERN))
		{
			// Headings whose text is empty or whitespace only are skipped.
			final String text = element.getInnerText().trim().replaceAll("^\\s*$", "");
			if (!Strings.isNullOrEmpty(text))
			{
				// The level is the digit after the h: "H3" gives '3' - '0' = 3.
				final short level = (short) (element.getTagName().charAt(1) - '0');
				headlines.add(new Tuple<>(text, Short.valueOf(level)));
			}
		}
	}

	private void addChildrenToStack(final LinkedList<Element> stack, final Element element)
	{
		final NodeList<Node> nodeList = element.getChildNodes();
		for (int i = nodeList.getLength() - 1; i >= 0; i--)
		{
			final Node node = nodeList.getItem(i);
			// Only element nodes are walked; text and comment nodes cannot contain headings.
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				stack.addFirst((Element) node);
			}
		}
	}

	private boolean initializeSectionTOC(final ImmutableList<MultiWikiSectionClientModel> sections)
	{
		_view.clear();
		boolean hasHeadlines = false;
		// Adds one entry per section in list order, whatever its headline text, so the view is
		// shown exactly when the list is not empty.
		for (int i = 0; i < sections.size(); i++)
		{
			_view.addSection(sections.get(i).getHeadline(), i);
			hasHeadlines = true;
		}

		return hasHeadlines;
	}

	public void showIn(final AcceptsOneWidget container)
	{
		container.setWidget(_view.asWidget());
	}

	@Override
	public void onEntrySelected(final MultiWikiSectionId sectionId, final int headingPosition)
	{
		_scrollHandler.scrollTo(sectionId, headingPosition);
	}

	@Override
	public void onEntrySelected(final int sectionIndex)
	{
		_scrollHandler.scrollTo(sectionIndex);
	}

	public void setSections(final ImmutableList<MultiWikiSectionClientModel> sections)
	{
		boolean hasHeadlines = false;

		switch (_type)
		{
			case FULL:
				hasHeadlines = initializeHeadlinesTOC(sections);
				break;
			case NONE:
				// In NONE mode hasHeadlines stays false, so the view remains hidden.
				break;
			case SECTION_HEADLINES:
				hasHeadlines = initializeSectionTOC(sections);
				break;
			default:
				throw new IllegalArgumentException("unknown TOC type " + _type.toString());
		}

		_view.setVisible(hasHeadlines);
	}
}
