<#-- Mail "notification_list" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<h2>${model.headline}</h2>
<#list model.notificationMailModels as n>
<div style="padding: 8px 0; border-bottom: 1px solid #eeeeee;">
  <div style="font-size: 12px; color: #777777;">${n.appName!""} | ${n.containerName!""} | ${n.timestamp!""}</div>
  <div><a href="${n.url}">${n.title!""}</a></div>
  <#if n.text?has_content><div>${n.authorName!""}: ${n.text}</div></#if>
  <#if n.secondaryText?has_content><div style="color: #777777;">${n.secondaryText}</div></#if>
</div>
</#list>
<#if (model.additionalNotificationCount > 0)><p>+ ${model.additionalNotificationCount}</p></#if>
<p><@l.button url=model.notificationsUrl text=model.buttonText/></p>
</@l.mail>
</#escape>
