#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server): makes sure the local PostgreSQL cluster runs and holds
# the role and database (with PostGIS) that parse-server uses, then runs the Node server in the
# foreground on 127.0.0.1:${PORT:-1337}. FRESH_DB=1 drops the database first (a clean state for CI).
set -euo pipefail
cd "$(dirname "$0")"

DB_NAME=${DB_NAME:-priratix}
DB_USER=${DB_USER:-parse}
DB_PASSWORD=${DB_PASSWORD:-parsepw}
export DATABASE_URI=${DATABASE_URI:-postgres://$DB_USER:$DB_PASSWORD@127.0.0.1:5432/$DB_NAME}

as_postgres() {
  if [ "$(id -un)" = postgres ]; then "$@"; else su postgres -c "$(printf '%q ' "$@")"; fi
}

PGV=$(ls /etc/postgresql | sort -V | tail -1)
if ! pg_lsclusters -h | awk -v v="$PGV" '$1==v && $2=="main" {print $4}' | grep -q online; then
  pg_ctlcluster --skip-systemctl-redirect "$PGV" main start
fi
for i in $(seq 1 50); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 0.2; done

as_postgres psql -v ON_ERROR_STOP=1 -qtAc "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'" | grep -q 1 \
  || as_postgres psql -v ON_ERROR_STOP=1 -qc "CREATE ROLE \"$DB_USER\" LOGIN PASSWORD '$DB_PASSWORD'"
if [ "${FRESH_DB:-0}" = 1 ]; then
  as_postgres dropdb --if-exists --force "$DB_NAME"
  rm -rf files
fi
as_postgres psql -v ON_ERROR_STOP=1 -qtAc "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'" | grep -q 1 \
  || as_postgres createdb -O "$DB_USER" "$DB_NAME"
as_postgres psql -v ON_ERROR_STOP=1 -qd "$DB_NAME" -c 'CREATE EXTENSION IF NOT EXISTS postgis'

exec node index.js
