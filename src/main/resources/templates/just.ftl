<#-- The host page of the GWT client (HtmlScaffoldServlet, /resource/html): start configuration, Just context, styles,
     scripts, the dictionaries of the I18nServlet and the GWT module toro. -->
<!DOCTYPE html>
<html lang="${locale!"de"}">
<head>
  <meta charset="UTF-8">
  <meta name="gwt:property" content="locale=${locale!"de"}">
  <meta name="viewport" content="width=device-width, initial-scale=1">
  <title>${defaultTitle!""}</title>
  <#if favIconUrl?has_content><link rel="icon" type="${favIconImageType!"image/png"}" href="${favIconUrl}"></#if>
  <#if jucoDesignResource?has_content><link rel="stylesheet" href="${jucoDesignResource}"></#if>
  <#if defaultThemeResourceUri?has_content><link rel="stylesheet" href="${defaultThemeResourceUri}"></#if>
  <#list cssFiles as cssFile><link rel="stylesheet" href="${cssFile}"></#list>
  <script>
    (function (config) { for (var key in config) { if (config.hasOwnProperty(key)) { window[key] = config[key]; } } })(${startConfig?no_esc});
    window.justContext = ${justContext?no_esc};
    window.collectRequests = ${collectRequests?c};
    window.profileRequests = ${profileRequests?c};
    window.contextPath = "${contextPath?js_string}";
    <#if featureToggleJson??>window.featureToggles = ${featureToggleJson?no_esc};</#if>
    window.matomo = { url: "${matomoURL?js_string}", siteId: "${matomoSiteId?js_string}", cookieBannerEnabled: ${cookieBannerEnabled?c} };
  </script>
  <script src="${dynamicResourcePrefix}resource/i18n?${i18nParams}"></script>
  <#list scriptFiles as scriptFile><script src="${scriptFile}"></script></#list>
  <#-- the client needs the global CKEDITOR at its start (Toro.initGwt calls CKEditorAPI.initAPI) -->
  <script src="${staticResourcePrefix}ckeditor/ckeditor.js"></script>
  <script src="${staticResourcePrefix}toro/toro.nocache.js${nocacheSuffix}"></script>
</head>
<body>
  <div id="loading" class="loading">
    <p>${loadingApplicationXPleaseWait}</p>
    <p class="hint">${htmlLoadingTextHint}</p>
  </div>
  <#-- the root of the client (Toro.renderApp), its overlay notifications and the notice of an ended login -->
  <div id="just"></div>
  <div id="notifications-list"></div>
  <div id="loggedout-toast"></div>
  <noscript>${hide}</noscript>
  <#-- the GWT module only exports initGwt and renderApp; the page starts the client once the module is loaded -->
  <script>
    (function start() {
      if (typeof window.initGwt !== "function" || typeof window.renderApp !== "function") {
        return setTimeout(start, 50);
      }
      window.initGwt(function () {
        window.renderApp(document.getElementById("just"), function () {
          var loading = document.getElementById("loading");
          if (loading) {
            loading.style.display = "none";
          }
        });
      });
    })();
  </script>
</body>
</html>
