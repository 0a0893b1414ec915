#!/bin/bash
# Called by the pom: unpacks each AAR, puts its classes on the class path, compiles the app's and
# the AARs' resources with Debian's aapt (R classes and the resource package) and tells Robolectric
# where they are.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for file in $t/aar/*.aar; do
    aar=${file%.aar}/
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$aar"res ]; then res+=(-S "$aar"res); fi
    if [ -s "$aar"R.txt ]; then packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml)); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --custom-package com.solrovex.pixelmonmod4 --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.solrovex.pixelmonmod4
END
