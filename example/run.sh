#!/usr/bin/env bash
# Builds the SDK and the example, then runs the example app under Robolectric against the server stand-in:
#   ./example/run.sh banner|splash|interstitial|native|reward <key> [click]
# It prints each listener callback ([example]), each request the stand-in receives ([stand-in]) and what the
# host does ([host]), and saves the screen to target/example-<kind>.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/example.cp
cp="target/classes:target/test-classes:$(cat target/example.cp)"
rm -rf target/example-classes
javac -q -nowarn -d target/example-classes -cp "$cp" example/java/com/seldeno/example/*.java 2>/dev/null \
  || javac -d target/example-classes -cp "$cp" example/java/com/seldeno/example/*.java
java -Drobolectric.usePreinstrumentedJars=false -cp "target/example-classes:$cp" com.seldeno.example.ExampleHost "$@"
