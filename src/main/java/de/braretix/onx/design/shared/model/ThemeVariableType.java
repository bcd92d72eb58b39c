package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;

/**
 * The kind of value a theme attribute holds.
 */
public enum ThemeVariableType {
    COLOR {
        @Override
        public <T> T accept(final ThemeElementVisitor<T> visitor) {
            return visitor.visitColor();
        }
    },
    /** the value is the file name of an image on the storage server */
    IMAGE {
        @Override
        public <T> T accept(final ThemeElementVisitor<T> visitor) {
            return visitor.visitImage();
        }
    },
    /** the value is the file name of an image shown as background; rendered like an image */
    BACKGROUND_IMAGE {
        @Override
        public <T> T accept(final ThemeElementVisitor<T> visitor) {
            // Dispatches to visitImage like IMAGE, so a visitor cannot tell the two apart.
            return visitor.visitImage();
        }
    },
    PIXEL {
        @Override
        public <T> T accept(final ThemeElementVisitor<T> visitor) {
            return visitor.visitPixel();
        }
    },
    BOOLEAN {
        @Override
        public <T> T accept(final ThemeElementVisitor<T> visitor) {
            return visitor.visitBoolean();
        }
    };

    /**
     * Abstract, so every constant must choose a visitor method. A new value kind needs a new
     * visitor method in every implementation.
     */
    public abstract <T> T accept(@Nonnull ThemeElementVisitor<T> visitor);

    /**
     * One method per value kind.
     */
    public interface ThemeElementVisitor<T> {

        T visitImage();

        T visitColor();

        T visitPixel();

        T visitBoolean();
    }
}
