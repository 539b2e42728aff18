#!/bin/sh
# Loads a project's database with the mysql client:
#   sh tc_blank.sh <ip> <port> <user> [<password>] <database> <sql file>
# The program passes an empty password as no argument at all, so five arguments mean "no password".
if [ $# -ge 6 ]; then PW="-p$4"; DB=$5; SQL=$6; else PW=""; DB=$4; SQL=$5; fi
exec mysql -h"$1" -P"$2" -u"$3" $PW "$DB" < "$SQL"
