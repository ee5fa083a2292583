#!/bin/bash
# The example command: builds the app, then runs the example of the library calls that no screen makes
# (stubs.start.Example) under Robolectric with the stand-ins; the pad's new name is given (see README.md).
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath >&2 < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true \
  -Djava.library.path=target/native -cp "target/test-classes:target/classes:$(cat target/start.classpath)" \
  stubs.start.Example "$@"
