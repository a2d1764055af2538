#!/bin/sh
# Generate R.java (app package + extra packages) and the binary resource apk with Debian's aapt.
# usage: aapt.sh <basedir> <builddir>
set -eu
BASE="$1"; OUT="$2"
FW=/usr/share/android-framework-res/framework-res.apk   # Debian package: android-framework-res (API 29)
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
RES_ARGS="-S $BASE/src/main/res"
[ -d "$BASE/src/main/assets" ] && RES_ARGS="$RES_ARGS -A $BASE/src/main/assets"   # assets (e.g. the SDK's licence file name)
EXTRA=com.ixlefen.media:com.peldavo.nplayer.core:media.controller   # packages that get an R class with the same ids as the app's
# AARs expanded by aar.sh: compile their res/ too, and give each AAR package (with a non-empty R.txt) its R
for x in "$OUT"/aar-x/*; do
  [ -d "$x" ] || continue
  [ "${AAPT_NO_AAR:-0}" = 1 ] && break   # diagnostic: compile the app's res only
  n=$(basename "$x"); skip=
  # AARs whose res/ duplicates another AAR's (support-compat 28 vs androidx.core): listed in aar-res-skip.txt
  while read -r p; do case "$p" in ''|'#'*) ;; *) case "$n" in "$p"*) skip=1;; esac;; esac; done < "$BASE/src/main/scripts/aar-res-skip.txt"
  [ -d "$x/res" ] && [ -z "$skip" ] && RES_ARGS="$RES_ARGS -S $x/res"
  if [ -s "$x/R.txt" ] && [ -f "$x/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && EXTRA="$EXTRA:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  $RES_ARGS \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"
# alias the styleable index of the dropped android:lStar (see aar.sh) so library code still links
find "$OUT/generated-sources/r" -name R.java -exec \
  sed -i 's#^\([[:space:]]*public static \(final \)\{0,1\}int \)\([A-Za-z_]*\)_lStar[[:space:]]*=[[:space:]]*\([^;]*\);#&\n\1\3_android_lStar = \4;#' {} +
# resource holders of the player UI that stand for this app's R under other names (one class per R type)
APPR="$OUT/generated-sources/r/kr/co/soldera/soldera/R.java"
holder() { # <package> <class> <nested class of R>
  d="$OUT/generated-sources/r/$(echo "$1" | tr . /)"; mkdir -p "$d"
  { echo "package $1;"; echo "public final class $2 {"
    awk -v c="$3" '$0 ~ "^    public static final class " c " [{]" {f=1; next} f && /^    }/ {exit} f' "$APPR"
    echo "}"; } > "$d/$2.java"
}
for t in Id:id Layout:layout String:string Drawable:drawable Color:color Dimen:dimen; do
  holder lib.player.core "${t%%:*}Res" "${t#*:}"
done
for t in Id:id Layout:layout Color:color; do holder media.player.core "${t%%:*}Res" "${t#*:}"; done
holder app.ui.res Styleable styleable
