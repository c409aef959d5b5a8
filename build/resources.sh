#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class path and compiles the app's resources with aapt,
# generating R for the app and every library package, and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
gen="$target/generated-sources/aapt"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-res" "$gen"

res_args=() packages=(com.mitavik.mobile.lingvo com.mitavik.mobile.rtr com.mitavik.mobile.push
  com.mitavik.mobile.qcar com.slidingmenu.lib)
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$target/aar-res/$name"
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$target/classes"
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res_args+=(-S "$out/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.mitavik.mobile.lingvo.market
PROPS
