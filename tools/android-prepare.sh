#!/bin/bash
# Puts the AARs' classes on the class path and makes R and resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-res $T/test-classes/com/android/tools
RES=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # an empty classes.jar (support-v4 itself) makes unzip exit 11
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
    RES+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  --extra-packages com.veldavex.sdk:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixrodex.incent
EOP
