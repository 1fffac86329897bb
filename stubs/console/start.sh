#!/bin/sh
# The console start: AndroidLauncher on the Robolectric host, driven by commands on standard input (console.Console).
# DEVICE=phone|tablet picks the screen size; PREFS_DIR names the app's preferences folder (one per player).
# Build first: mvn -q -B test-compile
cd "$(dirname "$0")/../.." || exit 1
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/console.cp >/dev/null || exit 1
SERVER_IP=127.0.0.1 exec java -Ddevice="${DEVICE:-phone}" -Drobolectric.usePreinstrumentedJars=false \
    -Djava.library.path=target/native -cp "target/test-classes:target/classes:$(cat target/console.cp):target/monitor/classes.jar" \
    console.Console
