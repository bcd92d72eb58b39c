<#-- A message to the members of an entity (MailType.MESSAGE_ENTITY_HTML, HTML part; messageHtml is escaped already). -->
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${subject!""?html}</title></head>
<body style="font-family: Helvetica, Arial, sans-serif; font-size: 14px; color: #333333;">
  <p>Hello ${recipient.fullName?html},</p>
  <p>${sender.fullName?html} wrote to the members of <a href="${entityUri?html}">${entity.name?html}</a>:</p>
  <div>${messageHtml!""}</div>
</body>
</html>
