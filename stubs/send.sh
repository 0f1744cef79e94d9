#!/usr/bin/env bash
# Sends one line to the server's receiver on 127.0.0.1:3102 and prints the answer,
# as an admin GUI, application or call-info client would: stubs/send.sh 'cmd=<...>'
exec 3<>/dev/tcp/127.0.0.1/${PORT:-3102}
printf '%s\n' "$1" >&3
timeout "${WAIT:-10}" cat <&3
