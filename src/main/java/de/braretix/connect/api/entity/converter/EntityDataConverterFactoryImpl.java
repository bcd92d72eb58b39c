/*
 * Builds converters from dynamic attribute client models to DynamicEntityAttribute. converter
 * loads the entity type's attribute configurations once and indexes them by name. It then returns
 * a function that looks up each attribute's configuration, drops unconfigured or filtered-out
 * attributes, and classifies the value type through ValueTypeInputVisitor. For person-id
 * attributes it also resolves the values to person teasers through the profile teaser service and
 * the person teaser converter. The three injected services are only read.
 */
package de.braretix.connect.api.entity.converter;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.connect.api.module.model.DynamicEntityAttributeType;
import de.braretix.connect.api.person.converter.PersonTeaserConverterFactory;
import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.Predicate;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class EntityDataConverterFactoryImpl implements EntityDataConverterFactory {

    /**
     * Maps each input kind to how its values are read: selection inputs give TRANSLATED_VALUE,
     * person suggestions give PERSON_ID, and text, text area, number and arithmetic inputs give
     * RAW_VALUE. It holds no fields, so a new instance per attribute carries no state.
     */
    private static final class ValueTypeInputVisitor implements Input.InputVisitor<DynamicEntityAttributeType> {

        @Override
        public DynamicEntityAttributeType visit(SelectionInput input) {
            return DynamicEntityAttributeType.TRANSLATED_VALUE;
        }

        @Override
        public DynamicEntityAttributeType visit(TextInput input) {
            return DynamicEntityAttributeType.RAW_VALUE;
        }

        @Override
        public DynamicEntityAttributeType visit(TextAreaInput input) {
            return DynamicEntityAttributeType.RAW_VALUE;
        }

        @Override
        public DynamicEntityAttributeType visit(PersonSuggestInput suggestInput) {
            return DynamicEntityAttributeType.PERSON_ID;
        }

        @Override
        public DynamicEntityAttributeType visit(NumberInput numberInput) {
            return DynamicEntityAttributeType.RAW_VALUE;
        }

        @Override
        public DynamicEntityAttributeType visit(final ArithmeticOperationInput input) {
            return DynamicEntityAttributeType.RAW_VALUE;
        }
    }

    private final EntityConfigService _entityConfigService;
    private final ProfileTeaserService _profileTeaserService;
    private final PersonTeaserConverterFactory _personTeaserConverterFactory;

    @Autowired
    public EntityDataConverterFactoryImpl(EntityConfigService entityConfigService, ProfileTeaserService profileTeaserService,
            PersonTeaserConverterFactory personTeaserConverterFactory) {
        _entityConfigService = entityConfigService;
        _profileTeaserService = profileTeaserService;
        _personTeaserConverterFactory = personTeaserConverterFactory;
    }

    @Override
    public Function<EntityDynamicAttributeClientModel, DynamicEntityAttribute> converter(final EntityType entityType, final AuthorizationContext authContext,
            final Predicate<DynamicAttributeConfig> attributeFilter) {
        // The index is built once per converter call, so the returned function sees the
        // configurations as they were at that moment. Guava's uniqueIndex throws
        // IllegalArgumentException if two configurations share a name.
        final ImmutableMap<String, DynamicAttributeConfig> attributeConfigs =
                Maps.uniqueIndex(_entityConfigService.getDynamicAttributesForType(entityType), DynamicAttributeConfig.GET_NAME);

        return new NullPermeableFunction<EntityDynamicAttributeClientModel, DynamicEntityAttribute>() {

            @Override
            protected DynamicEntityAttribute applySafe(EntityDynamicAttributeClientModel attribute) {

                // The attribute's id string is matched against configuration names. An id with no
                // configuration gives null.
                DynamicAttributeConfig dynamicAttributeConfig = attributeConfigs.get(attribute.getAttributeId().getId());

                // Attributes with no configuration, or rejected by the filter, convert to null, so
                // callers of the function must expect null results.
                if (dynamicAttributeConfig != null && attributeFilter.test(dynamicAttributeConfig)) {
                    final DynamicEntityAttributeType attributeType = dynamicAttributeConfig.getInput()
                            .accept(new ValueTypeInputVisitor());

                    ImmutableList<PersonTeaser> personTeasers;
                    if (attributeType == DynamicEntityAttributeType.PERSON_ID) {
                        // Each raw value is parsed into a PersonId. Null parse results are
                        // dropped, and toSet removes repeated ids while keeping first-seen order.
                        final ImmutableSet<PersonId> personIds = FluentIterable.from(attribute.getValues()).transform(PersonId.PARSE)
                                .filter(Predicates.notNull()).toSet();

                        // All ids are looked up in one batched call rather than one call per
                        // value.
                        final ImmutableMap<PersonId, PersonTeaserModel> personTeasersMap =
                                _profileTeaserService.getPersonTeaserForUserWithFullNames(personIds, authContext);

                        // forMap with a null default turns ids missing from the teaser map into
                        // null before the person teaser converter runs, and null conversion
                        // results are removed. Example: values for persons a and b with a teaser
                        // only for a give a one-element list.
                        personTeasers = FluentIterable.from(personIds).transform(Functions.forMap(personTeasersMap, null))
                                .transform(_personTeaserConverterFactory.converter()).filter(Predicates.notNull()).toList();
                    } else {
                        // Non-person attributes carry an empty list rather than null.
                        personTeasers = ImmutableList.of();
                    }

                    // The raw values are passed on unchanged, including values that did not parse
                    // or resolve to a teaser.
                    return new DynamicEntityAttribute(attribute.getAttributeId().getId(), attribute.getValues(), entityType, attributeType, personTeasers);
                } else {
                    return null;
                }
            }

        };
    }

}
