#!/usr/bin/env bash
# Starts the app here: the MQTT broker (mosquitto), then Robolectric launching the app's
# launcher screen with its stand-ins (stubs/run/java/standin/AppStart.java).
set -euo pipefail
cd "$(dirname "$0")"
pgrep -x mosquitto >/dev/null || mosquitto -c build/mosquitto.conf -d
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dgraphics.mode=$mode
