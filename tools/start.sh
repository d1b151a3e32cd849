#!/usr/bin/env bash
# The start command: builds the app, starts the bank server replacement, launches the app's launcher activity under
# Robolectric (the stand-in for a device) and leaves a screenshot of it in target/login-screen.png; the server stops after.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dscreenshot="$PWD/target/login-screen.png"
grep -h "Started\|SMS from" target/surefire-reports/com.valdelix.testing.Launcher-output.txt || true
