Hello ${user.fullName},

an account was created for you on ${url}.

Login: ${user.email}
<#if user.password?has_content>Password: ${user.password}
</#if>
Please activate your account: ${user.activationUrl}
