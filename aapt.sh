#!/bin/bash
# Makes R.java and the resource APK with Debian's aapt (the AARs' resources as overlays),
# and tells Robolectric where they are. Called by the pom: aapt.sh AAR_DIR R_DIR TARGET_DIR
set -e
aars=$1 rdir=$2 target=$3 here=$(pwd)
overlays=() pkgs=(com.galveto.inviand)
for d in "$aars"/*/; do
  [ -d "$d/res" ] && overlays+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$rdir" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$rdir" -F "$target/resources.ap_"
find "$rdir" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$here/src/main/assets
android_custom_package=com.galveto.key
PROPS
