-- Stand-in XMPP server config (prosody 0.12) for the app's chat server.
-- Virtual host "redrose" (the domain of the app's JIDs) on 127.0.0.1, c2s port 5222; no TLS;
-- legacy jabber:iq:auth sign-in; any user id and password accepted (mod_auth_anyuser.lua);
-- offline messages; ping; the usr:info sender extension on chat messages (mod_usr_info.lua), with the
-- sender's profile from the API stand-in at SEVENLOVER_SERVER (host:port, the app's sevenlover.server).
-- Start it with start.sh, which sets SEVENLOVER_XMPP_DIR (this directory) and SEVENLOVER_XMPP_RUN
-- (the writable directory for data, pid file and log).

local run_dir = ENV_SEVENLOVER_XMPP_RUN or "run"

plugin_paths = { ENV_SEVENLOVER_XMPP_DIR or "." }
data_path = run_dir .. "/data"
pidfile = run_dir .. "/prosody.pid"
certificates = run_dir .. "/certs" -- none: this server offers no TLS
log = {
    { levels = { min = "info" }, to = "file", filename = run_dir .. "/prosody.log" };
    { levels = { min = "info" }, to = "console" }; -- dropped by prosody when started in the background
}

-- The stand-in may be started by root (e.g. in a container) as well as by a normal user.
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "anyuser"
-- Kept in memory only: like the API stand-in, which starts its user ids again on each start, this
-- server forgets its offline messages when it stops, so a new user never gets a former one's.
storage = "memory"

usr_info_api = ENV_SEVENLOVER_SERVER

modules_enabled = {
    "roster";
    "disco";
    "legacyauth";
    "offline";
    "ping";
    "usr_info";
}

VirtualHost "redrose"
