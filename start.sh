#!/usr/bin/env bash
# Starts the content server stand-in (stubs/server) on port 8080, then runs the app under
# Robolectric, its host here, through the StartApp example (see README.md).
set -eu
cd "$(dirname "$0")"
java stubs/server/ContentServer.java 8080 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for _ in $(seq 1 150); do
  (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null && break
  sleep 0.2
done
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
