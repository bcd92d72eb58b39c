<#-- Shown to browsers the client does not support (OutdatedBrowserController /outdatedBrowser). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <title>Outdated browser</title>
  <#if favIconUrl?has_content><link rel="icon" type="${favIconImageType!"image/png"}" href="${favIconUrl}"></#if>
</head>
<body>
  <h1>Your browser is outdated</h1>
  <p>Please use a current version of Firefox, Chrome, Edge or Safari.</p>
</body>
</html>
