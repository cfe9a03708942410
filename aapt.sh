#!/usr/bin/env bash
# Run by Maven in generate-sources, inside target/: unpacks the AARs that copy-dependencies put in
# aars/main and aars/test, puts their classes on the main and test class paths, makes R with
# Debian's aapt for the app and the libraries, and writes Robolectric's test_config.properties.
# Arguments: the project's folder and the framework-res.apk to compile against.
set -e
project=$1
rm -rf aar r
mkdir -p aar/main aar/test r classes test-classes/com/android/tools
res=()
for kind in main test; do
  out=classes; [ $kind = test ] && out=test-classes
  for f in aars/$kind/*.aar; do
    d=aar/$kind/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*'; fi
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  done
done
# aapt v1 rejects <id name="x"/> in some AARs' values.
grep -rl '<id name=' aar --include='*.xml' | xargs -r sed -i -E 's/<id name=/<item type="id" name=/g'
# androidx.recyclerview and androidx.cardview keep the R classes in src/main/java.
pkgs=$(sed -nE 's/.*package="([^"]+)".*/\1/p' aar/main/*/AndroidManifest.xml | grep -vxE 'androidx.recyclerview|androidx.cardview' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" -I "$2" \
  -S "$project/src/main/res" "${res[@]}" --extra-packages "$pkgs" -J r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=tk2013.pokesupport\n' \
  "$project/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
