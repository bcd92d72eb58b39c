<#-- Mail "new_email_activation" (text part). -->
Hello ${person.fullName},
please confirm your new e-mail address for ${header.siteTitle}: ${link}
<#include "txtfooter.ftl">
