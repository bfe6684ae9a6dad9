#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes.jar on the class path
# (target/classes, or target/test-classes for test AARs), compiles their res/ together with the app's
# through Debian's aapt (R for melnevex.library, melnevex.lib and every AAR package) and writes the
# properties through which Robolectric loads the compiled resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# a jar built against the old support library is unpacked with its references pointed at AndroidX
tools="$T/tools/asm.jar:$T/tools/asm-commons.jar:$T/tools/asm-tree.jar"
unpack() {
  if unzip -p "$1" | grep -aE 'android/support/(v4/view/ViewPager|v4/view/PagerAdapter|v4/app/Fragment|annotation/)' > /dev/null; then
    java -cp "$tools" build/Jetify.java "$1" "$2"
  else
    unzip -q -o "$1" -d "$2"
  fi
}
unpack "$T/tools/glide.jar" "$T/classes"

packages=(melnevex.lib)
res_args=(-S src/main/res)
for kind in main test; do
  dest="$T/classes"
  [ "$kind" = test ] && dest="$T/test-classes"
  for aar in "$T/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$kind" = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar" "$dest"
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt (Android 10) reads <item type="id"/> but not the newer <id/> form
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res_args[@]}" \
  "${asset_args[@]}" -I "$FRAMEWORK" --auto-add-overlay --extra-packages "$extra" -F "$T/resources.ap_"

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$T/resources.ap_
android_custom_package=melnevex.library
EOF
