#!/usr/bin/env bash
# Prepares this machine for the server and its tests: MariaDB with the config DB loaded, sqlite3,
# and the data folder where XciConfig keeps core.db and uc.db (install layout), seeded by the
# admin GUI stand-in (stubs/admin-seed.sql) before the first start.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mvn >/dev/null || ! command -v mariadbd >/dev/null || ! command -v sqlite3 >/dev/null; then
  apt-get update
  apt-get install -y maven mariadb-server sqlite3
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql
  for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb < src/main/resources/sql/configdb.sql

# The folder is the one XciConfig.getCoreDBConnection names for this OS.
vendor=$(sed -n 's/.*fileSep + "opt" + fileSep + "\([a-z]*\)".*/\1/p' src/main/java/cgn/xci/core/XciController/XciConfig.java | head -1)
DATA_DIR=/opt/$vendor/CSTA/data
mkdir -p "$DATA_DIR"
[ -f "$DATA_DIR/core.db" ] || sqlite3 "$DATA_DIR/core.db" < stubs/admin-seed.sql
echo "$DATA_DIR"
