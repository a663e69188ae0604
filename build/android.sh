#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path, makes R (the app's and each
# AAR's) and the resource table with Debian's aapt, and writes Robolectric's test config.
set -e
pkg=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        # Debian's aapt rejects <id name="x"/> in values files, and a format given again to a framework attribute
        if [ -d "$d/res" ]; then
            grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$d/res" | xargs -r sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g'
        fi
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes 
        for j in "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $t/classes 
        done
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
