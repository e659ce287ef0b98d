#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator as a 240x320 device.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --resizableDevice 240 320 st.STA --propertiesjad game.jad
