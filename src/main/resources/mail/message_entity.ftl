<#-- A message to the members of an entity (MailType.MESSAGE_ENTITY, text part). -->
Hello ${recipient.fullName},

${sender.fullName} wrote to the members of ${entity.name}:

${message!""}

${entityUri}
