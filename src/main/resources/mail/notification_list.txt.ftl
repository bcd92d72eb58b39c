<#-- Mail "notification_list" (text part). -->
${model.headline}
<#list model.notificationMailModels as n>
- ${n.title!""} (${n.appName!""}, ${n.containerName!""}, ${n.timestamp!""})<#if n.text?has_content>: ${n.authorName!""}: ${n.text}</#if>
  ${n.url}
</#list>
<#if (model.additionalNotificationCount > 0)>+ ${model.additionalNotificationCount}
</#if>
${model.buttonText}: ${model.notificationsUrl}
<#include "txtfooter.ftl">
