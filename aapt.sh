#!/usr/bin/env bash
# Android's resource step for Maven: puts each aar's classes into target/classes, links src/main/res with every
# aar's res/ against Debian's framework-res.apk into the resource apk that Robolectric loads, and writes R for the
# app, for com.brilezo.lib and for each library package that has resources.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=com.brilezo.lib
for file in $out/aar/*.aar; do
    aar=${file%.aar}/
    unzip -qo "$file" -d "$aar"
    unzip -qo "$aar/classes.jar" -d $out/classes
    for jar in "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes
    done
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
        res+=(-S "$aar/res")
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
    -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=talritra.video.locker.hide.vault
PROPS
