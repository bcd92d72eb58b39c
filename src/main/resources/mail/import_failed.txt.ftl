<#-- Mail "import_failed" (text part). -->
The import failed:
${message}
<#include "txtfooter.ftl">
