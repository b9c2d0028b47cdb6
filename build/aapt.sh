#!/usr/bin/env bash
# Makes R.java for the app and every library AAR with resources, and the resource APK Robolectric reads;
# puts each AAR's classes on the class path by unpacking them into target/classes.
set -euo pipefail
target=$1 framework=$2
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() pkgs=()
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar")
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
