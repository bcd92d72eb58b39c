<#-- The page after an OAuth login without a pending authorization (/auth/index). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <title>Logged in</title>
</head>
<body>
  <p>You are logged in.</p>
  <p><a href="${springMacroRequestContext.contextPath}/resource/html">${springMacroRequestContext.contextPath}/resource/html</a></p>
</body>
</html>
