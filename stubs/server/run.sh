#!/usr/bin/env bash
# Starts the hhpartner stand-in server (PubNub + backend + zones + phone verification) on
# 127.0.0.1:18080. It compiles stubs/server/*.java with javac into target/stand-in-server when
# needed, against the gson jar of the project's class path (target/cp.txt, made by Maven when
# missing).
# Usage: bash stubs/server/run.sh [--seed FILE] [--port N] [--zones FILE]
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
cd "$root"
if [ ! -f target/cp.txt ]; then
    mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null 2>&1 \
        || { echo "run.sh: mvn dependency:build-classpath failed" >&2; exit 1; }
fi
gson="$(tr ':' '\n' < target/cp.txt | grep -E '/gson-[0-9.]+\.jar$' | head -n 1)"
out=target/stand-in-server
stamp="$out/.built"
if [ ! -f "$stamp" ] || [ -n "$(find "$here" -name '*.java' -newer "$stamp")" ]; then
    mkdir -p "$out"
    javac -nowarn -encoding UTF-8 -cp "$gson" -d "$out" "$here"/*.java
    touch "$stamp"
fi
exec java --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED -cp "$out:$gson" StandInServer \
    --seed "$here/seed.json" --zones "$here/zones.geojson" "$@"
