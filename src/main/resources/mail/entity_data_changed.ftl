<#-- The location or time of an entity changed (MailType.ENTITY_DATA_CHANGED, text). -->
Hello ${recipient.fullName},

${sender.fullName} changed ${entity.name}.

Before:
${entityOldData!""}
Now:
${entityNewData!""}
${entityUri!""}
