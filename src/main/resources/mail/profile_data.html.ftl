<#-- Mail "profile_data" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>The profile of ${model.firstname!""} ${model.lastname!""} (${model.email!""}<#if model.externalId?has_content>, ${model.externalId}</#if>) was changed:</p>
<table><#list model.profileData as field, value><tr><td>${field}</td><td>${value}</td></tr></#list></table>
<p><a href="${model.url}">${model.url}</a></p>
</@l.mail>
</#escape>
