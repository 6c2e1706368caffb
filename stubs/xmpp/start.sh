#!/bin/bash
# Stand-in XMPP set-up (stubs/xmpp): starts a private prosody (not the system service) for the app and its tests.
# The config is made from prosody.cfg.lua into run/; state stays in run/. Does nothing if it already runs.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
mkdir -p "$run/data" "$run/certs"
sed "s#@RUN@#$run#g" "$here/prosody.cfg.lua" > "$run/prosody.cfg.lua"

if [ -f "$run/prosody.pid" ] && kill -0 "$(cat "$run/prosody.pid")" 2>/dev/null; then
  echo "prosody already running, pid $(cat "$run/prosody.pid")"
  exit 0
fi
prosody --config "$run/prosody.cfg.lua" -D
for i in $(seq 1 100); do
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
    echo "prosody up, pid $(cat "$run/prosody.pid" 2>/dev/null || echo '?')"
    exit 0
  fi
  sleep 0.1
done
echo "prosody did not open 127.0.0.1:5222" >&2
cat "$run/prosody.err" "$run/prosody.log" >&2 || true
exit 1
