<#-- The print preview of an entity (EntityPrintPreviewController /printPreview/{entityId}). -->
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <title>${title!""}</title>
  <#if favIconUrl?has_content><link rel="icon" type="${favIconImageType!"image/png"}" href="${favIconUrl}"></#if>
  <#if styleResource??><link rel="stylesheet" href="${styleResource}"></#if>
  <#if jsResource??><script src="${jsResource}"></script></#if>
</head>
<body>
<#macro links items><#list items as link><a href="${link.url}">${link.label}</a><#sep>, </#list></#macro>
<#macro editor e><section><h2>${e.title}</h2><div>${(e.content!"")?no_esc}</div></section></#macro>
<#if errorMessage??>
  <h1>${title!""}</h1>
  <p class="error">${errorMessage}</p>
<#else>
  <div class="print-preview-toolbar">
    <span>${labels.printPreviewOf}</span>
    <button id="print-preview-print" type="button">${labels.header}</button>
  </div>
  <#if info??>
  <h1><a href="${info.url}">${info.name}</a></h1>
  <dl>
    <#if info.duration?has_content><dt>${labels.duration}</dt><dd>${info.duration}</dd></#if>
    <#if info.location?has_content><dt>${labels.location}</dt><dd>${info.location}</dd></#if>
    <#if info.tags?has_content><dt>${labels.tags}</dt><dd>${info.tags}</dd></#if>
    <#if info.assignedEntities?has_content><dt>${labels.assignedEntities}</dt><dd><@links info.assignedEntities/></dd></#if>
    <#if info.admins?has_content><dt>${labels.admins}</dt><dd><@links info.admins/></dd></#if>
    <#if info.coAdmins?has_content><dt>${labels.coAdmins}</dt><dd><@links info.coAdmins/></dd></#if>
    <#if info.inheritedCoAdmins?has_content><dt>${labels.inheritedCoAdmins}</dt><dd><@links info.inheritedCoAdmins/></dd></#if>
    <#if info.version??>
      <dt>${labels.version}</dt><dd>${info.version.type!""} ${info.version.number!""}</dd>
      <#if info.version.releaseDate?has_content><dt>${labels.releaseDate}</dt><dd>${info.version.releaseDate}</dd></#if>
      <#if info.version.expirationDate?has_content><dt>${labels.expirationDate}</dt><dd>${info.version.expirationDate}</dd></#if>
    </#if>
    <#list info.attributes as attribute><dt>${attribute.label}</dt><dd>${attribute.value!""}</dd></#list>
  </dl>
  </#if>
  <#if infoWidget??><@editor infoWidget/></#if>
  <#if multiWiki??>
  <section>
    <#if multiWiki.viewedAs?has_content><p>${multiWiki.viewedAs}</p></#if>
    <#list multiWiki.sections as section>
      <h2>${section.headline!""}</h2>
      <#if section.roles?has_content><p><em>${section.roles}</em></p></#if>
      <div>${(section.text!"")?no_esc}</div>
    </#list>
  </section>
  </#if>
  <#if wiki??><@editor wiki/></#if>
  <#if rawEditors??><#list rawEditors as rawEditor><@editor rawEditor/></#list></#if>
</#if>
</body>
</html>
