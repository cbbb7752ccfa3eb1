#!/usr/bin/env bash
# Starts the app as the launcher does, under Robolectric, against the replacement link and update
# site: prints the home screen's texts and writes target/home.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q compile
site=$(bash stubs/site/start.sh)
trap 'kill $site 2>/dev/null' EXIT
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
