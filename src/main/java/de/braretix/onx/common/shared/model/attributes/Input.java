package de.braretix.onx.common.shared.model.attributes;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * How the values of a dynamic attribute are entered.
 */
public interface Input extends Serializable {

    /**
     * The visitor design pattern.
     *
     * @param <T> the result type
     */
    interface InputVisitor<T> {
        /**
         * Every Input kind has its own visit method; adding a kind means adding a method here that
         * every visitor must implement.
         */
        T visit(@Nonnull SelectionInput input);

        T visit(@Nonnull TextInput input);

        T visit(@Nonnull TextAreaInput input);

        T visit(@Nonnull PersonSuggestInput input);

        T visit(@Nonnull NumberInput input);

        T visit(@Nonnull ArithmeticOperationInput input);
    }

    <T> T accept(@Nonnull InputVisitor<T> visitor);
}
