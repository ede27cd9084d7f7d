#!/bin/sh
# Builds the game and starts it in MicroEmulator's window (176x200 screen).
# The emulator's home (record stores: saved game, flags) stays in .phone/ between starts.
set -e
cd "$(dirname "$0")"
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
mvn -q -B compile
mkdir -p .phone
exec java -Duser.home="$PWD/.phone" -cp "$(cat target/cp.txt):target/classes" org.microemu.app.Main \
    --appclassloader system --resizableDevice 176 200 current.RPGMIDlet --propertiesjad game.jad "$@"
