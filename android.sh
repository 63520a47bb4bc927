#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths and links the
# resources with Debian's aapt into target/resources.apk and the R classes.
set -e
cd "$(dirname "$0")"
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in target/aars/compile/*.aar target/aars/test/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        */compile/*) classes=target/classes ;;
        *) classes=target/test-classes ;;
    esac
    unzip -q -o "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    if [ -s "$dir/R.txt" ] && [[ ! " ${packages[*]} " =~ " $package " ]]; then
        packages+=("$package")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
