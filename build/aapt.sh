#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars(-test), puts their classes on the class path
# and makes the R classes and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
rm -rf $t/aar $t/test-aar-classes && mkdir -p $t/aar $t/classes $t/test-classes $t/test-aar-classes $t/generated-sources/r
res=()
pkgs=()
unpack() { # aar-file classes-dir
    local name=$(basename "$1" .aar) d=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $name != recyclerview-* ]]; then
        { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}
for a in $t/aars/*.aar; do unpack "$a" $t/classes; done
for a in $t/aars-test/*.aar; do [ -f $t/aars/$(basename "$a") ] || unpack "$a" $t/test-aar-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
# the first-commit R files stand in src/main/java
rm -f $t/generated-sources/r/com/example/udppushtest2/R.java $t/generated-sources/r/androidx/recyclerview/R.java
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixnevio.gamecenter
P
