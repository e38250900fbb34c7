#!/usr/bin/env bash
# Run by the pom in generate-sources (exec-maven-plugin). Needs: aapt, framework-res.apk, unzip
# (scripts/install-apt.sh). Input: the AARs that maven-dependency-plugin copied to target/aar/{main,test}.
#  1. unpacks every AAR; its classes.jar (+ libs/*.jar) goes into target/classes (main AARs: compile and
#     test class path) or target/test-classes (test-only AARs such as androidx.test:monitor);
#  2. one aapt call over the app's res/ plus every main AAR's res/ -> R.java for the app package and
#     for every AAR package (same ids), and target/resources.ap_ (resources.arsc + compiled XML +
#     assets) that Robolectric loads through test_config.properties.
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
GEN=${3:?directory for R.java}
APK=${4:?resource apk (.ap_) to write}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets

command -v "$AAPT" >/dev/null || { echo "aapt not found: run scripts/install-apt.sh" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: run scripts/install-apt.sh" >&2; exit 1; }

unpack_all() { # $1 = dir holding *.aar, $2 = where their classes go
  local aar dir jar
  mkdir -p "$2"
  shopt -s nullglob
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if unzip -Z1 "$jar" | grep -q '^META-INF/'; then
        unzip -qq -o "$jar" -d "$2" -x 'META-INF/*'
      else
        unzip -qq -o "$jar" -d "$2"
      fi
    done
  done
  shopt -u nullglob
}
unpack_all "$TARGET/aar/main" "$TARGET/classes"
unpack_all "$TARGET/aar/test" "$TARGET/test-classes"

args=(package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -S "$RES")
pkgs=()
for aar in $(ls "$TARGET"/aar/main/*.aar | sort); do
  dir=${aar%.aar}
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
[ -d "$ASSETS" ] && args+=(-A "$ASSETS")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
args+=(-I "$FRAMEWORK_RES" --extra-packages "$extra" -J "$GEN" -F "$APK")
rm -rf "$GEN" && mkdir -p "$GEN"
echo "$AAPT ${args[*]}" > "$TARGET/aapt-command.txt"
"$AAPT" "${args[@]}"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $(du -k "$APK" | cut -f1) KiB $APK"
