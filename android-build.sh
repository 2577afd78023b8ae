#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars/{main,all}.
# Unpacks the AARs' classes (test-only AARs into test-classes), then one aapt run makes the
# R classes of the app and of every library, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for a in "$t"/aars/all/*.aar; do
    n=$(basename "$a" .aar)
    d="$t/aar/$n"
    unzip -qo "$a" -d "$d"
    out="$t/test-classes"
    if [ -f "$t/aars/main/$n.aar" ]; then
        out="$t/classes"
        # androidx.core's res/ repeats support-compat's, which aapt rejects; its R is still made.
        if [ -d "$d/res" ] && [[ $n != androidx.core.core-* ]]; then res+=(-S "$d/res"); fi
        if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$t/assets/"; fi
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
done
cp -r src/main/assets/. "$t/assets/"
aapt package -f -m -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --auto-add-overlay -A "$t/assets" -J "$t/generated-sources/r" \
    -F "$t/resources.apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bramerel.designlabfoto
EOF
