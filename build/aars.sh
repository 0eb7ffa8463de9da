#!/usr/bin/env bash
# Unpacks the AAR dependencies: their classes go to target/classes, their res/ folders and
# the app's own res/ go through aapt, which writes R.java for each package and the resource
# table that Robolectric loads.
set -euo pipefail
target=target
res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$target/aar/$name" && mkdir -p "$target/aar/$name"
  unzip -q -o "$aar" -d "$target/aar/$name"
  [ -f "$target/aar/$name/classes.jar" ] && unzip -q -o "$target/aar/$name/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$target/aar/$name/res" ] && [ -n "$(ls -A "$target/aar/$name/res")" ]; then
    # aapt reads no <id> shorthand: it is written as the <item type="id"> that it reads.
    find "$target/aar/$name/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    # The API 29 framework has no android:lStar (API 31); its styleable entry is dropped here and
    # its index is given the app attribute lStar's below, which the same code reads next.
    find "$target/aar/$name/res" -name '*.xml' -path '*/values*' -exec sed -i -E '/<attr name="android:lStar"\s*\/>/d' {} +
    res_args+=(-S "$target/aar/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar/$name/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use go to the test classes.
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
  [ -f "$target/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$target/aar-test/classes.jar" && unzip -q -o "$target/aar-test/classes.jar" -d "$target/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
mkdir -p "$target/generated-sources/r"
# com.valletia (the React Native view) reads its resources through its own R class.
packages+=(com.valletia)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
find "$target/generated-sources/r" -name R.java -exec sed -i -E 's#^( *)(public static final int ColorStateListItem_)lStar = ([0-9]+);#&\n\1\2android_lStar = \3;#' {} +
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.jalvetro\n' \
  "$PWD/$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
