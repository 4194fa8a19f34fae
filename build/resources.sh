#!/usr/bin/env bash
# Build step (Maven's generate-sources; $1 is the build directory, target by default):
# unpacks the AARs that Maven copied to target/aar,
# puts their classes in target/classes, and runs Debian's aapt over src/main/res and the AARs' res.
# Out: R classes in target/generated-sources/r, target/resources.ap_, and the
# test_config.properties through which Robolectric loads them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
out=${1:-$base/target}
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=()
for aar in $(find "$out/aar" -name '*.aar' | sort); do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # The first commit keeps its own me.dm7.barcodescanner.zxing.R.
    [ "$pkg" = me.dm7.barcodescanner.zxing ] || pkgs+=("$pkg")
  fi
done
rm -rf "$out/generated-sources/r"/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
EOF
