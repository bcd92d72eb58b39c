/*
 * Parses HTML from a string, reader or stream into a W3C DOM, and assembles a new html document
 * from head and body documents. Each public parse overload wraps its input and passes it on until
 * it reaches the private InputSource variant, which runs the HTML parser and returns its document.
 */
package de.braretix.onx.common.shared.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.htmlunit.cyberneko.HTMLConfiguration;
import org.htmlunit.cyberneko.html.dom.HTMLDocumentImpl;
import org.htmlunit.cyberneko.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HtmlParserUtil {

  @Nonnull
  /** returns a Document with html->head, html->body skeleton */
  public static Document parseHtml(@Nonnull final String html) throws SAXException, IOException {
    return parseHtml(new StringReader(html));
  }

  /** returns a Document with html->head, html->body skeleton */
  @Nonnull
  public static Document parseHtml(@Nonnull final Reader htmlIn) throws SAXException, IOException {
    return parseHtml(new InputSource(htmlIn));
  }

  /** returns a Document with html->head, html->body skeleton */
  @Nonnull
  public static Document parseHtml(@Nonnull final InputStream in) throws SAXException, IOException {
    try {
      return parseHtml(new InputSource(in));
    } finally {
      // Only the stream overload closes its input, and it does so even when parsing fails; the
      // reader overload leaves closing to the caller.
      IOUtils.closeQuietly(in);
    }
  }

  @Nonnull
  private static Document parseHtml(@Nonnull final InputSource inputSource) throws SAXException, IOException {
    // create HTMLConfiguration instance
    final HTMLConfiguration config = new HTMLConfiguration();

    // change property: element names always in lower case
    config.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
    // change feature: disable namespace
    config.setFeature("http://xml.org/sax/features/namespaces", false);

    // Passing HTMLDocumentImpl makes the parser build an HTML-specific DOM document rather than a
    // generic one.
    final DOMParser parser = new DOMParser(HTMLDocumentImpl.class);
    parser.parse(inputSource);
    return parser.getDocument();
  }

  /** creates a document with html/head, html/body */
  public static Document generateHtmlDocument(final Document head, final Document body) {
    final Document doc = new DocumentImpl();
    // Nodes must be imported before they can be appended to another document; a deep import copies
    // each first child with its whole subtree, and a null head is simply left out.
    final Node headCopy = head == null ? null : doc.importNode(head.getFirstChild(), true);
    final Node bodyCopy = doc.importNode(body.getFirstChild(), true);
    final Element root = doc.createElement("html");
    if (headCopy != null) {
      root.appendChild(headCopy);
    }
    // body must be non-null; the result is an html element holding the optional head copy followed
    // by the body copy.
    root.appendChild(bodyCopy);
    doc.appendChild(root);
    return doc;
  }

}
