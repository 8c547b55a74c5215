#!/usr/bin/env bash
# Copies src/main/java into <dest>, less the first-commit files named in sources-left-out.txt
# (one repo-relative path a line; '#' starts a comment). The build compiles <dest>.
# usage: select-sources.sh <basedir> <dest>
set -euo pipefail
BASEDIR=${1:?basedir}; DEST=${2:?dest}
LIST=$BASEDIR/sources-left-out.txt
rm -rf "$DEST"; mkdir -p "$DEST"
cd "$BASEDIR"
find src/main/java -type f \( -name '*.kt' -o -name '*.java' \) | sort \
  | grep -Fxv -f <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$LIST" | grep .) \
  | while IFS= read -r f; do
      mkdir -p "$DEST/$(dirname "${f#src/main/java/}")"
      ln "$f" "$DEST/${f#src/main/java/}" 2>/dev/null || cp "$f" "$DEST/${f#src/main/java/}"
    done
echo "select-sources: $(find "$DEST" -type f | wc -l) files in the build, $(sed -e 's/#.*//' "$LIST" | grep -c . || true) left out"
