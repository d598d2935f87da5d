#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aars, puts their classes on the class paths, and runs Debian's aapt over the app's and
# the AARs' resources to make the R classes and the resource package that Robolectric reads.
# Usage: build-android.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
out=target
rm -rf "$out/aars/unpacked" "$out/generated-sources/r"
mkdir -p "$out/aars/unpacked" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

# Extracts an AAR's classes.jar and libs/*.jar into a classes folder.
extract_classes() {
    local dir=$1 dest=$2
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    return 0
}

res_args=()
packages=()
for aar in "$out"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aars/unpacked/$name"
    unzip -qo "$aar" -d "$dir"
    extract_classes "$dir" "$out/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Forms that aapt1 can't read: bare <id>, android: attrs with a format, @id/ in layouts.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.cardview keeps the project's own R class.
        if [ -n "$package" ] && [ "$package" != "androidx.cardview" ]; then
            packages+=("$package")
        fi
    fi
done

# AARs that only the tests use (Robolectric's androidx.test).
for aar in "$out"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$out/aars/main/$name.aar" ] && continue
    dir="$out/aars/unpacked/$name"
    unzip -qo "$aar" -d "$dir"
    extract_classes "$dir" "$out/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$framework" \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"
