#!/usr/bin/env bash
# The test command: starts the stand-ins (API server on 127.0.0.1:18086, prosody on 127.0.0.1:5222),
# runs the Maven build with its Robolectric tests pointed at them, and stops the stand-ins again.
# Extra arguments go to Maven (e.g. -Dtest=StartTest).
set -eu
cd "$(dirname "$0")/.."
PORT=18086
stop() { bash stubs/server/start.sh stop $PORT || true; bash stubs/xmpp/stop.sh || true; }
trap stop EXIT
bash stubs/server/start.sh $PORT -b
SEVENLOVER_SERVER=127.0.0.1:$PORT bash stubs/xmpp/start.sh -b
mvn -B -q test -Dsevenlover.server=127.0.0.1:$PORT "$@"
