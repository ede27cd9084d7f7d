#!/bin/sh
# Builds the game and starts it in MicroEmulator's window (176x200 screen).
set -e
cd "$(dirname "$0")"
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
mvn -q -B compile
HOME_DIR=$(mktemp -d)
exec java -Duser.home="$HOME_DIR" -cp "$(cat target/cp.txt):target/classes" org.microemu.app.Main \
    --appclassloader system --resizableDevice 176 200 current.RPGMIDlet --propertiesjad game.jad "$@"
