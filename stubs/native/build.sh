#!/bin/sh
# Builds the native stand-ins (stubs/native/*.c) into $2, a folder on java.library.path for tests and the start.
# Every library name in libs.txt gets a .so; lib<name>.c, where present, holds that library's JNI methods.
# usage: build.sh <java.home> <outdir>
set -eu
JH="${1:-}"; OUT="$2"; SRC="$(dirname "$0")"
for cand in "$JH" "${JAVA_HOME:-}" "$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"; do
  if [ -n "$cand" ] && [ -f "$cand/include/jni.h" ]; then JDK="$cand"; break; fi
done
[ -n "${JDK:-}" ] || { echo "no JDK include/jni.h found" >&2; exit 1; }
mkdir -p "$OUT"
CFLAGS="-shared -fPIC -O2 -I$JDK/include -I$JDK/include/linux"
while read -r name; do
  case "$name" in ''|'#'*) continue;; esac
  if [ -f "$SRC/lib$name.c" ]; then c="$SRC/lib$name.c"; else c="$SRC/stub.c"; fi
  gcc $CFLAGS -o "$OUT/lib$name.so" "$c"
done < "$SRC/libs.txt"
