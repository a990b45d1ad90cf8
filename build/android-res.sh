#!/bin/sh
# Android resource step for a Maven build without the Android SDK (Debian: aapt, android-framework-res, unzip).
# In:  target/aars/{main,test}/*.aar  (maven-dependency-plugin copy-dependencies), src/main/{AndroidManifest.xml,res,assets}
# Out: target/classes, target/test-classes  <- classes.jar and libs/*.jar of every AAR, unzipped
#      target/resources.ap_                 <- compiled resources + manifest (+ assets), read by Robolectric
#      target/generated-sources/r           <- R.java of the app and of every AAR package that has an R.txt
set -eu
T=${1:-target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29
rm -rf "$T/aar" "$T/aar-res" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aar-res" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes" "$T/tmp"
OVERLAYS=""; ASSETS=""; LIBS=""
for scope in main test; do
  out="$T/classes"; [ $scope = test ] && out="$T/test-classes"
  for f in "$T/aars/$scope"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d="$T/aar/$n"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$out"; done
    [ $scope = test ] && continue
    [ -s "$d/R.txt" ] && LIBS="$LIBS $n"
    [ -d "$d/assets" ] && ASSETS="$ASSETS -A $d/assets"
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    r="$T/aar-res/$n"; cp -R "$d/res" "$r"
    # API 30+ folders (values-v31, color-night-v31, ...) use framework resources that the API-29 framework-res.apk lacks
    find "$r" -mindepth 1 -maxdepth 1 -type d | grep -E -- '-v(3[0-9]|[4-9][0-9])$' | xargs -r rm -rf
    # android:lStar (API 31) in a declare-styleable: declare a local attr "android_lStar" instead, so that
    # R.styleable.ColorStateListItem_android_lStar, which androidx.core reads, still exists
    find "$r" -path '*/values*/*.xml' -exec sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
  done
done
# Debian's aapt2 (Android 10) predates <macro> (material >= 1.7): inline each @macro/name, drop the definitions
grep -rho '<macro name="[^"]*">[^<]*</macro>' "$T/aar-res" | \
  sed 's#<macro name="\([^"]*\)">\([^<]*\)</macro>#s|@macro/\1\\([^A-Za-z0-9_]\\)|\2\\1|g#' > "$T/macros.sed"
if [ -s "$T/macros.sed" ]; then
  grep -rl '@macro/' "$T/aar-res" | xargs -r sed -i -f "$T/macros.sed"
  grep -rl '<macro ' "$T/aar-res" | xargs -r sed -i 's#<macro name="[^"]*">[^<]*</macro>##g'
fi
for r in "$T"/aar-res/*; do
  [ -d "$r" ] || continue
  aapt2 compile --dir "$r" -o "$T/flat/$(basename "$r").zip"
  OVERLAYS="$OVERLAYS -R $T/flat/$(basename "$r").zip"
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
[ -d src/main/assets ] && ASSETS="-A src/main/assets $ASSETS"
# every AAR as an overlay, the app last so that its resources win
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  --java "$T/generated-sources/r" --output-text-symbols "$T/R.txt" $ASSETS $OVERLAYS -R "$T/flat/app.zip"
# R of each library package: the fields of its own R.txt, with the app's final ids
for n in $LIBS; do
  d="$T/aar/$n"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  dir="$T/generated-sources/r/$(echo "$pkg" | tr . /)"; mkdir -p "$dir"
  awk -v pkg="$pkg" -f "$(dirname "$0")/r-from-txt.awk" "$T/R.txt" "$d/R.txt" > "$dir/R.java"
done
