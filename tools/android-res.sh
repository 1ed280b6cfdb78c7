#!/usr/bin/env bash
# Android resource + AAR step for a Maven build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aars/main (compile/runtime scope) and
# target/aars/test (test scope).
#   1. unpack every AAR to target/aar/<name>/ and fix its res for aapt 1
#   2. put each AAR's classes.jar (and libs/*.jar) content into
#      target/classes (main AARs) or target/test-classes (test AARs)
#   3. aapt package: app res + every AAR res -> target/resources.ap_ and
#      R.java for the app package and for every package whose code reads its R
#   4. write com/android/tools/test_config.properties for Robolectric
set -euo pipefail

BASEDIR=${1:-.}
cd "$BASEDIR"
BASEDIR=$(pwd)
T=$BASEDIR/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
FW_API=${ANDROID_FRAMEWORK_API:-29}   # API level of $FW (Debian's android-framework-res: Android 10)
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN=$T/generated-sources/r
APK=$T/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
: > "$T/aar/.list.$$"

# 1+2. unpack AARs (skipped when already unpacked from the same file)
for scope in main test; do
  if [ $scope = test ]; then dest=$T/test-classes; else dest=$T/classes; fi
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        # resource dirs for a newer platform than framework-res.apk (values-v31 ...) reference
        # android: resources aapt can't see (e.g. @android:color/system_neutral1_1000): drop them
        for q in "$dir"/res/*-v*; do
          [ -d "$q" ] || continue
          v=$(sed -nE 's/.*-v([0-9]+)$/\1/p' <<<"${q##*/}")
          if [ -n "$v" ] && [ "$v" -gt "$FW_API" ]; then rm -rf "$q"; fi
        done
        # aapt 1 rejects three things that aapt2-built AARs contain:
        #  <id name="x"/>                          -> <item type="id" name="x"/>
        #  <attr format=".." name="android:x"/> in a declare-styleable -> <attr name="android:x"/>
        #  <dimen name="x">30%</dimen>             -> <item type="dimen" format="fraction" ..>
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
          -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      fi
      touch "$dir/.unpacked"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    echo "$dir" >> "$T/aar/.list.$$"
  done
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/classes/module-info.class" \
      "$T/test-classes/META-INF/MANIFEST.MF" "$T/test-classes/module-info.class"

# 3. aapt
RES_ARGS=(-S "$APP_RES")
ID_SOURCES=("$APP_RES")
APP_PKG=$(manifest_package "$MANIFEST")
# the project's own other package whose code reads an R that aapt writes (utillib's R is a source file)
R_PKGS="$APP_PKG:com.draromex.xiangqilib"
declare -A SEEN=()
while read -r dir; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res"); ID_SOURCES+=("$dir/res")
  fi
  if [ -f "$dir/classes.jar" ]; then
    # packages whose R class the library code reads (e.g. androidx/appcompat/R$styleable)
    for p in $(unzip -p "$dir/classes.jar" '*.class' 2>/dev/null \
                 | LC_ALL=C grep -aoE '[a-z][A-Za-z0-9_/]*/R\$[a-z]+' \
                 | sed 's#/R\$.*##' | sort -u); do
      if [ "$p" = android ]; then continue; fi
      p=${p//\//.}
      if [ -n "${SEEN[$p]:-}" ]; then continue; fi
      SEEN[$p]=1
      if [ "$p" != "$APP_PKG" ]; then R_PKGS="$R_PKGS:$p"; fi
    done
  fi
done < <(sort -u "$T/aar/.list.$$")
rm -f "$T/aar/.list.$$"

# aapt 1 cannot forward-reference an id (@id/x before @+id/x in the same file, as
# aapt2-built layouts do): declare every @+id up front in a generated values file.
mkdir -p "$T/ids-res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${ID_SOURCES[@]}" 2>/dev/null | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/ids-res/values/ids.xml"
RES_ARGS+=(-S "$T/ids-res")

ASSET_ARGS=()
if [ -d "$APP_ASSETS" ]; then ASSET_ARGS=(-A "$APP_ASSETS"); fi

rm -rf "$GEN"; mkdir -p "$GEN"
# R package list: an --extra-packages entry equal to the app package makes a duplicate R.java
EXTRA=${R_PKGS#"$APP_PKG"}; EXTRA=${EXTRA#:}
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FW" -J "$GEN" -F "$APK" \
  ${EXTRA:+--extra-packages "$EXTRA"}

# 4. Robolectric build-system API file (4.18.1 reads only these three keys)
CFG=$T/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "android-res: $(tr ':' '\n' <<<"$R_PKGS" | wc -l) R packages, resources in $APK"
