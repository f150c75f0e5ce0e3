#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that copy-dependencies put in target/aar, puts each AAR's classes
# into target/classes, and links the app's resources with every library's res through aapt, writing R.
set -euo pipefail
base=$1
target=$2
aar=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for f in "$aar"/*.aar "$aar"/*.apklib; do
  [ -e "$f" ] || continue
  dir=${f%.*}
  rm -rf "$dir"
  unzip -qo "$f" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
# The committed ui/Manifest.java stands for the class that aapt writes for a declared <permission>.
rm -f "$target/generated-sources/r/com/sg/drareto/ui/Manifest.java"
