#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
# target/classes (so both compile and test class paths see them), their res/ go to aapt, which
# writes R.java for the app and each library package and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
resdirs=() ; pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $T/classes
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=("$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Old Debian aapt rejects some newer library resources (attributes newer than its framework):
# drop such an attribute from the unpacked library, or a library's res that aapt names, and retry;
# the library's R still comes from --extra-packages.
extra=$(IFS=:; echo "${pkgs[*]}")
while :; do
  sargs=(); for d in "${resdirs[@]}"; do sargs+=(-S "$d"); done
  if out=$(aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
      -S src/main/res "${sargs[@]}" -I $FW ${extra:+--extra-packages $extra} \
      -J $T/generated-sources/r -F $T/resources.ap_ 2>&1); then break; fi
  bad=$(grep -o "$T/aar/[^/]*/res" <<<"$out" | head -1 || true)
  attr=$(grep -o 'attribute android:[A-Za-z]*' <<<"$out" | head -1 | cut -d: -f2 || true)
  if [ -z "$bad" ] && [ -n "$attr" ]; then
    # a framework attribute newer than aapt's: the unpacked copies stop naming it
    files=$(grep -rl "android:$attr\"" $T/aar/*/res/values*/ || true)
    [ -n "$files" ] || { echo "$out" >&2; exit 1; }
    echo "aapt: dropping android:$attr from $files" >&2
    sed -i "/android:$attr\"/d" $files
    continue
  fi
  [ -n "$bad" ] || { echo "$out" >&2; exit 1; }
  echo "aapt: leaving out $bad" >&2
  keep=(); for d in "${resdirs[@]}"; do [ "$d" = "$bad" ] || keep+=("$d"); done
  resdirs=("${keep[@]}")
done
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.lannovan.app
PROPS
