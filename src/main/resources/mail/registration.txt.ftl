<#-- Mail "registration" (text part). -->
Hello ${person.fullName},
welcome to ${header.siteTitle}. Please set your password: ${link}
<#include "txtfooter.ftl">
