#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to <build dir>/aar-files (classes.jar and libs/*.jar into
# <build dir>/aar-classes, res/ and the manifest into <build dir>/aars/<name>), then makes R.java for
# the app and every R package the code imports, and the resource APK that Robolectric loads
# (<build dir>/resources.ap_), from src/main/res and the res/ of each AAR.
# Called by the Maven build (generate-sources) from the project root; $1 is the build dir.
set -euo pipefail
out=$(realpath -m "${1:-target}")
classes=$out/aar-classes
mkdir -p "$classes"
for aar in "$out"/aar-files/*.aar; do
  dir=$out/aars/$(basename "$aar" .aar)
  [ -f "$dir/.unpacked" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
  done
  touch "$dir/.unpacked"
done
# A stand-in in stubs/java that bears the name of an AAR class (Fresco's native parts) replaces it:
# drop the AAR's copy (and its inner classes), so that compile and test see only the stand-in.
for stub in $(cd stubs/java && find . -name '*.java'); do
  rm -f "$classes/${stub%.java}.class" "$classes/${stub%.java}"\$*.class
done
app_packages="com.mitanex.android.extengoods:com.mitanex.android.search:com.wellavio.android.module.splash:com.wellavio.android.module_main:com.mitanex.android.message:com.wellavio.android.common:com.wellavio.android.feed:com.wellavio.android.gallery:com.wellavio.android.life.basefeed:com.wellavio.android.module.choose:com.wellavio.android.module.detail:com.wellavio.android.module.feedback:com.wellavio.android.module.login:com.wellavio.android.module.person:com.wellavio.android.module.promotion:com.wellavio.android.module.publish:com.wellavio.android.module.settings:com.wellavio.android.module.share:com.wellavio.android.module.videoplay:com.wellavio.android.module.web:com.wellavio.android.module_topic:com.wellavio.android.fixedlist_common"
res_args=(-S src/main/res)
packages=$app_packages
for dir in "$out"/aars/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r" "$out/res-config"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# Robolectric reads this from the test class path.
mkdir -p "$out/res-config/com/android/tools"
cat > "$out/res-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.mitanex.android
PROPS
