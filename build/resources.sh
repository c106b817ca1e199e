#!/usr/bin/env bash
# Puts every unpacked AAR's classes into target/classes and has Debian's aapt write R (for the
# app, for com.draroza.zenfolio.core and for each library's package) and the resources apk that
# Robolectric reads. Called by the pom in generate-sources with the build directory.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
# Each AAR file is unpacked into a folder of its own name (two of them hold a runtime).
for f in "$target"/aar/*.aar "$target"/test-aar/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}
  if [ ! -f "$d/AndroidManifest.xml" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
done
res_args=()
packages=com.draroza.zenfolio.core
for aar in "$target"/aar/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
