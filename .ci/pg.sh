#!/usr/bin/env bash
# Installs (when missing) and starts PostgreSQL, then creates the host database "pos" from config/esquema_pos.sql
# and the user the sample config files name (pos / pos).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v pg_ctlcluster >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
fi
version=$(ls /etc/postgresql | sort -n | tail -1)
[ -d "/etc/postgresql/$version/main" ] || pg_createcluster "$version" main
pg_ctlcluster "$version" main start 2>/dev/null || true
for i in $(seq 1 30); do su postgres -c "psql -qtAc 'select 1'" >/dev/null 2>&1 && break; sleep 1; done
su postgres -c "psql -qtAc \"select 1 from pg_roles where rolname='pos'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"create user pos with password 'pos' superuser\""
for base in "$@"; do
  su postgres -c "dropdb --if-exists --force $base" && su postgres -c "createdb -O pos $base"
  PGPASSWORD=pos psql -q -h localhost -U pos -d "$base" -v ON_ERROR_STOP=1 -f config/esquema_pos.sql
done
