<#-- Mail "password_reset" (text part). -->
Hello ${person.fullName},
a new password was requested for your account on ${header.siteTitle}. If that was you, set it here: ${link}
<#include "txtfooter.ftl">
