-- Stand-in XMPP set-up (stubs/xmpp): configuration of Debian's prosody, the real XMPP server, on loopback for the
-- app's chat (AppConfig.XMPPHost = im.company.example). start.sh writes run/prosody.cfg.lua from this file, putting
-- the absolute path of run/ in place of @RUN@; all state stays under stubs/xmpp/run/ (gitignored).

-- Started as root by the scripts: without this, prosodyctl switches to the 'prosody' user and can't write run/.
run_as_root = true

data_path = "@RUN@/data"
pidfile = "@RUN@/prosody.pid"
certificates = "@RUN@/certs"   -- empty: no TLS on loopback
log = {
    info = "@RUN@/prosody.log";
    error = "@RUN@/prosody.err";
}

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
component_interfaces = { "127.0.0.1" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"
-- accounts are made by stubs/server with in-band registration (XEP-0077) when a user logs in to IM
allow_registration = true
min_seconds_between_registrations = 0

modules_enabled = {
    "roster";
    "saslauth";
    "disco";
    "ping";
    "posix";
    "offline";     -- a message to a user who is offline is kept and delivered at the next login
    "register";
}
modules_disabled = {
    "s2s";
}

VirtualHost "im.company.example"

-- group chat: one room per chat group, named by the group's jId
Component "conference.im.company.example" "muc"
    restrict_room_creation = false
    max_history_messages = 50
