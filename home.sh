#!/bin/sh
# Starts the Home example: the home screen's and the launcher's part under Robolectric, reading
# commands on standard input. Its argument, the photo API's address (e.g. http://localhost:8080),
# is handed to the app as the resting.base setting. What Robolectric itself writes to standard
# error goes to target/home.log.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile </dev/null >&2
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
	-Dmdep.includeScope=test -Dmdep.outputFile=target/test.cp </dev/null >&2
exec java ${1:+-Dresting.base=$1} -Drobolectric.usePreinstrumentedJars=false \
	--add-opens java.base/java.io=ALL-UNNAMED \
	-cp "target/test-classes:target/classes:$(cat target/test.cp)" \
	org.junit.runner.JUnitCore com.belteza.instaWidgets.Home 2>target/home.log
