#!/usr/bin/env bash
# Rewrites sources-left-out.txt: starts from every first-commit source in the build, compiles, and
# leaves out each file that the compiler names in an error, until the build compiles.
# usage: bash scripts/refresh-left-out.sh   (from the repo root; mvn's own arguments may follow, e.g. -o)
set -uo pipefail
cd "$(dirname "$0")/.."
HEAD_LINES='# First-commit sources not in the build yet: one repo-relative path a line.
# scripts/select-sources.sh leaves these out; every issue that brings files in deletes their lines.'
echo "$HEAD_LINES" > sources-left-out.txt
LOG=target/refresh-left-out.log
mkdir -p target
for i in $(seq 1 30); do
  if mvn -B -q compile "$@" > "$LOG" 2>&1; then echo "refresh-left-out: compiles after $i rounds"; break; fi
  bad=$(grep -oE '(file://)?[^ ]*/target/app-sources/[^:[]+' "$LOG" | sed -E 's|^(file://)?[^ ]*/target/app-sources/|src/main/java/|' | sort -u)
  if [ -z "$bad" ]; then echo "refresh-left-out: errors outside the first-commit files, see $LOG"; grep -m20 ERROR "$LOG"; exit 1; fi
  { grep -v '^#' sources-left-out.txt; echo "$bad"; } | grep . | sort -u > target/left-out.tmp
  { echo "$HEAD_LINES"; cat target/left-out.tmp; } > sources-left-out.txt
  echo "refresh-left-out: round $i, $(grep -vc '^#' sources-left-out.txt) left out"
done
