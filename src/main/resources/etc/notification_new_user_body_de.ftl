Hallo ${user.fullName},

für Sie wurde ein Zugang zu ${url} angelegt.

Login: ${user.email}
<#if user.password?has_content>Passwort: ${user.password}
</#if>
Bitte aktivieren Sie Ihren Zugang: ${user.activationUrl}
