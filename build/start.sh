#!/usr/bin/env bash
# Starts one program under Robolectric with the stand-in servers: build/start.sh gamecenter | push
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/test-aar-classes:target/classes:$(cat target/start.classpath)" launcher.Start "${1:-gamecenter}"
