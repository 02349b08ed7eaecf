-- Stand-in sign-in for the app's XMPP stand-in server (prosody auth provider "anyuser"):
-- every user id is an account and every password is accepted. The app signs in with its user id and
-- the chat password the API stand-in handed out with the account (date035); this stand-in does not
-- check it.

local provider = {};

function provider.test_password(username, password)
    return true;
end

function provider.user_exists(username)
    return true;
end

module:provides("auth", provider);
