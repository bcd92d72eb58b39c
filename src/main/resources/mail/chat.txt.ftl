<#-- Mail "chat" (text part). -->
Hello ${person.fullName},
you have unread chat messages:
<#list chats as c>- ${c.title!""} (${c.unreadMessageCount}): ${c.lastMessageAuthor!""}: ${c.lastMessageText!""}
</#list>
${link}
<#include "txtfooter.ftl">
