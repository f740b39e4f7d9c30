#!/usr/bin/env bash
# Android packaging for the Maven build (there is no Gradle or SDK here): unpacks each AAR's classes
# into target/classes, and has Debian's aapt pack src/main/res with every AAR's res into one
# resource apk for Robolectric, writing the libraries' R classes.
set -euo pipefail
target="$1"; apk="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"; work="$target/aar"; gen="$target/generated-sources/r"
mkdir -p "$work" "$target/classes"
resdirs=(); pkgs=()
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"; dir="$work/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt predates these AARs: <id name="x"/> is written as an item, and lStar is dropped.
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d'
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
if [ ! -f "$apk" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$apk" | head -1)" ]; then
  rm -rf "$gen"; mkdir -p "$gen"
  aapt package -f -m --auto-add-overlay --non-constant-id -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resdirs[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$apk"
  # The app's own R is src/main/java/ir/rallazo/app/R.java, with its given ids.
  rm -f "$gen/ir/rallazo/app/R.java"
fi
