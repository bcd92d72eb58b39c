<#-- A failed external (SSO) login (LoginController /external/login/error). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <title>${title}</title>
  <#if favIconUrl?has_content><link rel="icon" type="${favIconImageType!"image/png"}" href="${favIconUrl}"></#if>
  <#if mainStyleResource?has_content><link rel="stylesheet" href="${mainStyleResource}"></#if>
  <#if componentsStyleResource?has_content><link rel="stylesheet" href="${componentsStyleResource}"></#if>
</head>
<body class="external-login-error">
  <h1>${title}</h1>
  <p>${description}</p>
  <p><a href="${springMacroRequestContext.contextPath}/login">${internalLogin}</a></p>
</body>
</html>
