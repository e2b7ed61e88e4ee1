#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs, makes R and resources.ap_ with aapt, the AIDL
# Java with aidl, and Robolectric's test_config.properties.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/generated-sources/r $T/generated-sources/aidl
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/aidl $T/tmp

IFS=: read -ra MAIN <<< "$(cat $T/aars.txt)"$'\n'
IFS=: read -ra ALL <<< "$(cat $T/test-aars.txt)"$'\n'
res=() pkgs=()
unpack() { # aar, folder for its classes
  local d=$T/aars/$(basename "$1" .aar)
  if [ -d "$d" ]; then return; fi
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*.MF'; fi
  done
  local has=""
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    has=1
    for f in $(find "$d"/res -path '*/values*/*.xml'); do
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$f"
      perl -0pi -e 's#(<declare-styleable.*?</declare-styleable>)#($x=$1)=~s{<attr\b([^>]*name="android:[^>]*)>}{($y=$1)=~s/\s+format="[^"]*"//;"<attr$y>"}ge;$x#gse' "$f"
    done
    res+=(-S "$d/res")
  fi
  if [ -n "$has" ] || [ -s "$d/R.txt" ]; then
    local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ "$p" != androidx.lifecycle.viewmodel.savedstate ]; then pkgs+=("$p"); fi
  fi
}
for a in "${MAIN[@]}"; do unpack "$a" $T/classes; done
for a in "${ALL[@]}"; do unpack "$a" $T/test-classes; done

target_sdk=$(sed -n 's/.*android:targetSdkVersion="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" --min-sdk-version 21 --target-sdk-version "$target_sdk" \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

for f in $(find src/main/aidl -name '*.aidl'); do aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"; done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=de.lantario.openvpnlite
EOF
