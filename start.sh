#!/usr/bin/env bash
# Starts the app in its host here: the stand-in server (if nothing answers on 127.0.0.1:18080 yet),
# then the app under Robolectric from its launcher Activity (src/test/.../AppStart.java), which
# prints the screen that shows and writes a screenshot PNG.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"
