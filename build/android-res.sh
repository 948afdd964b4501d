#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root. Unpacks the AARs that
# maven-dependency-plugin copied to target/aars: their classes go to target/classes
# (androidx.test's, which only the tests use, to target/test-classes), their res/ and
# manifest package to Debian's aapt, which makes R and the resource apk that Robolectric reads.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=com.sollanex.util
for aar in $(find $t/aars -name '*.aar' | sort); do
    d=$t/aar/${aar#$t/aars/}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    case "$aar" in */androidx/test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    mkdir -p $out
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $t/app.ap_ \
    --extra-packages "$pkgs" "${res[@]}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
    "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
    > $t/test-classes/com/android/tools/test_config.properties
