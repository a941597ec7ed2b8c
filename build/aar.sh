#!/usr/bin/env bash
# Run by Maven before compiling. The support libraries come as AARs, which Maven puts on no class
# path: their classes.jar is unpacked into target/classes (androidx.test's, which Robolectric
# brings, into target/test-classes), and their res/ is linked with the app's by Debian's aapt.
# aapt writes R for the app and for the libraries that read their own, and the resource package
# (with the manifest and the assets) that Robolectric loads through test_config.properties.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
for a in $t/aar/*.aar; do
    d=$t/aar/x/$(basename "$a" .aar)
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    case $d in */androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/app.apk --extra-packages \
    android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.nortadex.ramazanimsakiyesi
END
