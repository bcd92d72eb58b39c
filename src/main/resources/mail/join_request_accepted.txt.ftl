<#-- Mail "join_request_accepted" (text part). -->
Hello ${person.fullName},
${admin.fullName} accepted your request to join ${entity.name}: ${link}
<#include "txtfooter.ftl">
