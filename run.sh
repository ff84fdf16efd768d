#!/bin/bash
# ./run.sh app      builds, then starts the app on the phone's stand-in; actions are read on standard input
# ./run.sh backend  builds, then starts the backend stand-in (REST and chat socket)
# JVM options (e.g. -Dkey.backend=...) go in JAVA_OPTS.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
case "$1" in
  app) exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED $JAVA_OPTS -cp "$cp" com.galveto.key.host.Launcher ;;
  backend) exec java $JAVA_OPTS -cp "$cp" com.galveto.backend.BackendServer "${@:2}" ;;
  *) echo "usage: ./run.sh app|backend" >&2; exit 2 ;;
esac
