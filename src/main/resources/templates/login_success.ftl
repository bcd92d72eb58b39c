<#-- After a successful form login (POST /login): the browser goes on to the platform (LoginController /login/success). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <meta http-equiv="refresh" content="0; url=${springMacroRequestContext.contextPath}/resource/html">
  <title>Login</title>
</head>
<body>
  <p><a href="${springMacroRequestContext.contextPath}/resource/html">${springMacroRequestContext.contextPath}/resource/html</a></p>
</body>
</html>
