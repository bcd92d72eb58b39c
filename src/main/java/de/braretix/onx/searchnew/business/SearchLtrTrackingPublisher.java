package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.business.model.SearchLtrFeedbackTrackingInfo;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchTrackingInfo;

import javax.annotation.Nonnull;

/**
 * Publishes the tracking data learning to rank is trained with.
 */
public interface SearchLtrTrackingPublisher {

  /**
   * Publishes the data of one search for the training.
   */
  void trackSearch(@Nonnull SearchLtrSearchTrackingInfo trackingInfo);

  /**
   * Publishes the feedback tracked for a search.
   */
  void trackFeedback(@Nonnull SearchLtrFeedbackTrackingInfo trackingInfo);
}
