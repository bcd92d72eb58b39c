<#-- Mail "activation_link" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>Hello ${person.fullName},</p>
<#if entity??><p>you were invited to ${entity.name} on ${header.siteTitle}.</p></#if>
<p>Please activate your account:</p>
<p><@l.button url=link text="Activate account"/></p>
</@l.mail>
</#escape>
