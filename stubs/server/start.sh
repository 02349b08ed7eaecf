#!/usr/bin/env bash
# Starts the stand-in for the app's API server (ApiServer: in-memory, Gson, JDK HttpServer) on
# 127.0.0.1:PORT, building it with Maven first when its sources changed.
#   start.sh PORT          run in the foreground (Ctrl-C stops it)
#   start.sh PORT -b       run in the background; returns once the port answers
#   start.sh stop [PORT]   stop the background server on PORT, or all of them (same as stop.sh)
# The log (also the SMS codes of date003) goes to $SEVENLOVER_SERVER_RUN/server-PORT.log (default:
# run/ beside this script, or ${TMPDIR:-/tmp}/sevenlover-server-<uid> when that is not writable).
set -eu
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=${SEVENLOVER_SERVER_RUN:-$DIR/run}
if ! mkdir -p "$RUN" 2>/dev/null || [ ! -w "$RUN" ]; then
    RUN=${TMPDIR:-/tmp}/sevenlover-server-$(id -u)
    mkdir -p "$RUN"
fi

usage() { echo "usage: $0 PORT [-b] | $0 stop [PORT]" >&2; exit 2; }

stop_one() {
    local pidfile=$1 pid
    pid=$(cat "$pidfile" 2>/dev/null || true)
    if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
        kill -TERM "$pid"
        for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        echo "API server stopped (pid $pid)"
    fi
    rm -f "$pidfile"
}

if [ "${1:-}" = stop ]; then
    if [ -n "${2:-}" ]; then
        [ -f "$RUN/server-$2.pid" ] && stop_one "$RUN/server-$2.pid" || echo "no API server on port $2"
    else
        found=
        for f in "$RUN"/server-*.pid; do [ -e "$f" ] && { found=1; stop_one "$f"; }; done
        [ -n "$found" ] || echo "no API server running"
    fi
    exit 0
fi

PORT=${1:-}
[[ "$PORT" =~ ^[0-9]+$ ]] || usage
MODE=${2:-}
[ -z "$MODE" ] || [ "$MODE" = -b ] || usage
LOG=$RUN/server-$PORT.log
PIDFILE=$RUN/server-$PORT.pid

# Build when nothing is built yet or a source is newer than the last build.
STAMP=$DIR/target/.built
if [ ! -e "$STAMP" ] || [ -n "$(find "$DIR/pom.xml" "$DIR/src" -newer "$STAMP" -print -quit)" ]; then
    echo "building the API server (mvn) ..."
    mvn -B -f "$DIR/pom.xml" process-classes >"$RUN/build.log" 2>&1 || { cat "$RUN/build.log" >&2; exit 1; }
    touch "$STAMP"
fi
CMD=(java -cp "$DIR/target/classes:$DIR/target/lib/*" sevenlover.server.ApiServer "$PORT" "$DIR/seed.json")

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }

if answers; then
    echo "port $PORT is already in use" >&2
    exit 1
fi
echo "API server on http://127.0.0.1:$PORT/dateExp/ex.do, log: $LOG"
if [ -z "$MODE" ]; then
    "${CMD[@]}" 2>&1 | tee "$LOG"
    exit 0
fi
nohup "${CMD[@]}" >"$LOG" 2>&1 &
echo $! >"$PIDFILE"
for _ in $(seq 200); do
    if answers; then
        echo "API server running (pid $(cat "$PIDFILE"))"
        exit 0
    fi
    kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
    sleep 0.1
done
echo "API server did not open 127.0.0.1:$PORT, see $LOG" >&2
exit 1
