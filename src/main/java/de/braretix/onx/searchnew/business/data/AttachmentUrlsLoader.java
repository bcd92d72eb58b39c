/*
 * Builds the url_links and url_labels values from the link attachments of workstream messages,
 * returned as a pair whose key holds urls and whose value holds titles. collectIds registers
 * message ids so attachment lists are preloaded before visit reads them by message id. Other
 * attachment kinds are ignored, and items that are not messages get two empty lists.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Map;

/**
 * Fills the urls and titles of the links attached to workstream messages (url_links, url_labels).
 */
final class AttachmentUrlsLoader extends AbstractItemBasedSolrDataLoader<Map.Entry<ImmutableList<String>, ImmutableList<String>>> {

  static final AttachmentUrlsLoader INSTANCE = new AttachmentUrlsLoader();

  private AttachmentUrlsLoader() {}

  @Override
  public void collectIds(final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {
    // Without this registration, the attachment lookup in visit would find no preloaded entries
    // for the message.
    for (final WorkstreamItem message : ids.getItems(WorkstreamItem.class)) {
      idsCollector._attachmentWorkstreamMessageIds.add(message.getId());
    }
  }

  @Override
  protected Map.Entry<ImmutableList<String>, ImmutableList<String>> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final WorkstreamItem item) {
    final ImmutableList.Builder<String> links = ImmutableList.builder();
    final ImmutableList.Builder<String> labels = ImmutableList.builder();
    for (final Attachment attachment : preloadedData._attachments.get(item.getId())) {
      if (attachment instanceof LinkAttachment) {
        final LinkAttachment link = (LinkAttachment) attachment;
        // Urls and titles are filtered separately, so a link without a title still contributes its
        // url; the two lists can differ in length and need not line up by position.
        if (link.getUrl() != null) {
          links.add(link.getUrl());
        }
        if (link.getRawTitle() != null) {
          labels.add(link.getRawTitle());
        }
      }
    }
    // The entry serves only as a pair: set writes the key to URL_LINKS and the value to
    // URL_LABELS.
    return new java.util.AbstractMap.SimpleImmutableEntry<>(links.build(), labels.build());
  }

  @Override
  protected Map.Entry<ImmutableList<String>, ImmutableList<String>> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData,
      final Item<?> item) {
    // Both fields are still written for non-message items, each with an empty list.
    return new java.util.AbstractMap.SimpleImmutableEntry<>(ImmutableList.<String>of(), ImmutableList.<String>of());
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Map.Entry<ImmutableList<String>, ImmutableList<String>> value) {
    doc.addField(CommonSearchFields.URL_LINKS, value.getKey());
    doc.addField(CommonSearchFields.URL_LABELS, value.getValue());
  }
}
