#!/usr/bin/env bash
# Links the app's resources with those of the unpacked AARs; writes R classes and the resource apk.
set -euo pipefail
t=${1:-target}; mkdir -p $t/generated-sources/r
for a in $t/aar/*.aar; do n=${a%.aar}; [ -d "$n" ] && continue; unzip -qo "$a" -d "$n"
  # aapt reads an older form of values: <item type="id"> for <id>, no format on android: attrs
  [ -d "$n/res" ] && find "$n/res" -path '*/values*/*.xml' -exec sed -i -E 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g; s|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' {} +
  [ -d "$n/res" ] && find "$n/res" -path '*/layout*/*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
done
args=(); pkgs=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
  fi
done
# unpack each AAR's classes.jar into the output folder so both compilers see them
mkdir -p $t/classes
for d in $t/aar/*/; do for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
