<#-- The Less variables of a theme (ThemeRendererImpl.renderTheme, wro URI theme:<id>); attributes without a value get
     the defaults of the platform. -->
<#macro var name default>@${name}: ${(.vars[name]?has_content)?then(.vars[name], default)};
</#macro>
// theme ${id.id?c}
<@var "navigationBackgroundColor" "#ffffff"/>
<@var "navigationLinkColor" "#333333"/>
<@var "navigationLineColor" "#dddddd"/>
<@var "navigationSearchBarColor" "#f5f5f5"/>
<@var "notificationCountColor" "#d9534f"/>
<@var "brandLogo" "none"/>
<#list responsiveHeaderVars?values as variable>
@${variable.name}: ${variable.value};
</#list>
