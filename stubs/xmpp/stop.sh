#!/usr/bin/env bash
# Stops the stand-in XMPP server started in the background by start.sh -b.
exec "$(cd "$(dirname "$0")" && pwd)/start.sh" stop
