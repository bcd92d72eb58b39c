<#-- Mail "password_reset" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>Hello ${person.fullName},</p>
<p>a new password was requested for your account on ${header.siteTitle}. If that was you, set it here:</p>
<p><@l.button url=link text="Set new password"/></p>
</@l.mail>
</#escape>
