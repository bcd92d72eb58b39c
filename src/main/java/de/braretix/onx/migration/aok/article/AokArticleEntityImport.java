/*
 * Builds a mapping name for article imports by appending a fixed suffix to the given migration
 * prefix.
 */
package de.braretix.onx.migration.aok.article;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

public class AokArticleEntityImport
{
    @VisibleForTesting
    static final String AOK_ARTICLE_IMPORT_BY_ID_MAPPING = "aokArticleImportByIdMapping";
    @VisibleForTesting
    static final String AOK_ARTICLE_IMPORT_DOCUMENT_BY_ID_MAPPING = "aokArticleImportDocumentByIdMapping";

    @Nonnull
    public static String aokArticleImportByIdMapping(@Nonnull final String migrationMappingPrefix)
    {
        // Plain concatenation with no separator, e.g. prefix x gives xaokArticleImportByIdMapping.
        return migrationMappingPrefix + AOK_ARTICLE_IMPORT_BY_ID_MAPPING;
    }
}
