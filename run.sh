#!/usr/bin/env bash
# Starts the console host (stubs/) with the mod on its classpath, in the game directory $1 (default ./run).
# Build first with: mvn -B -q install -DskipTests   (or the README's build-and-test command)
here=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$here/mod/target/classes:$here/stubs/target/classes:$here/stubs/target/lib/*" ${JAVA_OPTS:-} standin.ConsoleHost "${1:-run}"
