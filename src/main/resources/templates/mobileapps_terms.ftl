<#-- Terms of use and privacy policy for the mobile apps (MobileAppsController ${api.root}/v1/mobileapps/terms). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <meta name="viewport" content="width=device-width, initial-scale=1">
  <title>${legalAgreementHeader}</title>
  <#if favIconUrl?has_content><link rel="icon" type="${favIconImageType!"image/png"}" href="${favIconUrl}"></#if>
</head>
<body>
  <h1>${legalAgreementHeader}</h1>
  <div>${legalAgreementText?no_esc}</div>
</body>
</html>
