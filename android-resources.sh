#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources) with two lists of AAR paths: the app's, then the
# tests'. Unpacks each AAR into target/aars (or target/test-aars), puts their classes on the class
# paths and runs Debian's aapt over the app's res and theirs: R.java for com.belmenia and the
# libraries, and target/resources.ap_, the resource package Robolectric loads.
set -euo pipefail
app_aars=$1 test_aars=$2
unpack() { # $1 folder, $2 classes folder, rest: AARs
  local dir=$1 classes=$2 aar name; shift 2
  for aar in "$@"; do
    name=$(basename "$(dirname "$(dirname "$aar")")")-$(basename "$(dirname "$aar")")
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")").$name
    mkdir -p "$dir/$name"
    unzip -o -q "$aar" -d "$dir/$name"
    for jar in "$dir/$name"/classes.jar "$dir/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -o -q "$jar" -d "$classes"
    done
  done
  return 0
}
unpack target/aars target/classes $app_aars
unpack target/test-aars target/test-classes $test_aars

res=() packages=()
for dir in target/aars/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/aapt --extra-packages "$extra" -F target/resources.ap_
