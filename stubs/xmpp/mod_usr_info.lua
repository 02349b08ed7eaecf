-- Stand-in for the app's XMPP server (prosody module "usr_info"): adds to each chat message that a
-- signed-in client sends the sender extension the app reads (MessageSenderExtensionProvider):
-- <usr xmlns="usr:info"><user_id>sender JID's node</user_id><time>yyyy-MM-dd HH:mm:ss</time></usr>.
-- This server knows no profile, so nick_name, user_img, gender and age are left out.

local function add_sender_info(event)
    local origin, stanza = event.origin, event.stanza;
    if stanza.attr.type ~= "chat" or not origin.username then
        return;
    end
    stanza:remove_children("usr", "usr:info");
    stanza:tag("usr", { xmlns = "usr:info" })
        :text_tag("user_id", origin.username)
        :text_tag("time", os.date("%Y-%m-%d %H:%M:%S"))
    :up();
end

module:hook("pre-message/bare", add_sender_info);
module:hook("pre-message/full", add_sender_info);
