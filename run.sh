#!/usr/bin/env bash
# Starts the app under Robolectric from its launcher and plays the lines of FILE (or of standard
# input) against it.   Usage: ./run.sh [--debug] [FILE]
set -euo pipefail
cd "$(dirname "$0")"
debug=false
if [ "${1:-}" = "--debug" ]; then debug=true; shift; fi
script=$(mktemp)
trap 'rm -f "$script"' EXIT
if [ -n "${1:-}" ]; then cp "$1" "$script"; elif [ ! -t 0 ]; then cat > "$script"; fi
mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Ddebug=$debug -Dscript="$script" \
  -Dgoogle.signin="${GOOGLE_SIGNIN:-user@example.test|Test|User}" 2>&1 \
  | grep -v 'Robolectric\] WARN' | sed 's/\x1b\[0m//g' | grep -v '^$'
