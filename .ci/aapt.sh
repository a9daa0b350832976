#!/bin/bash
# Build step (called by pom.xml at generate-sources): unpacks the AARs, compiles
# src/main/res with aapt into target/resources.ap_, makes dmax.dialog's R and
# writes the config that Robolectric reads.
set -e
T="$1"; AAPT="${2:-aapt}"; FW="${3:-/usr/share/android-framework-res/framework-res.apk}"
B="$(cd "$(dirname "$0")/.." && pwd)"
bash "$B/.ci/public.sh"
mkdir -p "$T/classes" "$T/generated-sources/aapt/dmax/dialog" "$T/aapt-r" "$T/test-classes/com/android/tools"
for a in photoview spots-dialog monitor; do
  rm -rf "$T/aar/$a"; mkdir -p "$T/aar/$a"
  (cd "$T/aar/$a" && unzip -q -o "../$a.aar" && unzip -q -o classes.jar -d "$T/classes")
done
"$AAPT" package -f -m -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" -S "$T/aar/spots-dialog/res" \
  --auto-add-overlay -I "$FW" -F "$T/resources.ap_" -J "$T/aapt-r" \
  --custom-package com.mobile.jfeye --extra-packages dmax.dialog
cp "$T/aapt-r/dmax/dialog/R.java" "$T/generated-sources/aapt/dmax/dialog/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.mobile.jfeye
P
