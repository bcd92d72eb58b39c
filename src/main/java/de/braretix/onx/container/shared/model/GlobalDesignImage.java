package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * The images of the global design that are uploaded by the administrators.
 */
public enum GlobalDesignImage {

    /** The logo of the login page. */
    NG_LOGIN_PAGE_LOGO {
        // Each constant implements visit itself, so a new constant must add its own method here
        // and to the visitor interface.
        @Override
        public <T> T visit(@Nonnull final GlobalDesignImagesVisitor<T> visitor) {
            return visitor.visitNgLoginPageLogo();
        }
    },

    /** The logo in the header of mails. */
    EMAIL_HEADER_LOGO {
        @Override
        public <T> T visit(@Nonnull final GlobalDesignImagesVisitor<T> visitor) {
            return visitor.visitEmailHeaderLogo();
        }
    };

    /**
     * The images by their name.
     */
    public static final ImmutableMap<String, GlobalDesignImage> VALUE_OF_MAP;

    static {
        // Built once when the class loads, with every constant under its name().
        final ImmutableMap.Builder<String, GlobalDesignImage> builder = ImmutableMap.builder();
        for (final GlobalDesignImage image : values()) {
            // Keys are the same names valueOf accepts, but get on this map gives null for an
            // unknown name instead of throwing.
            builder.put(image.name(), image);
        }
        VALUE_OF_MAP = builder.build();
    }

    /**
     * Abstract, so the compiler rejects any constant that has no visit body.
     */
    public abstract <T> T visit(@Nonnull GlobalDesignImagesVisitor<T> visitor);

    /**
     * Visitor over the images.
     */
    public interface GlobalDesignImagesVisitor<T> {

        T visitNgLoginPageLogo();

        T visitEmailHeaderLogo();
    }
}
