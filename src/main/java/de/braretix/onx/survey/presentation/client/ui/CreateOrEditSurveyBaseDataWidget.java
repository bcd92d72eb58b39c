/*
 * Form widget for creating a survey or editing its base data: title, optional expiry timestamp,
 * result visibility, anonymity and participant options. The constructor that runs fixes the mode.
 * Both constructors bind the template, configure it through initUI and then copy the DBSurvey into
 * the fields. On submit the fields are validated, copied back into the same DBSurvey and sent to
 * the survey controller, which inserts a new survey or updates the existing one. A loading dialog
 * stays up until the callback, and navigation then goes through the history.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.client.validator.ValidatableTextBox;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EnumOptionI18NResolver;
import de.braretix.onx.common.presentation.client.ui.EnumRadioButtonWidget;
import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.TimestampBox;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.ValidatorPanel;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResultVisibility;

import java.util.Date;

public class CreateOrEditSurveyBaseDataWidget extends Composite implements
SurveyTab
{
	private static final CreateOrEditSurveyBaseDataWidgetUIBinder UI_BINDER =
			GWT.create(CreateOrEditSurveyBaseDataWidgetUIBinder.class);
	private static final SurveyConstants SURVEY = I18nMediator.SURVEY;

	@UiField
	ValidatableTextBox _surveyTitle;
	@UiField
	UIHtmlPanel _expiredDatePanel;
	@UiField
	TimestampBox _expiredDate;
	@UiField
	InlineCheckBox _noExpiration;
	@UiField
	FlowPanel _resultVisibilityPanel;
	@UiField
	InlineCheckBox _anonymous;
	@UiField
	InlineCheckBox _participantChangeAnswersAllowed;
	@UiField
	InlineCheckBox _automaticalDeleteOnParticpantLeave;
	@UiField
	InlineCheckBox _redirectToSurveyOnNewMember;
	@UiField
	JCButton _cancelButton;
	@UiField
	JCButton _submitButton;

	/**
	 * DOM element wrapping the redirect option, shown or hidden as a whole by initUI.
	 */
	@UiField
	Element _redirectToSurveyOnNewMemberConfigElement;

	/**
	 * Set by the constructor, false for a new survey and true for an existing one; saveSurvey uses
	 * it to choose between insert and update.
	 */
	private final boolean _editMode;
	/**
	 * Edited in place: updateSurveyObjectFromUI writes into this object, so in edit mode the
	 * caller's DBSurvey changes too.
	 */
	private final DBSurvey _survey;

	/**
	 * Holds the title and the expiry panel, so saveSurvey can validate both in one call.
	 */
	private final ValidatorPanel.ValidatorPanelUtils _validatorPanelUtils =
			new ValidatorPanel.ValidatorPanelUtils();
			private final ClientFactory _clientFactory;
			/**
			 * Built in initUI rather than by the template, so it is null until initUI has run.
			 */
			private EnumRadioButtonWidget<SurveyResultVisibility> _surveyResultRadioButtons;

	public CreateOrEditSurveyBaseDataWidget(final GlobalId parentId,
			final boolean redirectToSurveyOnNewMemberEnabled, final ClientFactory clientFactory)
	{
		_clientFactory = clientFactory;
		_editMode = false;
		_survey = new DBSurvey();
		_survey.setParentId(parentId);

		// The template must be bound before initUI, because initUI works on the injected fields.
		initWidget(UI_BINDER.createAndBindUi(this));
		initUI(redirectToSurveyOnNewMemberEnabled);
		// Anonymity can be chosen only when creating; the edit constructor disables the box.
		_anonymous.setEnabled(true);
		_survey.setResultVisibility(SurveyResultVisibility.PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME);
		updateUIFromSurveyObject();
	}

	public CreateOrEditSurveyBaseDataWidget(final DBSurvey survey,
			final boolean redirectToSurveyOnNewMemberEnabled, final ClientFactory clientFactory)
	{
		_clientFactory = clientFactory;
		_survey = survey;
		_editMode = true;

		initWidget(UI_BINDER.createAndBindUi(this));
		initUI(redirectToSurveyOnNewMemberEnabled);
		_anonymous.setEnabled(false);
		updateUIFromSurveyObject();
	}

	/**
	 * Shared setup for both modes: hides the redirect option unless the host allows it, and fills
	 * the visibility radio group with its three labels. It also sets the time part of a date
	 * picked without one, and registers the title and the expiry panel for validation.
	 */
	private void initUI(final boolean redirectToSurveyOnNewMemberEnabled)
	{
		UIObject.setVisible(_redirectToSurveyOnNewMemberConfigElement,
				redirectToSurveyOnNewMemberEnabled);
		final EnumOptionI18NResolver.MapEnumOptionI18NResolver<SurveyResultVisibility> visibilityI18NResolver =
				new EnumOptionI18NResolver.MapEnumOptionI18NResolver<SurveyResultVisibility>();
		visibilityI18NResolver
		.addI18NText(
				SurveyResultVisibility.PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME,
				SURVEY.visibilityParticipantAndAfterExpiratationForAll());
		visibilityI18NResolver.addI18NText(
				SurveyResultVisibility.PARTICIPANT, SURVEY
				.visibilityParticipant());
		visibilityI18NResolver.addI18NText(SurveyResultVisibility.ADMIN_ONLY,
				SURVEY.visibilityAdmin());

		_surveyResultRadioButtons =
				new EnumRadioButtonWidget<SurveyResultVisibility>(SurveyResultVisibility.class,
						"surveyResultVisibility",
						visibilityI18NResolver);
		_resultVisibilityPanel.add(_surveyResultRadioButtons);
		_expiredDate.getDateBox().addValueChangeHandler(
				new ValueChangeHandler<Date>()
				{
					@Override
					public void onValueChange(final ValueChangeEvent<Date> event)
					{
						final Date value = event.getValue();
						if (value != null)
						{
							// Example: picking a date while the time box is empty sets the
							// timestamp to 23:59:59 on that day, so the survey runs until the end
							// of the chosen day.
							if (!ClientStringUtil
									.hasText(_expiredDate.getTimeBox()
											.getValue()))
							{
								// date changed but without a time set. Set
								// time to last moment of the day.
								value.setHours(23);
								value.setMinutes(59);
								value.setSeconds(59);
								_expiredDate.setValue(value, true);
							}
						}
					}
				});

		// The title is required and capped at 250 characters; the expiry panel validates through
		// the timestamp box.
		_surveyTitle.setMandatory(true);
		_surveyTitle.setMaxLength(250);
		_expiredDatePanel.setValidator(_expiredDate);

		_validatorPanelUtils.addWrappedValidatable(_surveyTitle);
		_validatorPanelUtils.addWrappedValidatable(_expiredDatePanel);
	}

	@UiHandler("_noExpiration")
	public void onNoExpirationValueChange(final ValueChangeEvent<Boolean> event)
	{
		// Ticking no expiration disables the timestamp and lifts its mandatory check, so
		// validation passes with an empty date; unticking restores both.
		_expiredDate.setMandatory(!event.getValue());
		_expiredDate.setEnabled(!event.getValue());
	}

	@UiHandler("_submitButton")
	void handleSubmit(final ClickEvent e)
	{
		saveSurvey();
	}

	@UiHandler("_cancelButton")
	void handleCancel(final ClickEvent e)
	{
		// A new, unsaved survey has no id, so cancel returns to the previous page; otherwise it
		// opens that survey's details.
		if (_survey.getId() == null)
		{
			History.back();
		}
		else
		{
			History.newItem(SurveyDetailsHandler.token(_survey.getId(), false));
		}
	}

	/**
	 * The expiry date is stored as null whenever no expiration is ticked, whatever the timestamp
	 * box still holds; Boolean.TRUE.equals turns a null checkbox value into false.
	 */
	private void updateSurveyObjectFromUI()
	{
		_survey.setTitle(_surveyTitle.getText());

		if (Boolean.TRUE.equals(_noExpiration.getValue()))
		{
			_survey.setExpiredDate(null);
		}
		else
		{
			_survey.setExpiredDate(_expiredDate.getValue());
		}
		_survey.setResultVisibility(_surveyResultRadioButtons.getValue());
		_survey.setAnonym(Boolean.TRUE.equals(_anonymous.getValue()));
		_survey.setParticipantMayModify(Boolean.TRUE.equals(_participantChangeAnswersAllowed
				.getValue()));
		_survey.setAutoDeleteAnswer(Boolean.TRUE
				.equals(_automaticalDeleteOnParticpantLeave.getValue()));
		_survey.setRedirectOnNewMember(Boolean.TRUE.equals(_redirectToSurveyOnNewMember.getValue()));
	}

	/**
	 * A null expiry date means no expiration, so the timestamp box is disabled and keeps whatever
	 * it held.
	 */
	private void updateUIFromSurveyObject()
	{
		_surveyTitle.setText(_survey.getTitle());
		if (_survey.getExpiredDate() == null)
		{
			_expiredDate.setEnabled(false);
			_noExpiration.setValue(true);
		}
		else
		{
			_expiredDate.setEnabled(true);
			_noExpiration.setValue(false);
			_expiredDate.setValue(_survey.getExpiredDate());
		}
		_surveyResultRadioButtons.setValue(_survey.getResultVisibility());
		_anonymous.setValue(_survey.isAnonym());
		_participantChangeAnswersAllowed.setValue(_survey
				.isParticipantMayModify());
		_automaticalDeleteOnParticpantLeave.setValue(_survey
				.isAutoDeleteAnswer());

		_redirectToSurveyOnNewMember.setValue(_survey.isRedirectOnNewMember());
	}

	/**
	 * When validation fails, this returns before _survey is touched or any dialog appears.
	 * Otherwise it shows the loading dialog, copies the form into _survey and calls insert or
	 * update depending on the mode.
	 */
	private void saveSurvey()
	{
		try
		{
			_validatorPanelUtils.validate();
		}
		catch (final ValidationException e)
		{
			return;
		}

		final LoadingDialog loadingDialog = new LoadingDialog();
		loadingDialog.center();

		updateSurveyObjectFromUI();
		if (!_editMode)
		{
			_clientFactory
			.surveyClientFactory()
			.controller()
			.insertSurveyBaseData(_survey,
					new ErrorHandlingAsyncCallback<SurveyId>()
			{
				@Override
				public void handleSuccess(final SurveyId result)
				{
					loadingDialog.hide();
					History.newItem(SurveyCreateOrEditHandler.token(result,
							null, 1));
				}

				@Override
				public void handleFailure(final Throwable cause)
				{
					// The dialog is hidden before the standard error handling, so a failed call
					// does not leave it on screen.
					loadingDialog.hide();
					super.handleFailure(cause);
				}
			});
		}
		else
		{
			_clientFactory
			.surveyClientFactory()
			.controller()
			.updateSurveyBaseData(_survey,
					new ErrorHandlingAsyncCallback<Void>()
			{
				@Override
				public void handleSuccess(final Void result)
				{
					loadingDialog.hide();
					History.newItem(SurveyDetailsHandler.token(
							_survey.getId(), false,
							true, Long.valueOf(0L)));
				}

				@Override
				public void handleFailure(final Throwable cause)
				{
					loadingDialog.hide();
					super.handleFailure(cause);
				}
			});
		}
	}

	@Override
	public void onTabShow()
	{
		// do nothing
	}

	@UiTemplate("templates/CreateOrEditSurveyBaseDataWidget.ui.xml")
	interface CreateOrEditSurveyBaseDataWidgetUIBinder extends
	UiBinder<UIHtmlPanel, CreateOrEditSurveyBaseDataWidget>
	{
		// NOP
	}
}
