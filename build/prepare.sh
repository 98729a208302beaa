#!/usr/bin/env bash
# Build step before compiling (run by Maven in generate-sources, argument: the build directory):
# puts the AARs' classes on the class path, makes R and the resource package with Debian's aapt,
# and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  if unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null; then
    unzip -q -o "$tmp/classes.jar" -d "$classes"
  fi
  rm -rf "$tmp"
done
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
# R is compiled here, so that the first commit's R.java can stay out of the compiler's sources
javac -nowarn -d "$classes" "$target/generated-sources/r/com/midalor/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.midalor
PROPS
