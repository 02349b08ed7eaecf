#!/usr/bin/env bash
# Starts the stand-in XMPP server (Debian's prosody with prosody.cfg.lua beside this script):
# host "redrose" on 127.0.0.1:5222.
#   start.sh            run in the foreground (Ctrl-C stops it)
#   start.sh -b         run in the background; returns once port 5222 answers
#   start.sh stop       stop the background server (same as stop.sh)
# Data, pid file and log go to $SEVENLOVER_XMPP_RUN (default: run/ beside this script, or
# ${TMPDIR:-/tmp}/sevenlover-xmpp-<uid> when that is not writable). Chat messages get their sender's
# profile from the API stand-in at $SEVENLOVER_SERVER (host:port, default 127.0.0.1:18086).
set -eu
export SEVENLOVER_SERVER=${SEVENLOVER_SERVER:-127.0.0.1:18086}
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=${SEVENLOVER_XMPP_RUN:-$DIR/run}
if ! mkdir -p "$RUN" 2>/dev/null || [ ! -w "$RUN" ]; then
    RUN=${TMPDIR:-/tmp}/sevenlover-xmpp-$(id -u)
fi
mkdir -p "$RUN/data" "$RUN/certs"
export SEVENLOVER_XMPP_DIR=$DIR SEVENLOVER_XMPP_RUN=$RUN
PIDFILE=$RUN/prosody.pid

running() { [ -s "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

case "${1:-}" in
stop)
    if running; then
        PID=$(cat "$PIDFILE")
        kill -TERM "$PID"
        for _ in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
        echo "prosody stopped (pid $PID)"
    else
        echo "prosody is not running"
    fi
    ;;
-b|--background)
    if running; then echo "prosody already running (pid $(cat "$PIDFILE"))"; exit 0; fi
    command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
    prosody -D --config "$DIR/prosody.cfg.lua" >/dev/null
    for _ in $(seq 100); do
        if running && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
            echo "prosody running (pid $(cat "$PIDFILE" 2>/dev/null)), log: $RUN/prosody.log"
            exit 0
        fi
        sleep 0.1
    done
    echo "prosody did not open 127.0.0.1:5222, see $RUN/prosody.log" >&2
    exit 1
    ;;
"")
    command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
    exec prosody -F --config "$DIR/prosody.cfg.lua"
    ;;
*)
    echo "usage: $0 [-b | stop]" >&2
    exit 2
    ;;
esac
