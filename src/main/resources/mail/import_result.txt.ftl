<#-- Mail "import_result" (text part). -->
Hello ${person.fullName},
the import is finished: ${result.processedCount} processed, ${result.insertedCount} inserted, ${result.updatedCount} updated, ${result.skippedCount} skipped, ${result.failedCount} failed.
${statistics!""}
<#include "txtfooter.ftl">
