#!/bin/sh
# Expand AARs copied by maven-dependency-plugin (copy-dependencies, includeTypes=aar):
#   target/aar/main/*.aar -> classes into target/classes, res/ + manifest kept in target/aar-x/<name>/
#   target/aar/test/*.aar -> classes into target/test-classes
# usage: aar.sh <builddir> [java.home]
set -eu
T="$1"; JH="${2:-}"
JAR=jar
for cand in "$JH/bin/jar" "${JAVA_HOME:-/nonexistent}/bin/jar"; do [ -x "$cand" ] && { JAR="$cand"; break; }; done
expand() {  # expand <aar> <classes-dest> <subdir-prefix>
  aar="$1"; dest="$2"; name=$(basename "$aar" .aar); x="$T/aar-x/$3$name"
  rm -rf "$x"; mkdir -p "$x" "$dest"
  (cd "$x" && "$JAR" xf "$aar")
  for j in "$x/classes.jar" "$x"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && "$JAR" xf "$j")
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
  # aapt2-era AARs write <id name="x"/>; Debian's aapt (v1) only reads <item type="id" name="x"/>
  for v in "$x"/res/values*/*.xml; do
    [ -f "$v" ] || continue
    sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$v"
    # android:lStar (API 31) is unknown to Debian's framework-res.apk (API 29): drop it from styleables
    # (aapt.sh then aliases R.styleable.*_android_lStar to the library's own *_lStar index)
    sed -i '/<attr name="android:lStar"[[:space:]]*\/>/d' "$v"
  done
  return 0
}
for a in "$T"/aar/main/*.aar; do [ -f "$a" ] && expand "$(readlink -f "$a")" "$T/classes" ""; done
for a in "$T"/aar/test/*.aar; do [ -f "$a" ] && expand "$(readlink -f "$a")" "$T/test-classes" ../aar-x-test/; done
exit 0
