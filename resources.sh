#!/usr/bin/env bash
# Build step run by Maven (generate-sources), after the AARs are copied to target/aar:
# unpacks each AAR, puts its classes.jar on the class path (target/classes), and builds ONE
# resource table from src/main/res and every AAR's res/ with Debian's aapt, writing R for the app
# and for each library package (the AARs ship no R classes). Robolectric reads that table through
# com/android/tools/test_config.properties on the test class path.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  (cd "$target/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$extra"

unzip -qo "$target"/aar-test/monitor-*.aar classes.jar -d "$target/aar-test"
mv -f "$target/aar-test/classes.jar" "$target/aar-test/monitor.jar"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lordelio.Beck_Group_88
EOF
