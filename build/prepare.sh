#!/bin/bash
# Maven's generate-sources step (see pom.xml): the sources to compile, the AARs' classes, the R classes
# and resource apk linked by Debian's aapt, the native libraries (gcc) and Robolectric's test_config.
set -e
T=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Sources: src/main/java less the files that don't compile yet (build/excluded.txt only shrinks).
rm -rf "$T/src" && mkdir -p "$T/src" "$T/classes" "$T/native" "$T/test-classes/com/android/tools"
cp -r src/main/java/. stubs/lib/java/. "$T/src/"
(cd "$T/src" && grep -v '^#' "$OLDPWD/build/excluded.txt" | xargs -r rm -f)

# AARs (copied by maven-dependency-plugin): their classes beside the app's, their res dirs to link.
RES=(-S src/main/res)
PKGS=com.pelriren.moojiang:com.galbemex.library
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ -d "$d" ]
  # Debian's aapt knows ids declared as <item type="id">, not the newer <id> tag.
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null; done
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/src" --extra-packages "$PKGS" -F "$T/resources.ap_"

# Native libraries loaded by GalbemexApplication.
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
CFLAGS="-shared -fPIC -O2 -I$JH/include -I$JH/include/linux"
gcc $CFLAGS src/main/cpp/*.c -o "$T/native/libBlueToothData-lib.so"
gcc $CFLAGS stubs/reliableUdp/*.c -o "$T/native/libreliableUdp.so"

P=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$(readlink -f "$T")/resources.ap_
android_merged_assets=$P/src/main/assets
android_custom_package=com.joyscon.moojiang.play
PROPS
