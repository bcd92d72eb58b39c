<#-- Mail "user_blocked" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>The account of ${person.fullName} (${person.email!""}) was blocked.</p>
<p><@l.button url=link text="Open profile"/></p>
</@l.mail>
</#escape>
