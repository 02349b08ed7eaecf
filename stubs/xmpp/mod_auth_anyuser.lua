-- Stand-in sign-in for the app's XMPP stand-in server (prosody auth provider "anyuser"):
-- every user id is an account and every password is accepted, as the app signs in with its user
-- id and a fixed password that only its own server checked.

local provider = {};

function provider.test_password(username, password)
    return true;
end

function provider.user_exists(username)
    return true;
end

module:provides("auth", provider);
