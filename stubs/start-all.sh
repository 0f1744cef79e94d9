#!/usr/bin/env bash
# Starts the server with what it needs: MariaDB and the seeded database (stubs/setup.sh), the
# UC, application and PBX stand-ins in the background, then the server in the foreground.
# Ctrl-C stops the server and the stand-ins. Act as a phone by appending commands to
# logs/pbx.cmd (echo "app 100" >> logs/pbx.cmd) and read what the phones show in logs/pbx.log.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/setup.sh
[ -f target/xci-core.jar ] || mvn -B -q package -DskipTests
mkdir -p logs
CP=target/xci-core.jar
java -cp $CP stub.UcStandIn 4710 > logs/uc.log 2>&1 &
UC=$!
java -cp $CP stub.AppStandIn 8090 > logs/app.log 2>&1 &
APP=$!
: > logs/pbx.cmd
tail -f logs/pbx.cmd | java -cp $CP stub.PbxStandIn 1040 > logs/pbx.log 2>&1 &
PBX=$!
trap 'kill $UC $APP $PBX 2>/dev/null; pkill -f "tail -f logs/pbx.cmd" 2>/dev/null' EXIT
sleep 3
java -jar $CP
