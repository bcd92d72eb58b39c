<#-- Sends a browser that is not logged in to the ADFS login (HtmlScaffoldServlet). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <meta http-equiv="refresh" content="0; url=${justAuthenticationURL}">
  <#if favIconUrl?has_content><link rel="icon" type="${favIconImageType!"image/png"}" href="${favIconUrl}"></#if>
  <title>Login</title>
</head>
<body>
  <p><a href="${justAuthenticationURL}">${justAuthenticationURL}</a></p>
</body>
</html>
