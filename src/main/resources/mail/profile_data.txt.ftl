<#-- Mail "profile_data" (text part). -->
The profile of ${model.firstname!""} ${model.lastname!""} (${model.email!""}<#if model.externalId?has_content>, ${model.externalId}</#if>) was changed:
<#list model.profileData as field, value>${field}: ${value}
</#list>
${model.url}
<#include "txtfooter.ftl">
