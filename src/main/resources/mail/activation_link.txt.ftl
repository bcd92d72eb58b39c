<#-- Mail "activation_link" (text part). -->
Hello ${person.fullName},
<#if entity??>you were invited to ${entity.name} on ${header.siteTitle}.
</#if>
Please activate your account: ${link}
<#include "txtfooter.ftl">
