#!/usr/bin/env bash
# One command for a clean checkout: installs Debian's aapt if it is missing, then builds and tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q aapt
fi
exec mvn -B install "$@"
