<#-- The footer of the text mails. -->
--
${footer.siteTitle}: ${footer.homeUrl}
<#if unsubscribeUrl??>Unsubscribe: ${unsubscribeUrl}
</#if>
