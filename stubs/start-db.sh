#!/usr/bin/env bash
# Stand-in for the Oracle server: starts this machine's PostgreSQL, creates the role and the
# database "framework" once and loads oracle.sql, the schema that the framework itself needs.
set -euo pipefail
cd "$(dirname "$0")"
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_ctlcluster "$version" main status >/dev/null 2>&1 || pg_ctlcluster --skip-systemctl-redirect "$version" main start
como_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAc "$1"; }
[ "$(como_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'framework'")" = 1 ] ||
	como_postgres "CREATE ROLE framework LOGIN PASSWORD 'framework'"
[ "$(como_postgres "SELECT 1 FROM pg_database WHERE datname = 'framework'")" = 1 ] ||
	como_postgres "CREATE DATABASE framework OWNER framework"
PGPASSWORD=framework psql -q -v ON_ERROR_STOP=1 -h localhost -U framework -d framework -f oracle.sql
