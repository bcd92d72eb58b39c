<#-- Approval of an OAuth2 client by the person (user approval page of the authorization server, /auth/approve). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <title>Authorize</title>
</head>
<body>
  <#assign clientId = (authorizationRequest.clientId)!"">
  <h1>Authorize ${clientId}</h1>
  <p>Do you allow ${clientId} to access your data?</p>
  <form method="post" action="${springMacroRequestContext.contextPath}/oauth/authorize">
    <input type="hidden" name="user_oauth_approval" value="true">
    <#if scopes??>
      <#list scopes?keys as scope>
        <label><input type="checkbox" name="${scope}" value="true" checked> ${scope?remove_beginning("scope.")}</label><br>
      </#list>
    </#if>
    <#if _csrf??><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"></#if>
    <button type="submit">Authorize</button>
  </form>
  <form method="post" action="${springMacroRequestContext.contextPath}/oauth/authorize">
    <input type="hidden" name="user_oauth_approval" value="false">
    <#if _csrf??><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"></#if>
    <button type="submit">Deny</button>
  </form>
</body>
</html>
