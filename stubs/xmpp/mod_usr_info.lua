-- Stand-in for the app's XMPP server (prosody module "usr_info"): adds to each chat message that a
-- signed-in client sends the sender extension the app reads (MessageSenderExtensionProvider):
-- <usr xmlns="usr:info"><user_id/><nick_name/><user_img/><gender/><age/><time>yyyy-MM-dd HH:mm:ss</time></usr>.
-- The profile fields come from the API stand-in (GET /dateExp/usr_info/<user id> at usr_info_api,
-- host:port); a field the sender has none of, or all of them when the API stand-in does not answer,
-- is left out.

local http = require "net.http";
local async = require "util.async";
local json = require "util.json";

local api = module:get_option_string("usr_info_api");
local fields = { "nick_name", "user_img", "gender", "age" };

local function sender_profile(username)
    if not api or not async.ready() then
        return {};
    end
    local response, err = async.wait_for(http.request("http://" .. api .. "/dateExp/usr_info/" .. username));
    if not response or response.code ~= 200 then
        module:log("warn", "no profile of %s from %s: %s", username, api, response and response.code or err);
        return {};
    end
    return json.decode(response.body) or {};
end

local function add_sender_info(event)
    local origin, stanza = event.origin, event.stanza;
    if stanza.attr.type ~= "chat" or not origin.username then
        return;
    end
    local profile = sender_profile(origin.username);
    stanza:remove_children("usr", "usr:info");
    stanza:tag("usr", { xmlns = "usr:info" }):text_tag("user_id", origin.username);
    for _, field in ipairs(fields) do
        if type(profile[field]) == "string" then
            stanza:text_tag(field, profile[field]);
        end
    end
    stanza:text_tag("time", os.date("%Y-%m-%d %H:%M:%S")):up();
end

module:hook("pre-message/bare", add_sender_info);
module:hook("pre-message/full", add_sender_info);
