#!/usr/bin/env bash
# Starts the servers the program talks to on this machine, where they are down.
# Usage: bin/services.sh start
set -euo pipefail
cd "$(dirname "$0")/.."

start() {
  if ! pg_isready -q -h 127.0.0.1 -p 5432; then
    pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start
  fi
  for i in $(seq 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
  psql -h 127.0.0.1 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='toro'" | grep -q 1 \
    || psql -h 127.0.0.1 -U postgres -c "CREATE DATABASE toro"
}

case "${1:-start}" in
  start) start ;;
  *) echo "usage: $0 start" >&2; exit 2 ;;
esac
