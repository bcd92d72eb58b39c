<#-- The answer to the unsubscribe link of a subscription mail (UnsubscribeServlet, /resource/unsubscribe?token=...). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <title>${defaultTitle?html}</title>
  <#if favIconUrl?has_content><link rel="icon" type="${favIconImageType!"image/png"}" href="${favIconUrl}"></#if>
</head>
<body>
  <p>${unsubscribedMessage?html}</p>
  <p><a href="${linkToPlatform}">${textToPlatform?html}</a></p>
</body>
</html>
