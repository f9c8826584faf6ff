#!/usr/bin/env bash
# Android resources and aar classes for a plain Maven build (run by exec-maven-plugin in generate-sources).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# Expects maven-dependency-plugin:copy-dependencies to have copied the .aar files into
# $2/aars/main (compile+runtime scope) and $2/aars/test (test scope). Produces:
#   $2/classes/...                      classes.jar (+ libs/*.jar) of every main aar
#   $2/test-classes/...                 classes.jar (+ libs/*.jar) of every test aar
#   $2/generated-sources/aapt/**/R.java R of the app and of every main aar package (same ids)
#   $2/aapt/resources.ap_               compiled manifest + resources.arsc + res/ (for Robolectric)
set -euo pipefail
BASE=$1; TARGET=$2
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/aapt
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "android-res.sh: needs Debian's aapt and framework-res: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT" "$TARGET/classes" "$TARGET/test-classes"

# 1. unzip each aar to aars/<scope>/<name>/, its classes -> output dirs (on Maven's classpaths)
extract() { # $1 = aars dir, $2 = destination
  local a d j
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}/
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    # aapt2-isms that Debian's aapt (v1) rejects in aar values:
    #  <id name="x"/>                          -> <item type="id" name="x"/>
    #  <attr format="f" name="android:x"/>     -> <attr name="android:x"/>  ("already been defined")
    [ -d "${d}res" ] && find "${d}res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr[^>]*name="android:/ s# format="[^"]*"##' {} +
  done
  return 0
}
extract "$TARGET/aars/main" "$TARGET/classes"
extract "$TARGET/aars/test" "$TARGET/test-classes"

# 2. stub apk adding the android attrs newer than API 29 (android:lStar, ...) with their real ids
aapt package -f -x -M "$BASE/tools/framework-stub/AndroidManifest.xml" \
  -S "$BASE/tools/framework-stub/res" -F "$OUT/framework-stub.apk"

# 3. app res first (wins), then every main aar's res; R for the app, the SDK and every aar package
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES=(-S "$BASE/src/main/res")
PKGS="com.zalvidor.wave512.thinclient"$'\n'
for d in "$TARGET"/aars/main/*/; do
  [ -d "$d" ] || continue
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && RES+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS="$PKGS$p"$'\n'
done
EXTRA=$(printf '%s' "$PKGS" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FW" -I "$OUT/framework-stub.apk" \
  "${RES[@]}" "${ASSETS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  2> >(grep -v -E 'entry count inconsistent|beyond type entryCount|Entry identifier 0x[0-9a-f]+ is larger|Package not found for resource #01' >&2)
echo "android-res.sh: $((${#RES[@]}/2)) res dirs; R.java for $APP_PKG${EXTRA:+:$EXTRA}" | cut -c1-160
