#!/bin/sh
# Build step (pom.xml, generate-sources): unpacks each AAR's classes into the class output, then runs
# Debian's aapt once over the app's and the AARs' resources, writing every R and the resource package.
# Usage: aapt.sh AAR_DIR R_DIR CLASSES_DIR FRAMEWORK_RES_APK OUT_AP_
set -e
aar=$1 gen=$2 classes=$3 android=$4 apk=$5
mkdir -p "$gen" "$classes"
res="" pkgs="com.example.kostas.iqtaxi:androidx.media"
for f in "$aar"/*.aar; do
  d="${f%.aar}"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$classes" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "$pkgs:com.wang.avi" -I "$android" -F "$apk"
