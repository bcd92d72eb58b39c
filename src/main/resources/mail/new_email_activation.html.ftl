<#-- Mail "new_email_activation" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>Hello ${person.fullName},</p>
<p>please confirm your new e-mail address for ${header.siteTitle}:</p>
<p><@l.button url=link text="Confirm e-mail address"/></p>
</@l.mail>
</#escape>
