#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks each AAR dependency's classes into target/classes (test
# ones into target/test-classes), then makes R and the resource APK from src/main/res and the AARs' res
# with Debian's aapt, and points Robolectric at that APK.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"
res=(-S src/main/res)
extra=()
shopt -s nullglob
for scope in main test; do
  into=$t/classes; [ $scope = test ] && into=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-res/$name
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar" classes.jar res AndroidManifest.xml)
    [ -f "$dir/classes.jar" ] && (cd "$into" && jar xf "$dir/classes.jar")
    if [ $scope = main ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && extra+=("$pkg")
    fi
  done
done
packages=()
[ ${#extra[@]} -gt 0 ] && packages=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${packages[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=com.seldeno.sdk\n' "$t/resources.ap_" \
  > "$t/test-classes/com/android/tools/test_config.properties"
