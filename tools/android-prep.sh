#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Called by exec-maven-plugin in generate-sources.
#  1. unpack every AAR copied by maven-dependency-plugin into target/aar/{main,test}/ :
#     classes.jar (+ libs/*.jar) -> target/classes (main) or target/aar-test-classes (test; surefire adds it),
#     res/ + AndroidManifest.xml + R.txt kept in target/aars/<name>/
#  2. aapt v1: link src/main/res + every AAR res dir against API 29 framework-res.apk,
#     write R.java for the app and every library package that has an R (non-empty R.txt),
#     and the binary resources apk target/resources.ap_
#  3. write com/android/tools/test_config.properties for Robolectric's binary resource mode.
set -euo pipefail
BASE="$(cd "${1:?project dir}" && pwd)"
APP_PACKAGE="${2:?app package}"
JAR="${3:?java.home}/bin/jar"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
T="$BASE/target"
AAPT="$(command -v aapt || true)"
if [ -z "$AAPT" ] || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prep: aapt/framework-res missing, running tools/setup.sh (apt-get)" >&2
  bash "$BASE/tools/setup.sh"
  AAPT="$(command -v aapt)"
fi

rm -rf "$T/aars" "$T/generated-sources/aapt" "$T/aar-test-classes"
mkdir -p "$T/aars" "$T/classes" "$T/aar-test-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

unpack() { # $1 = aar file, $2 = classes dest
  local aar="$1" dest="$2" name d
  name="$(basename "$aar" .aar)"
  d="$T/aars/$name"
  mkdir -p "$d"
  (cd "$d" && "$JAR" xf "$aar")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$dest" && "$JAR" xf "$j")
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
}

for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
if compgen -G "$T/aar/test/*.aar" >/dev/null; then
  for aar in "$T"/aar/test/*.aar; do unpack "$aar" "$T/aar-test-classes"; done
fi

# Resource dirs: app first (wins), then libraries (alphabetical, deterministic).
RES_ARGS=(-S "$BASE/src/main/res")
EXTRA=()
for aar in "$T"/aar/main/*.aar; do
  d="$T/aars/$(basename "$aar" .aar)"
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && EXTRA+=("$pkg")
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA_JOINED="$(IFS=:; echo "${EXTRA[*]}")"

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/aapt" \
  --extra-packages "$EXTRA_JOINED" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-prep: $(ls "$T"/aar/main/*.aar | wc -l) AARs, R for $APP_PACKAGE + ${#EXTRA[@]} library packages, $T/resources.ap_"

# 4. the sources kotlinc compiles: everything under src/main/java and R.java, less the files listed in
#    tools/pending-sources.txt (files that do not compile yet; ALL_SOURCES=1 ignores the list)
PENDING="$BASE/tools/pending-sources.txt"
{ find "$BASE/src/main/java" "$T/generated-sources/aapt" -name '*.kt' -o -name '*.java' | sort |
  if [ -f "$PENDING" ] && [ -z "${ALL_SOURCES:-}" ]; then grep -v -x -F -f <(sed "s#^#$BASE/#" "$PENDING" | grep -v "^$BASE/$"); else cat; fi
} > "$T/kotlin-sources.txt"
echo "android-prep: $(wc -l < "$T/kotlin-sources.txt") source files for kotlinc"
