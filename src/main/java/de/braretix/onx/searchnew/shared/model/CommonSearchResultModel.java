package de.braretix.onx.searchnew.shared.model;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.apache.solr.client.solrj.beans.Field;

/**
 * A document returned by a Solr query: the indexed fields plus the highlighting and the learning to rank
 * features of the hit.
 */
public class CommonSearchResultModel extends CommonSearchModel {

  private static final long serialVersionUID = 1L;

  /**
   * Name of the pseudo field holding the extracted learning to rank features, e.g. "f1=0.0,f2=10.5".
   */
  public static final String LTR_FEATURES = "[features]";

  /**
   * Filled by SolrJ from the "[features]" pseudo field; null when the document came back without
   * it.
   */
  @Field(LTR_FEATURES)
  private String _ltrFeatures;

  private Map<String, List<String>> _highlightedFields;

  /**
   * Also unannotated, so it stays null unless the setter is called.
   */
  private String _nameSubstring;

  /**
   * SolrJ needs a public no-argument constructor to build beans from query results.
   */
  public CommonSearchResultModel() {
    super();
  }

  @CheckForNull
  public String getLtrFeatures() {
    return _ltrFeatures;
  }

  public void setLtrFeatures(@Nullable final String ltrFeatures) {
    _ltrFeatures = ltrFeatures;
  }

  /**
   * Highlighted snippets per field name; null if the query had no highlighting for this document.
   */
  @CheckForNull
  public Map<String, List<String>> getHighlightedFields() {
    return _highlightedFields;
  }

  public void setHighlightedFields(@Nullable final Map<String, List<String>> highlightedFields) {
    _highlightedFields = highlightedFields;
  }

  /**
   * The name with the matched part highlighted; the plain name if nothing was highlighted.
   */
  @CheckForNull
  public String getNameSubstring() {
    // Falls back to getName, so the result is null only when both the substring and the name are
    // null.
    return _nameSubstring != null ? _nameSubstring : getName();
  }

  public void setNameSubstring(@Nullable final String nameSubstring) {
    _nameSubstring = nameSubstring;
  }
}
