/*
 * Receives a POST body that maps receiver id strings to lists of chat entries and sends a chat
 * mail to each receiver that can be resolved. All receivers are loaded in one batch lookup before
 * any mail is sent. Keys that fail to parse or match no person are skipped without an error.
 */
package de.braretix.onx.rest.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.ChatMailService;
import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/rest/internal/chat")
public class ChatMailController
{
    private final ChatMailService _chatMailService;
    private final PersonService _personService;

    @Autowired
    public ChatMailController(final ChatMailService chatMailService, final PersonService personService)
    {
        _chatMailService = chatMailService;
        _personService = personService;
    }

    @RequestMapping(value = "/mail", method = RequestMethod.POST)
    public void chatMail(@RequestBody final Map<String, List<ChatInfo>> chatMailInfo)
    {
        // PersonId.parse can yield null, so unparseable keys are dropped before the lookup.
        // Collecting into a set gives a single person query for the whole request.
        final Set<PersonId> receiverIds = chatMailInfo.keySet().stream().map(PersonId::parse).filter(Objects::nonNull).collect(Collectors.toSet());
        final Map<PersonId, DBPerson> receiverList = _personService.getPersonsByIds(receiverIds);

        chatMailInfo.forEach((receiver, chatInfo) -> {
            // The body map is keyed by raw strings, so each key is parsed again to look it up in
            // the result of the batch query.
            final PersonId receiverId = PersonId.parse(receiver);
            if (receiverId != null && receiverList.containsKey(receiverId))
            {
                _chatMailService.sendChatMail(chatInfo, receiverList.get(receiverId));
            }
        });
    }
}
