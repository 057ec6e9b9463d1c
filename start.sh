#!/usr/bin/env bash
# Builds the mod with the stand-ins and starts the stand-in game: ./start.sh [game folder] [--server]
set -e
cd "$(dirname "$0")"
[ -n "${JAVA_HOME:-}" ] || export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec "$JAVA_HOME/bin/java" -cp "target/classes:$(cat target/classpath.txt)" standin.Start "$@"
