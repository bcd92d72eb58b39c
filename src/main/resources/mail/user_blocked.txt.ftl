<#-- Mail "user_blocked" (text part). -->
The account of ${person.fullName} (${person.email!""}) was blocked: ${link}
<#include "txtfooter.ftl">
