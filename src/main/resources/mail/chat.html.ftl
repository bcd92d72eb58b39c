<#-- Mail "chat" (HTML part). -->
<#import "layout.ftl" as l>
<#escape x as x?html>
<@l.mail>
<p>Hello ${person.fullName},</p>
<p>you have unread chat messages:</p>
<ul><#list chats as c><li><strong>${c.title!""}</strong> (${c.unreadMessageCount}): ${c.lastMessageAuthor!""}: ${c.lastMessageText!""}</li></#list></ul>
<p><@l.button url=link text="Open chats"/></p>
</@l.mail>
</#escape>
