#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied to $1/aar-files: their classes go into
# $1/classes, their resources into aapt, which writes R for the app and for each library package
# and packs the app's resources into $1/resources.ap_ for Robolectric.
set -e
T="$1"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
S=()
P=""
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$f" -d "$d"; }
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    P="$P${P:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$P" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The project keeps its own Manifest.java.
rm -f "$T/generated-sources/r/com/torsarel/janebi/Manifest.java"
