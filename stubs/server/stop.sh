#!/usr/bin/env bash
# Stops the stand-in API server(s) started in the background by start.sh PORT -b: stop.sh [PORT].
exec "$(cd "$(dirname "$0")" && pwd)/start.sh" stop "$@"
