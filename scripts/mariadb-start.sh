#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it on this machine and
# creates the database and user that the tests of type mysql read (MYSQL_* variables, same defaults).
set -euo pipefail
database=${MYSQL_DATABASE:-beldelia_test}
user=${MYSQL_USER:-beldelia}
password=${MYSQL_PASSWORD:-beldelia}
if [ ! -x /etc/init.d/mariadb ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
/etc/init.d/mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$database\`;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
GRANT ALL ON \`$database\`.* TO '$user'@'localhost';"
