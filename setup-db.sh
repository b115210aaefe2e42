#!/bin/bash
# Installs MariaDB when missing, starts it, creates the database and user of
# src/main/resources/db.properties and loads src/main/resources/schema.sql. Run as root.
set -e
cd "$(dirname "$0")/src/main/resources"
prop() { sed -n "s/^$1=//p" db.properties; }
db=$(prop url | sed 's|.*/||')
if ! command -v mariadbd >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS $db;
CREATE USER IF NOT EXISTS '$(prop user)'@'localhost' IDENTIFIED BY '$(prop password)';
GRANT ALL ON $db.* TO '$(prop user)'@'localhost';"
mariadb "$db" < schema.sql
