<#-- The login page of the OAuth2 authorization (OAuthLoginController /auth/login); posts to /auth/login.do. -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <meta name="viewport" content="width=device-width, initial-scale=1">
  <title>Login</title>
  <style>
    body { font-family: sans-serif; color: ${textColor!"#333333"};
           background: linear-gradient(${backgroundGradientStartColor!"#ffffff"}, #ffffff); }
    form { max-width: 20em; margin: 4em auto; }
    label, input { display: block; width: 100%; margin-bottom: .5em; }
    button { background: ${buttonBackgroundColor!"#2a6ebb"}; color: ${buttonTextColor!"#ffffff"}; border: 0; padding: .5em 1em; }
    a { color: ${linkColor!"#2a6ebb"}; }
    .error { color: #b00020; }
  </style>
</head>
<body>
  <form method="post" action="${loginAction}">
    <#if logo?has_content><img src="${logo}" alt=""></#if>
    <#if authError??><p class="error">Login failed.</p></#if>
    <label for="j_username">E-mail</label>
    <input id="j_username" name="j_username" type="text" autocomplete="username" value="${(Session.LAST_USERNAME)!""}" autofocus>
    <label for="j_password">Password</label>
    <input id="j_password" name="j_password" type="password" autocomplete="current-password">
    <#if _csrf??><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"></#if>
    <button type="submit">Login</button>
  </form>
</body>
</html>
