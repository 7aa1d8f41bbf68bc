#!/usr/bin/env bash
# Android half of the Maven build (run by exec-maven-plugin in generate-sources, from the module dir):
#  1. unzips each runtime AAR into target/aars/<group>.<artifact>, and its classes.jar and libs/*.jar
#     into target/classes; the extracted files are remembered and removed on the next run;
#  2. unzips the test-only AARs' classes (androidx.test monitor, espresso-idling-resource, which
#     Robolectric needs) into target/test-aar-classes, which surefire adds to the test class path;
#  3. runs aapt once over src/main/res and the AARs' res: R.java for the app, its own R packages and
#     every AAR whose classes use their own R -> target/generated-sources/r; resources -> target/resources.ap_.
# Usage: scripts/prepare-android.sh [runtime-aar-list] [test-aar-list]  (files written by dependency:list)
set -euo pipefail

MAIN_LIST=${1:-target/aars-main.txt}
TEST_LIST=${2:-target/aars-test.txt}
T=target
AARS=$T/aars
CLASSES=$T/classes
TEST_CLASSES=$T/test-aar-classes
R_OUT=$T/generated-sources/r
RECORD=$PWD/$T/aar-extracted-files.txt
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OWN_R_PACKAGES=(app.recordtv.library com.drarafen.library)
NEVER_R=com.lanviza.sdk   # has a hand-written R.java with fixed ids
SKIP='^META-INF/(MANIFEST\.MF|[^/]*\.(SF|RSA|DSA))$'   # jar entries not copied into target/classes

[ -f "$MANIFEST" ] || { echo "prepare-android: $MANIFEST is missing" >&2; exit 1; }
command -v aapt >/dev/null || { echo "prepare-android: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }

# "   group:artifact:aar:version:scope:/abs/path.aar" -> "group.artifact /abs/path.aar"
aars() { [ -f "$1" ] && sed -nE 's#^ *([^: ]+):([^: ]+):aar:.*:(/[^ ]+\.aar).*$#\1.\2 \3#p' "$1" || true; }

# Unzip the jars of an unpacked AAR into $2 (skipping manifests and signatures), listing the files in $3.
unjar() {
  local dir=$1 dest=$2 record=$3 jar
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$dest"
    unzip -Z1 "$jar" | grep -v '/$' | grep -vE "$SKIP" >>"$record" || true
  done
  (cd "$dest" && find META-INF -maxdepth 1 -type f 2>/dev/null | grep -E "$SKIP" | xargs -r rm -f) || true
}

# 1. Forget the previous run's AAR files.
if [ -f "$RECORD" ]; then
  (cd "$CLASSES" 2>/dev/null && xargs -d '\n' rm -f <"$RECORD") || true
  find "$CLASSES" -mindepth 1 -type d -empty -delete 2>/dev/null || true
  rm -f "$RECORD"
fi
rm -rf "$AARS" "$TEST_CLASSES" "$T/aapt-r"
mkdir -p "$AARS" "$CLASSES" "$TEST_CLASSES" "$R_OUT"
: >"$RECORD.new"

res_args=(); [ -d src/main/res ] && res_args+=(-S src/main/res)
extra=("${OWN_R_PACKAGES[@]}")
assets=$T/merged-assets; rm -rf "$assets"; mkdir -p "$assets"
while read -r name aar; do
  dir=$AARS/$name
  unzip -qo "$aar" -d "$dir"
  unjar "$dir" "$CLASSES" "$RECORD.new"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
  pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  uses=0   # grep -c reads all: with -q, unzip's broken pipe would fail the pipeline (pipefail)
  [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && uses=$(unzip -p "$dir/classes.jar" | grep -acF "${pkg//.//}/R\$" || true)
  if [ "$uses" -gt 0 ]; then extra+=("$pkg"); fi
done < <(aars "$MAIN_LIST")
mv "$RECORD.new" "$RECORD"

# 2. Test-only AARs.
while read -r name aar; do
  mkdir -p "$AARS/test"; unzip -qo "$aar" -d "$AARS/test/$name"
  unjar "$AARS/test/$name" "$TEST_CLASSES" /dev/null
done < <(aars "$TEST_LIST")

# 3. aapt: R.java and resources.ap_.
[ -d src/main/assets ] && cp -r src/main/assets/. "$assets/"
asset_args=(); [ -n "$(ls -A "$assets")" ] && asset_args=(-A "$assets")
app_pkg=$(grep -oE 'package="[^"]+"' "$MANIFEST" | head -1 | cut -d'"' -f2)
extra_list=$(printf '%s\n' "${extra[@]}" | grep -vxF -e "$NEVER_R" -e "$app_pkg" | sort -u | paste -sd:)
echo "prepare-android: R packages: $app_pkg:$extra_list"
mkdir -p "$T/aapt-r"
aapt package -f -m --auto-add-overlay --no-crunch -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" -J "$T/aapt-r" --extra-packages "$extra_list" -F "$T/resources.ap_"

# Copy only changed R files, so an unchanged R does not force javac to recompile everything.
(cd "$T/aapt-r" && find . -name '*.java') | while read -r f; do
  cmp -s "$T/aapt-r/$f" "$R_OUT/$f" || { mkdir -p "$(dirname "$R_OUT/$f")"; cp "$T/aapt-r/$f" "$R_OUT/$f"; }
done
(cd "$R_OUT" && find . -name '*.java') | while read -r f; do [ -f "$T/aapt-r/$f" ] || rm -f "$R_OUT/$f"; done
rm -rf "$T/aapt-r"
