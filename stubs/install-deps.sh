#!/bin/sh
# One-time install of the Debian tools the build and tests need: aapt (v1), the API-29 framework-res.apk it links
# against, unzip, and prosody (the real XMPP server the chat talks to, run on loopback by the tests).
set -eu
if command -v aapt >/dev/null 2>&1 && command -v unzip >/dev/null 2>&1 && command -v prosody >/dev/null 2>&1 \
   && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
SUDO=""; [ "$(id -u)" -eq 0 ] || SUDO="sudo"
$SUDO apt-get update -q
$SUDO apt-get install -y -q --no-install-recommends aapt android-framework-res unzip prosody
