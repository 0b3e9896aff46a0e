#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied, puts their classes on the class path,
# and links the app's resources with theirs through Debian's aapt into R sources and resources.ap_.
set -euo pipefail
build=$1
top=$(cd "$(dirname "$0")/.." && pwd)
android=$build/android
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$android/assets" "$build/generated-sources/aapt"

if [ ! -f "$android/unpacked.stamp" ]; then
    rm -rf "$android/aar"
    for aar in "$android"/aars/*.aar; do
        dir=$android/aar/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        jars=()
        [ -f "$dir/classes.jar" ] && jars+=("$dir/classes.jar")
        [ -d "$dir/libs" ] && jars+=("$dir"/libs/*.jar)
        for jar in "${jars[@]}"; do
            case $(basename "$aar") in
                refresh-*) java -cp "$android/tools/*" "$top/tools/Jetify.java" "$jar" "$jar.jetified"; jar=$jar.jetified ;;
            esac
            unzip -q -o "$jar" -d "$build/classes"
        done
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$android/assets/"
        if [ -d "$dir/res" ]; then
            # Three spellings that aapt1 does not take.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
    done
    touch "$android/unpacked.stamp"
fi

resdirs=()
packages=()
for dir in "$android"/aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${resdirs[@]}" \
    -A "$android/assets" -I "$framework" --extra-packages "$extra" \
    -J "$build/generated-sources/aapt" -F "$android/resources.ap_"
