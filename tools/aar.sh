#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar: their classes go into
# target/classes, their resources into one aapt run that makes R for the app and each library.
set -e
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/generated-sources/r $out/aar-unpacked
res=()
packages=()
for aar in $out/aar/*.aar; do
    dir=$out/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r --extra-packages "$extra" \
    -F $out/resources.ap_
mkdir -p $out/classes/com/android/tools
cat > $out/classes/com/android/tools/test_config.properties <<CONFIG
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=hotspot.hotspotvpn
CONFIG
