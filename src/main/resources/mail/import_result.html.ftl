<#-- Mail "import_result" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>Hello ${person.fullName},</p>
<p>the import is finished: ${result.processedCount} processed, ${result.insertedCount} inserted, ${result.updatedCount} updated, ${result.skippedCount} skipped, ${result.failedCount} failed.</p>
<pre>${statistics!""}</pre>
</@l.mail>
</#escape>
