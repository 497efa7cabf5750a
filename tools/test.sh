#!/usr/bin/env bash
# Builds and runs the tests. Everything is fetched first; the tests then run offline in a network
# namespace that has only loopback (where this machine allows one), so they reach nothing but the
# stand-in server on 127.0.0.1.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 tools/deps.py prepare
mvn -B -q test -DskipTests
if unshare -n true 2>/dev/null; then
    unshare -n sh -c 'ip link set lo up && mvn -B -o test'
else
    mvn -B -o test
fi
