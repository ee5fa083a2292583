#!/bin/bash
# The start command: builds the app, then runs it from its launcher under Robolectric, as a phone
# would, on commands typed on standard input (or read from the file given). See README.md.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath >&2 < /dev/null
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true \
  -Djava.library.path=target/native -cp "target/test-classes:target/classes:$(cat target/start.classpath)" \
  "${START_CLASS:-stubs.start.Start}" "$@"
