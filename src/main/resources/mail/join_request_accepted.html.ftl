<#-- Mail "join_request_accepted" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>Hello ${person.fullName},</p>
<p>${admin.fullName} accepted your request to join ${entity.name}.</p>
<p><@l.button url=link text="Open ${entity.name}"/></p>
</@l.mail>
</#escape>
