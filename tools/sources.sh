#!/usr/bin/env bash
# Runs at generate-sources: mirrors src/main/java into target/kotlin-src as links, leaving out the
# files that match the patterns given (the pom's exclusion list), since kotlin-maven-plugin has no
# excludes of its own.
set -euo pipefail
target=$1
shift
src=$(cd "$(dirname "$0")/../src/main/java" && pwd)
out=$target/kotlin-src
rm -rf "$out"
cd "$src"
find . -type f \( -name '*.kt' -o -name '*.java' \) | while read -r file; do
  for pattern in "$@"; do
    [[ $file == $pattern ]] && continue 2
  done
  mkdir -p "$out/$(dirname "$file")"
  ln -s "$src/$file" "$out/$file"
done
