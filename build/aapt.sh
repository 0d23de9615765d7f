#!/usr/bin/env bash
# Unzips the support library AARs (classes into target/classes, res/ for aapt), then has aapt make
# R.java for the app, the EPUB library and every AAR package, and the compiled resources and assets target/resources.ap_.
set -euo pipefail
target="$1"; framework="$2"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r"
res_args=(); packages=("com.bratevel.epublibrary")
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; }
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$framework" -F "$target/resources.ap_"
# Assets are added with jar rather than aapt -A: this aapt refuses some UTF-8 file names (a default book's).
if [ -d src/main/assets ]; then jar uf "$target/resources.ap_" -C src/main assets; fi
