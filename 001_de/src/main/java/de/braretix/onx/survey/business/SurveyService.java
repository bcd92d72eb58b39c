package de.braretix.onx.survey.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface SurveyService {
}
