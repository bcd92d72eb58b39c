<#-- Mail "import_failed" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>The import failed:</p>
<pre>${message}</pre>
</@l.mail>
</#escape>
