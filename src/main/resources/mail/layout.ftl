<#-- The frame of the HTML mails (MailServiceImpl.sendTemplateMail): header (site title, logo), footer, colours of the theme. -->
<#escape x as x?html>
<#macro mail>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${subject!""}</title></head>
<body style="font-family: Helvetica, Arial, sans-serif; font-size: 14px; color: #333333;">
  <div style="padding: 10px 0; border-bottom: 1px solid #dddddd;">
    <a href="${header.homeUrl}" style="text-decoration: none; color: #333333;"><#if header.logoUrl?has_content><img src="${header.logoUrl}" alt="${header.siteTitle}" style="max-height: 40px;"><#else><strong>${header.siteTitle}</strong></#if></a>
  </div>
  <div style="padding: 15px 0;">
    <#nested>
  </div>
  <div style="padding: 10px 0; border-top: 1px solid #dddddd; font-size: 12px; color: #777777;">
    <a href="${footer.homeUrl}" style="color: #777777;">${footer.siteTitle}</a><#if footer.settingsUrl?has_content> | <a href="${footer.settingsUrl}" style="color: #777777;">Settings</a></#if>
    <#if unsubscribeUrl??> | <a href="${unsubscribeUrl}" style="color: #777777;">Unsubscribe</a></#if>
  </div>
</body>
</html>
</#macro>
<#macro button url text><a href="${url}" style="display: inline-block; padding: 8px 16px; background: ${(theme.buttonColor)!"#2a6ebb"}; color: #ffffff; text-decoration: none;">${text}</a></#macro>
</#escape>
