#!/bin/bash
# Stand-in XMPP set-up (stubs/xmpp): stops the prosody that start.sh started (by its pid file only).
set -euo pipefail
run="$(cd "$(dirname "$0")" && pwd)/run"
[ -f "$run/prosody.pid" ] || { echo "no pid file"; exit 0; }
pid=$(cat "$run/prosody.pid")
if kill -0 "$pid" 2>/dev/null; then
  kill "$pid"
  for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
fi
rm -f "$run/prosody.pid"
echo "prosody stopped ($pid)"
