#!/usr/bin/env bash
# Android resource step for a Maven (no Gradle, no Android SDK) build.
# Called by maven-antrun-plugin in the generate-sources phase (see pom.xml).
#
#  1. unzips every AAR listed (in Maven's dependency order) by
#     dependency:build-classpath into target/aar/<n>-<name>/
#  2. unzips each main AAR's classes.jar (and libs/*.jar) into target/aar/classes,
#     each test-only AAR's into target/aar/test-classes; the pom puts these two
#     folders on kotlinc's and surefire's class paths. (Not into target/classes:
#     kotlinc does not resolve nested classes, e.g. TaskStackBuilder.SupportParentable,
#     from class files that sit in its own output folder.)
#  3. runs Debian's aapt (v1) once over the app's res (normalised copy) + every
#     main AAR's res (app first = highest priority, then Maven's dependency order):
#       target/generated-sources/aapt/<app package>/R.java   (kotlinc + javac)
#       target/aar/R.txt                                     (all final ids)
#       target/resources.ap_                                 (binary resources, for Robolectric)
#  4. writes target/generated-sources/aapt-libs/<lib package>/R.java (javac only) for
#     every AAR that has resources: its own R.txt symbols with the final ids
#
# Arguments: BASEDIR BUILD_DIR APP_PACKAGE AAPT FRAMEWORK_RES_APK
set -euo pipefail

base=$1 build=$2 app_pkg=$3 aapt=$4 framework=$5
here=$(cd "$(dirname "$0")" && pwd)

manifest=$base/src/main/AndroidManifest.xml
app_res=$base/src/main/res
assets=$base/src/main/assets
aar_root=$build/aar
gen=$build/generated-sources/aapt            # the app's R.java: for kotlinc and javac
gen_libs=$build/generated-sources/aapt-libs  # the libraries' R.java: for javac only
classes=$build/aar/classes
test_classes=$build/aar/test-classes
apk=$build/resources.ap_

command -v "$aapt" >/dev/null 2>&1 || {
  echo "android-resources.sh: '$aapt' not found; install it: apt-get install -y aapt android-framework-res" >&2
  exit 1; }
[ -f "$framework" ] || {
  echo "android-resources.sh: $framework missing; install it: apt-get install -y android-framework-res" >&2
  exit 1; }
command -v unzip >/dev/null 2>&1 || { echo "android-resources.sh: unzip missing (apt-get install -y unzip)" >&2; exit 1; }

rm -rf "$aar_root/x" "$classes" "$test_classes" "$gen" "$gen_libs"
mkdir -p "$aar_root/x" "$gen" "$gen_libs" "$classes" "$test_classes"

# aapt v1 is stricter than the aapt2 that built today's AARs (and that people write for):
#  - the <id name="x"/> tag: same as <item type="id" name="x"/>
#  - format="..." on a framework attr (<attr name="android:translationX" format="dimension"/>)
#    inside a declare-styleable: drop it, the framework defines the attr already
#  - forward references to ids (layout_constraintEnd_toStartOf="@id/later"): make them "@+id/"
normalize_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
}

# the app's own res: normalised copy
rm -rf "$aar_root/app-res"
if [ -d "$app_res" ]; then cp -r "$app_res" "$aar_root/app-res"; else mkdir -p "$aar_root/app-res"; fi
normalize_res "$aar_root/app-res"
res_args=(-S "$aar_root/app-res")
lib_rtxt=()   # "package R.txt-path" of every main AAR that has resources
n=0

# read a ':'-separated list written by dependency:build-classpath (may be absent/empty)
# (the file has no final newline: add one, or `read` would drop the last AAR)
aar_list() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

unpack() {   # $1 = aar file, $2 = where its classes go, $3 = main|test
  local aar=$1 dest=$2 kind=$3 name dir pkg j
  n=$((n + 1))
  name=$(basename "$aar" .aar)
  dir=$aar_root/x/$(printf '%03d' "$n")-$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest"
  done
  rm -f "$dest/module-info.class"
  [ "$kind" = main ] || return 0
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    normalize_res "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  # the library's classes use <package>.R only if it has resources (non-empty R.txt)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && lib_rtxt+=("$pkg $dir/R.txt")
  fi
}

while read -r aar; do unpack "$aar" "$classes" main; done < <(aar_list "$aar_root/main.txt")
while read -r aar; do unpack "$aar" "$test_classes" test; done < <(aar_list "$aar_root/test.txt")

asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")

echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R classes for $app_pkg and ${#lib_rtxt[@]} libraries"
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  --output-text-symbols "$aar_root" \
  -F "$apk"

# one R class per library package, with the library's symbols and the app's final ids
# (instead of aapt's --extra-packages, which copies the whole, huge app R into every package)
printf '%s\n' "${lib_rtxt[@]:-}" | sed '/^$/d' | sort -u -k1,1 | cut -d' ' -f1 | while read -r pkg; do
  files=$(printf '%s\n' "${lib_rtxt[@]}" | awk -v p="$pkg" '$1 == p { print $2 }')
  mkdir -p "$gen_libs/${pkg//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" -f "$here/library-r.awk" "$aar_root/R.txt" $files > "$gen_libs/${pkg//.//}/R.java"
done
