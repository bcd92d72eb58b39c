<#-- Mail "registration" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>Hello ${person.fullName},</p>
<p>welcome to ${header.siteTitle}. Please set your password:</p>
<p><@l.button url=link text="Set password"/></p>
</@l.mail>
</#escape>
